/*
 * Stand-in of the intercity (城际约租) backend on port 297: start and end stations, the bookable
 * dates of a line, its car types and prices, runs with the seats left, stations with their times,
 * and the seat and whole-car orders, all from the "cjkc" seed and what the app sends.
 */
package backend;

import static backend.Backend.RQ;
import static backend.Backend.code;
import static backend.Backend.doc;
import static backend.Backend.first;
import static backend.Backend.seats;
import static backend.Backend.str;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Cjkc {
	/** The intercity orders, newest last; Mine lists, shows and cancels them. */
	static final List<JsonObject> orders = Collections.synchronizedList(new ArrayList<JsonObject>());
	private static JsonObject seed;

	static void register(Backend b) {
		seed = b.seed.getAsJsonObject("cjkc");
		b.on(297, "startcity", (q, host) -> {
			JsonArray rows = new JsonArray();
			for (JsonElement e : seed.getAsJsonArray("stations")) {
				JsonObject s = e.getAsJsonObject();
				if (s.get("city").getAsString().equals(q.get("cityshortname")) && !linesFrom(str(s, "bm")).isEmpty())
					rows.add(Backend.row("qdzbm", str(s, "bm"), "qdzmc", str(s, "mc")));
			}
			return doc("Table", rows);
		});
		b.on(297, "endcity", (q, host) -> {
			JsonArray rows = new JsonArray();
			for (JsonObject l : linesFrom(q.get("qdzbm")))
				rows.add(Backend.row("zdzbm", str(l, "zdzbm"), "zdzmc", str(first(seed.getAsJsonArray("stations"), "bm", str(l, "zdzbm")), "mc")));
			return doc("Table", rows);
		});
		b.on(297, "ccjh_rqxl", (q, host) -> {
			JsonObject line = null;
			for (JsonObject l : linesFrom(q.get("qdzbm")))
				if (str(l, "zdzbm").equals(q.get("zdzbm")))
					line = l;
			if (line == null || line.get("presell").getAsInt() <= 0)
				return code("7777", "该线路暂未开通预售");
			JsonObject d = code("0000", "成功");
			d.addProperty("Begindate", LocalDate.now().format(RQ));
			d.addProperty("Enddate", LocalDate.now().plusDays(line.get("presell").getAsInt()).format(RQ));
			d.addProperty("xlbh", str(line, "xlbh"));
			return d;
		});
		b.on(297, "ccjh_select_pj", (q, host) -> {
			JsonObject line = line(q.get("xlbh"));
			JsonObject d = doc("Table1", new JsonArray());
			d.add("Table2", new JsonArray());
			d.add("Table3", new JsonArray());
			if (line != null && onSale(line, q.get("rq"))) {
				d.add("Table1", line.get("pin"));
				d.add("Table2", line.get("zheng"));
				d.add("Table3", line.get("notes"));
			}
			return d;
		});
		b.on(297, "ccjh_select", (q, host) -> {
			JsonArray rows = new JsonArray();
			JsonObject line = line(q.get("xlbh"));
			if (line != null && onSale(line, q.get("rq")))
				for (JsonElement e : line.getAsJsonArray("runs")) {
					JsonObject run = e.getAsJsonObject(), type = first(line.getAsJsonArray("pin"), "车型编号", str(run, "车型编号"));
					int seats = Integer.parseInt(str(type, "座位数")), booked = seats(orders, str(run, "车次"), q.get("rq"), "");
					if (booked < seats)
						rows.add(Backend.row("车次", str(run, "车次"), "时间", str(run, "时间"), "座位数", "" + seats,
								"已订张数", "" + booked, "余票", "" + (seats - booked), "已付款张数",
								"" + seats(orders, str(run, "车次"), q.get("rq"), "已付款"), "单价", str(type, "单价")));
				}
			return doc("Table", rows);
		});
		b.on(297, "linesite_select", (q, host) -> {
			JsonObject line = line(q.get("xlbh"));
			return doc("Table", line == null ? new JsonArray() : line.getAsJsonArray("sites"));
		});
		b.on(297, "linesite_select_sj", (q, host) -> {
			JsonArray rows = new JsonArray();
			JsonObject line = lineOfRun(q.get("cc"));
			if (line != null)
				for (JsonElement e : line.getAsJsonArray("sites")) {
					JsonObject s = e.getAsJsonObject();
					rows.add(Backend.row("site_id", str(s, "site_id"), "site_name", str(s, "site_name"), "address",
							str(s, "address"), "lc", str(s, "lc"), "onoff", str(s, "onoff"), "ddsj",
							LocalTime.parse(q.get("sj")).plusMinutes(Long.parseLong(str(s, "runtime"))).toString()));
				}
			return doc("Table", rows);
		});
		b.on(297, "order_kc_insert", (q, host) -> {
			JsonObject line = lineOfRun(q.get("cc"));
			if (line == null || !onSale(line, q.get("rq")))
				return code("9999", "车次不存在");
			JsonObject run = first(line.getAsJsonArray("runs"), "车次", q.get("cc"));
			JsonObject type = first(line.getAsJsonArray("pin"), "车型编号", str(run, "车型编号"));
			int amount = Integer.parseInt(q.get("amount"));
			int left = Integer.parseInt(str(type, "座位数")) - seats(orders, q.get("cc"), q.get("rq"), "");
			if (amount > left)
				return code("9005", "剩余座位不足");
			JsonObject up = first(line.getAsJsonArray("sites"), "site_id", q.get("sk_sid1"));
			JsonObject down = first(line.getAsJsonArray("sites"), "site_id", q.get("xk_sid2"));
			if (up == null || down == null)
				return code("9999", "站点不存在");
			String date = LocalDate.parse(q.get("rq"), RQ).toString();
			return order(q, q.get("cc"), date + " " + str(run, "时间"), str(up, "site_name"), str(down, "site_name"),
					Integer.parseInt(str(down, "runtime")) - Integer.parseInt(str(up, "runtime")),
					amount * Integer.parseInt(str(type, "单价")));
		});
		b.on(297, "order_kc_insert_all", (q, host) -> {
			JsonObject line = line(q.get("xlbh"));
			JsonObject type = line == null ? null : first(line.getAsJsonArray("zheng"), "车型编号", q.get("xid"));
			String[] rq = q.get("rq").split("T");
			if (type == null || !onSale(line, LocalDate.parse(rq[0]).format(RQ)))
				return code("9999", "车型不存在");
			if (Integer.parseInt(q.get("amount")) > Integer.parseInt(str(type, "座位数")))
				return code("9006", "人数超过限乘坐人数");
			List<JsonObject> sites = new ArrayList<JsonObject>();
			for (JsonElement e : line.getAsJsonArray("sites"))
				sites.add(e.getAsJsonObject());
			return order(q, str(line, "xlbh"), rq[0] + " " + rq[1], q.get("upaddress"), q.get("goaddress"),
					Integer.parseInt(str(sites.get(sites.size() - 1), "runtime")),
					Integer.parseInt(str(type, "整车价")));
		});
	}

	/** Keeps an unpaid order with what the order list and detail read, and answers its id and total. */
	private static JsonObject order(Map<String, String> q, String cc, String pmsj, String up, String down, int runtime,
			int total) {
		if (q.get("username") == null || q.get("username").isEmpty())
			return code("9999", "请先登录");
		String id;
		synchronized (orders) {
			id = "CJ" + (10001 + orders.size());
			JsonObject o = Backend.row("orderid", id, "outsideorderid", id, "outorderid", id, "ordertype", "城际约租车",
					"Ordertype", "城际约租车", "fg", "未付款订单", "refundbuttonfg", "0", "username", q.get("username"),
					"cc", cc, "rq", q.get("rq"), "xlbh", q.get("xlbh"), "fcsj", pmsj, "pmsj", pmsj, "startname",
					q.get("qdzmc"), "endname", q.get("zdzmc"), "qdzmc", q.get("qdzmc"), "zdzmc", q.get("zdzmc"),
					"sk_sid1", up, "xk_sid2", down, "runtime", "" + runtime, "amount", q.get("amount"),
					"originaltotal", "" + total, "Pricetotal", "" + total, "PassengerID", q.get("PassengerID"),
					"getticketname", q.get("getticketname"), "getticketElectronicNo", q.get("getticketElectronicNo"));
			orders.add(o);
		}
		JsonObject d = Backend.table(Backend.row("orderid", id, "pricetotal", "" + total));
		d.addProperty("Code", "0000");
		return d;
	}

	private static boolean onSale(JsonObject line, String rq) {
		LocalDate d = LocalDate.parse(rq, RQ), today = LocalDate.now();
		return !d.isBefore(today) && !d.isAfter(today.plusDays(line.get("presell").getAsInt()));
	}

	private static List<JsonObject> linesFrom(String qdzbm) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement e : seed.getAsJsonArray("lines"))
			if (str(e.getAsJsonObject(), "qdzbm").equals(qdzbm))
				found.add(e.getAsJsonObject());
		return found;
	}

	private static JsonObject line(String xlbh) {
		return first(seed.getAsJsonArray("lines"), "xlbh", xlbh);
	}

	private static JsonObject lineOfRun(String cc) {
		for (JsonElement e : seed.getAsJsonArray("lines"))
			for (JsonElement r : e.getAsJsonObject().getAsJsonArray("runs"))
				if (str(r.getAsJsonObject(), "车次").equals(cc))
					return e.getAsJsonObject();
		return null;
	}
}
