/*
 * Accounts of the backend stand-in: users (login, registration with an SMS code, password reset,
 * profile), feedback (checked, not kept), each user's passengers and students. The SMS gateway is the
 * server's log, printed to its output.
 */
package backend;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Accounts {
	/** Users by telephone: password, truename, sex, email, IDcard. */
	static final Map<String, JsonObject> users = new ConcurrentHashMap<String, JsonObject>();
	/** The last SMS code sent to each telephone, until it is used. */
	static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/** Each user's passengers, each with its PassengerID. */
	static final Map<String, List<JsonObject>> passengers = new ConcurrentHashMap<String, List<JsonObject>>();
	/** Each user's students, each with its s_id. */
	static final Map<String, List<JsonObject>> students = new ConcurrentHashMap<String, List<JsonObject>>();
	private static final SecureRandom random = new SecureRandom();
	private static int nextId = 1;

	static void register(Backend b) {
		// a (re)started server holds only the seed
		users.clear();
		codes.clear();
		passengers.clear();
		students.clear();
		JsonObject seed = b.seed.getAsJsonObject("accounts");
		for (JsonElement u : seed.getAsJsonArray("users"))
			users.put(u.getAsJsonObject().get("telephone").getAsString(), u.getAsJsonObject().deepCopy());
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("passengers").entrySet())
			for (JsonElement p : e.getValue().getAsJsonArray())
				add(passengers, e.getKey(), "PassengerID", p.getAsJsonObject().deepCopy());
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("students").entrySet())
			for (JsonElement s : e.getValue().getAsJsonArray())
				add(students, e.getKey(), "s_id", s.getAsJsonObject().deepCopy());

		b.on(300, "UserLogin", (q, host) -> {
			JsonObject u = users.get(q.getOrDefault("username", ""));
			if (u == null)
				return code("0000", "Table", "1");
			if (!u.get("password").getAsString().equals(q.get("password")))
				return code("0000", "Table", "2");
			return loggedIn(code("0000", "Table", "0"), u);
		});
		b.on(300, "VerifyCode", (q, host) -> {
			String tel = q.getOrDefault("telephone", "");
			if (!tel.matches("1\\d{10}"))
				return code("1000", "Msg", "手机号码不正确");
			String sms = String.format("%06d", random.nextInt(1000000));
			codes.put(tel, sms);
			String sent = "SMS " + tel + " 验证码 " + sms;
			b.log.add(sent);
			System.out.println(sent);
			return code("0000", "Msg", "发送成功");
		});
		b.on(300, "UserInsert", (q, host) -> {
			String tel = q.getOrDefault("telephone", "");
			if (tel.isEmpty() || q.getOrDefault("password", "").isEmpty())
				return code("1000", "Msg", "请求参数非法");
			if (users.containsKey(tel))
				return code("2001", "Msg", "用户名已存在");
			String wrong = checkCode(q);
			if (wrong != null)
				return wrong.equals("2000") ? code("2000", "Msg", "验证码验证失败") : code("3000", "Msg", "验证码错误");
			JsonObject u = Backend.row("telephone", tel, "password", q.get("password"), "truename", "", "sex", "",
					"email", "", "IDcard", "");
			users.put(tel, u);
			return loggedIn(code("0000", "Msg", "注册成功"), u);
		});
		b.on(300, "UserPwdForgetEdit", (q, host) -> {
			String tel = q.getOrDefault("telephone", "");
			if (q.getOrDefault("password", "").isEmpty())
				return code("1000", "Msg", "请求参数非法");
			if (!users.containsKey(tel))
				return code("2002", "Msg", "用户名不存在");
			if (checkCode(q) != null)
				return code("3000", "Msg", "验证码错误");
			users.get(tel).addProperty("password", q.get("password"));
			return code("0000", "Msg", "密码修改成功");
		});
		b.on(300, "UserEdit", (q, host) -> {
			JsonObject u = users.get(q.getOrDefault("telephone", ""));
			if (u == null)
				return code("0000", "Table", "1");
			u.addProperty("truename", q.getOrDefault("truename", ""));
			u.addProperty("sex", q.getOrDefault("sex", ""));
			u.addProperty("email", q.getOrDefault("email", ""));
			u.addProperty("IDcard", q.getOrDefault("idcard", ""));
			return code("0000", "Table", "0");
		});
		b.on(300, "Gkxs", (q, host) -> {
			if (q.getOrDefault("telephone", "").isEmpty() || q.getOrDefault("nrlb", "").isEmpty())
				return code("0000", "Table", "1");
			return code("0000", "Table", "0");
		});
		b.on(300, "Passengers", (q, host) -> passengers(q));
		b.on(298, "studentdetail", (q, host) -> listed(students, q.getOrDefault("username", "")));
		b.on(298, "studentdetailupdate", (q, host) -> {
			String user = q.getOrDefault("username", "");
			if (!users.containsKey(user))
				return code("0000", "returnvalue", "1");
			JsonObject s;
			if (q.containsKey("s_id")) {
				s = find(students, user, "s_id", q.get("s_id"));
				if (s == null)
					return code("0000", "returnvalue", "1");
			} else {
				s = Backend.row("school_id", q.getOrDefault("school_id", ""), "balance", "0.00");
				add(students, user, "s_id", s);
			}
			for (String k : new String[] { "s_name", "s_sex", "s_grade", "s_class", "contactname2", "contacttel2" })
				s.addProperty(k, q.getOrDefault(k, ""));
			s.addProperty("contactname1", q.getOrDefault("contactname", ""));
			s.addProperty("contacttel1", q.getOrDefault("contacttel", ""));
			return code("0000", "returnvalue", "0");
		});
	}

	/** Passengers/: method GET lists, POST adds, SET changes, DELETE removes one of the user's passengers. */
	private static JsonObject passengers(Map<String, String> q) {
		String user = q.getOrDefault("username", "");
		String method = q.getOrDefault("method", "");
		if (!users.containsKey(user))
			return method.equals("GET") ? code("0000", "returnvalue", "1")
					: method.equals("DELETE") ? code("1001", "Msg", "用户不存在") : code("0000", "Table", "3");
		String[] fields = { "PassengerName", "CredentialsType", "CredentialsNo", "TicketType", "PassengerPhone",
				"isdefaultgetticket", "PassengerType" };
		switch (method) {
		case "GET":
			return listed(passengers, user);
		case "POST": {
			if (q.getOrDefault("PassengerName", "").isEmpty() || q.getOrDefault("CredentialsNo", "").isEmpty()
					|| find(passengers, user, "CredentialsNo", q.get("CredentialsNo")) != null)
				return code("0000", "Table", "1");
			JsonObject p = new JsonObject();
			for (String k : fields)
				p.addProperty(k, q.getOrDefault(k, ""));
			add(passengers, user, "PassengerID", p);
			return code("0000", "Table", "0");
		}
		case "SET": {
			JsonObject p = find(passengers, user, "PassengerID", q.getOrDefault("PassengerID", ""));
			if (p == null)
				return code("0000", "Table", "2");
			JsonObject same = find(passengers, user, "CredentialsNo", q.getOrDefault("CredentialsNo", ""));
			if (q.getOrDefault("PassengerName", "").isEmpty() || (same != null && same != p))
				return code("0000", "Table", "1");
			for (String k : fields)
				p.addProperty(k, q.getOrDefault(k, ""));
			return code("0000", "Table", "0");
		}
		case "DELETE": {
			JsonObject p = find(passengers, user, "PassengerID", q.getOrDefault("PassengerID", ""));
			if (p == null)
				return code("1001", "Msg", "乘客不存在");
			list(passengers, user).remove(p);
			return code("0000", "Msg", "删除成功");
		}
		default:
			return code("1000", "Msg", "请求参数非法");
		}
	}

	/** null when q's verifycode is the code last sent to its telephone (then used up), else "2000" none sent or "3000" wrong. */
	private static String checkCode(Map<String, String> q) {
		String sent = codes.get(q.getOrDefault("telephone", ""));
		if (sent == null)
			return "2000";
		if (!sent.equals(q.get("verifycode")))
			return "3000";
		codes.remove(q.get("telephone"));
		return null;
	}

	/** doc with a fresh token and the user's details, as the app stores them after login. */
	private static JsonObject loggedIn(JsonObject doc, JsonObject u) {
		JsonObject info = u.deepCopy();
		info.remove("password");
		JsonArray a = new JsonArray();
		a.add(info);
		doc.add("userinfo", a);
		doc.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
		return doc;
	}

	private static JsonObject code(String code, String key, String value) {
		return Backend.row("Code", code, key, value);
	}

	/** The user's passengers or students as the lists read them. */
	private static JsonObject listed(Map<String, List<JsonObject>> m, String user) {
		JsonArray rows = new JsonArray();
		for (JsonObject o : list(m, user))
			rows.add(o);
		JsonObject doc = code("0000", "returnvalue", "0");
		doc.add("Table", rows);
		return doc;
	}

	private static List<JsonObject> list(Map<String, List<JsonObject>> m, String user) {
		return m.computeIfAbsent(user, k -> new CopyOnWriteArrayList<JsonObject>());
	}

	private static synchronized void add(Map<String, List<JsonObject>> m, String user, String idKey, JsonObject o) {
		o.addProperty(idKey, String.valueOf(nextId++));
		list(m, user).add(o);
	}

	private static JsonObject find(Map<String, List<JsonObject>> m, String user, String key, String value) {
		for (JsonObject o : list(m, user))
			if (o.get(key).getAsString().equals(value))
				return o;
		return null;
	}
}
