/*
 * Stand-in of the customized-bus (定制公交, port 299) and school-bus (定制校车, port 298) backend,
 * with the place search of both on port 300: lines with their stops, runs, prices and sign-ups,
 * schools, the lines near two places, sign-ups, custom-line requests and orders, all from the "dz"
 * seed and what the app sends.
 */
package backend;

import static backend.Backend.doc;
import static backend.Backend.first;
import static backend.Backend.str;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Dz {
	/** Orders of both kinds (Ordertype 定制公交 / 定制校车), newest last; Mine lists, shows and cancels them. */
	static final List<JsonObject> orders = Collections.synchronizedList(new ArrayList<JsonObject>());
	/** Sign-ups for lines not yet opened, as the rows of mydz/ (with username and dz "dzgj"/"dzxc"). */
	static final List<JsonObject> signups = Collections.synchronizedList(new ArrayList<JsonObject>());
	/** Custom-line requests, as the rows of mydz/ (with username and dz "dzgj"/"dzxc"). */
	static final List<JsonObject> requests = Collections.synchronizedList(new ArrayList<JsonObject>());
	/** Seats booked per run and day ("L_id yyyy-MM-dd", a return trip "L_id yyyy-MM-dd 返"). */
	static final Map<String, Integer> booked = new HashMap<String, Integer>();
	private static JsonObject seed;
	private static int serial = 1000;

	static void register(Backend b) {
		seed = b.seed.getAsJsonObject("dz");
		// lines without places: opened ones, and those taking sign-ups
		b.on(299, "linelist_ykt_nosite", (q, host) -> lineList("lines", true));
		b.on(299, "linelist_dkt_nosite", (q, host) -> lineList("lines", false));
		b.on(298, "linelist_ykt_nosite", (q, host) -> lineList("xclines", true));
		b.on(298, "linelist_dkt_nosite", (q, host) -> lineList("xclines", false));
		// the lines near two places
		b.on(300, "DataSearchLocal", (q, host) -> doc("Table", search(lines("lines"), q)));
		b.on(300, "DataSearchLocalXC", (q, host) -> doc("Table", search(lines("xclines"), q)));
		// a line's stops and runs
		b.on(299, "linedetail_ykt", (q, host) -> {
			JsonObject l = line("lines", q.get("lineid"));
			JsonObject d = new JsonObject();
			JsonArray start = new JsonArray(), end = new JsonArray(), times = new JsonArray();
			if (l != null) {
				for (String[] s : stops(l))
					(s[5].equals("上") ? start : end).add(stopRow(s));
				for (JsonElement r : l.getAsJsonArray("runs"))
					times.add(Backend.row("L_id", at(r, 0), "Deptime", at(r, 1)));
			}
			d.add("startstations", start);
			d.add("endstations", end);
			d.add("deptime", times);
			return d;
		});
		b.on(299, "linedetail_dkt", (q, host) -> {
			JsonObject l = line("lines", q.get("lineid"));
			return doc("startstations", l == null ? new JsonArray() : stopRows(l));
		});
		b.on(298, "linedetail_dkt", (q, host) -> {
			JsonObject l = line("xclines", q.get("lineid"));
			return doc("Table", l == null ? new JsonArray() : stopRows(l));
		});
		b.on(298, "linedetail_ykt", (q, host) -> {
			JsonObject l = line("xclines", q.get("lineid"));
			JsonObject d = new JsonObject();
			JsonArray station = new JsonArray(), times = new JsonArray();
			if (l != null) {
				for (String[] s : stops(l))
					if (s[5].equals("上"))
						station.add(stopRow(s));
				for (JsonElement r : l.getAsJsonArray("runs"))
					times.add(Backend.row("L_id", at(r, 0), "Deptime", at(r, 1), "price", at(r, 2), "s_term", at(r, 3)));
			}
			d.add("station", station);
			d.add("deptime", times);
			return d;
		});
		b.on(298, "schoollist", (q, host) -> {
			JsonArray rows = new JsonArray();
			String name = q.getOrDefault("schoolname", "").trim();
			for (JsonElement e : seed.getAsJsonArray("schools"))
				if (at(e, 1).contains(name))
					rows.add(Backend.row("school_id", at(e, 0), "school_name", at(e, 1), "school_type", at(e, 2),
							"latitude", at(e, 3), "longitude", at(e, 4)));
			return doc("Table", rows);
		});
		// sign-ups: "0" signed up, "1" signed up before, "2" no such line taking sign-ups
		b.on(299, "line_dkt_join", (q, host) -> join("lines", "dzgj", q));
		b.on(298, "line_dkt_join", (q, host) -> join("xclines", "dzxc", q));
		// custom-line requests
		b.on(299, "userdemand_insert", (q, host) -> {
			double[] from = point(q.get("qlatitude"), q.get("qlongitude")), to = point(q.get("zlatitude"), q.get("zlongitude"));
			if (from == null || to == null || q.getOrDefault("telephone", "").isEmpty())
				return Backend.row("Table", "9");
			for (JsonObject l : lines("lines"))
				if (match(l, from, to) != null)
					return Backend.row("Table", "8");
			double mile = Double.parseDouble(q.getOrDefault("mile", "0"));
			requests.add(Backend.row("username", q.get("telephone"), "dz", "dzgj", "r_type", "我的发起", "qdzmc",
					q.get("qdzmc"), "zdzmc", q.get("zdzmc"), "deptime", q.get("getontime"), "price",
					"" + (int) Math.ceil(mile * 0.0009), "lineid", "R" + (++serial), "linestate", "1"));
			return Backend.row("Table", "0");
		});
		b.on(298, "userdemand_insert", (q, host) -> {
			JsonElement school = school(q.get("schoolid"));
			if (school == null || point(q.get("qlatitude"), q.get("qlongitude")) == null
					|| q.getOrDefault("username", "").isEmpty())
				return Backend.row("Table", "9");
			synchronized (requests) {
				for (JsonObject r : requests)
					if (str(r, "dz").equals("dzxc") && str(r, "username").equals(q.get("username"))
							&& str(r, "school_id").equals(q.get("schoolid")) && str(r, "qdzmc").equals(q.get("qdzmc")))
						return Backend.row("Table", "1");
			}
			requests.add(Backend.row("username", q.get("username"), "dz", "dzxc", "r_type", "我的发起", "qdzmc",
					q.get("qdzmc"), "school_name", at(school, 1), "school_id", at(school, 0), "deptime",
					q.get("getontime"), "perprice", "20", "lineid", "R" + (++serial), "linestate", "1"));
			return Backend.row("Table", "0");
		});
		// what a run offers to order: months, days, prices and the return trip
		b.on(299, "orderlinelist", (q, host) -> {
			JsonObject l = lineOfRun("lines", q.get("l_id"));
			JsonObject d = new JsonObject();
			JsonArray month = new JsonArray(), days = new JsonArray(), info = new JsonArray();
			if (l != null) {
				for (String k : new String[] { "monthly", "daily", "monthly_isret", "daily_isret" })
					d.addProperty(k, str(l, k));
				for (LocalDate day : nextMonth()) {
					JsonObject r = dayRow(day);
					r.addProperty("L_id", q.get("l_id"));
					month.add(r);
				}
				for (LocalDate day : dailyDays())
					days.add(dayRow(day));
				info.add(Backend.row("Deptime", at(run(l, q.get("l_id")), 1), "BSprice", str(l, "BSprice"), "Bprice",
						str(l, "Bprice"), "return_time", str(l, "return_time"), "return_timenext",
						str(l, "return_timenext"), "DSprice", str(l, "DSprice"), "Dprice", str(l, "Dprice")));
			}
			d.add("somedatenext", month);
			d.add("somedate", days);
			d.add("lineinformation", info);
			return d;
		});
		// orders: "0" with the total (zje) and the order number (ddh); 9001 an unpaid order of the
		// same kind, 9005 no seat left on the run, 9007 none on the return run, 9 a bad request
		b.on(299, "order_insert", (q, host) -> {
			JsonObject l = lineOfRun("lines", q.get("L_id1"));
			String user = q.getOrDefault("username", "");
			if (l == null || user.isEmpty() || stopName(l, q.get("vsid1")) == null || stopName(l, q.get("vsid2")) == null)
				return result("9");
			if (Mine.unpaid(orders, user, "定制公交"))
				return result("9001");
			boolean monthly = "1".equals(q.get("monthly")), back = "1".equals(q.get("roundtrip"));
			List<LocalDate> days = days(monthly ? nextMonth() : dailyDays(), q.getOrDefault("daystr", ""));
			if (days.isEmpty() || (monthly ? !str(l, "monthly").equals("1") : !str(l, "daily").equals("1"))
					|| back && !str(l, monthly ? "monthly_isret" : "daily_isret").equals("1"))
				return result("9");
			JsonElement run = run(l, q.get("L_id1"));
			synchronized (booked) {
				for (LocalDate day : days) {
					if (booked.getOrDefault(at(run, 0) + " " + day, 0) >= run.getAsJsonArray().get(2).getAsInt())
						return result("9005");
					if (back && booked.getOrDefault(at(run, 0) + " " + day + " 返", 0) >= l.get("return_seats").getAsInt())
						return result("9007");
				}
				for (LocalDate day : days) {
					booked.merge(at(run, 0) + " " + day, 1, Integer::sum);
					if (back)
						booked.merge(at(run, 0) + " " + day + " 返", 1, Integer::sum);
				}
			}
			String full = monthly ? str(l, back ? "BSprice" : "Bprice") : ""
					+ days.size() * Integer.parseInt(str(l, back ? "DSprice" : "Dprice"));
			String total = discounted(user, q, "01", full);
			String id = "DZ" + (++serial), from = stopName(l, q.get("vsid1")), to = stopName(l, q.get("vsid2"));
			JsonObject o = Backend.row("orderid", id, "outsideorderid", id, "username", user, "ordertype", "定制公交",
					"Ordertype", "定制公交", "fg", "未付款订单", "startname", from, "endname", to, "cc", str(l, "lineid"),
					"fcsj", days.get(0) + " " + hhmm(at(run, 1)), "lineid", str(l, "lineid"), "L_id", at(run, 0),
					"Deptime", hhmm(at(run, 1)), "Deptime2", back ? hhmm(str(l, "return_time")) : "", "v_sid1", from,
					"v_sid2", to, "dayscount", "" + days.size(), "runtime", "" + runtime(l, q.get("vsid1"), q.get("vsid2")),
					"originaltotal", full, "Pricetotal", total, "daystr", q.getOrDefault("daystr", ""));
			orders.add(o);
			JsonObject d = result("0");
			d.addProperty("zje", total);
			d.addProperty("ddh", id);
			return d;
		});
		b.on(298, "order_insert", (q, host) -> {
			JsonObject l = lineOfRun("xclines", q.get("L_id"));
			String user = q.getOrDefault("username", "");
			if (l == null || user.isEmpty() || stopName(l, q.get("vsid")) == null || q.getOrDefault("s_id", "").isEmpty())
				return result("9");
			if (Mine.unpaid(orders, user, "定制校车"))
				return result("9001");
			JsonElement run = run(l, q.get("L_id"));
			synchronized (booked) {
				if (booked.getOrDefault(at(run, 0), 0) >= run.getAsJsonArray().get(4).getAsInt())
					return result("9005");
				booked.merge(at(run, 0), 1, Integer::sum);
			}
			String id = "XC" + (++serial), from = stopName(l, q.get("vsid"));
			JsonElement school = school(str(l, "school_id"));
			JsonObject o = Backend.row("orderid", id, "outsideorderid", id, "username", user, "ordertype", "定制校车",
					"Ordertype", "定制校车", "fg", "未付款订单", "startname", from, "endname", at(school, 1), "cc",
					str(l, "lineid"), "fcsj", at(run, 3) + " " + hhmm(at(run, 1)), "lineid", str(l, "lineid"), "L_id",
					at(run, 0), "s_id", q.get("s_id"), "Deptime", hhmm(at(run, 1)), "site_name", from, "school_name",
					at(school, 1), "runtime", "" + (Integer.parseInt(str(l, "school_runtime")) - runtime(l, q.get("vsid"), null)),
					"originaltotal", at(run, 2), "Pricetotal", discounted(user, q, "02", lessBalance(user, q.get("s_id"), at(run, 2))));
			orders.add(o);
			JsonObject d = result("0");
			d.addProperty("zje", str(o, "Pricetotal"));
			d.addProperty("ddh", id);
			return d;
		});
	}

	// ---- lines and stops

	private static List<JsonObject> lines(String kind) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : seed.getAsJsonArray(kind))
			list.add(e.getAsJsonObject());
		return list;
	}

	private static JsonObject line(String kind, String lineid) {
		return first(seed.getAsJsonArray(kind), "lineid", lineid);
	}

	private static JsonObject lineOfRun(String kind, String lid) {
		for (JsonObject l : lines(kind))
			if (run(l, lid) != null)
				return l;
		return null;
	}

	private static JsonElement run(JsonObject l, String lid) {
		for (JsonElement r : l.getAsJsonArray("runs"))
			if (at(r, 0).equals(lid))
				return r;
		return null;
	}

	private static JsonElement school(String id) {
		for (JsonElement e : seed.getAsJsonArray("schools"))
			if (at(e, 0).equals(id))
				return e;
		return null;
	}

	/** A line's stops as {site_id, name, latitude, longitude, runtime, 上/下}; a school line ends at its school. */
	private static List<String[]> stops(JsonObject l) {
		List<String[]> list = new ArrayList<String[]>();
		for (JsonElement e : l.getAsJsonArray("stops"))
			list.add(new String[] { at(e, 0), at(e, 1), at(e, 2), at(e, 3), at(e, 4),
					l.has("school_id") ? "上" : at(e, 5) });
		if (l.has("school_id")) {
			JsonElement s = school(str(l, "school_id"));
			list.add(new String[] { at(s, 0), at(s, 1), at(s, 3), at(s, 4), str(l, "school_runtime"), "下" });
		}
		return list;
	}

	private static String[] stop(JsonObject l, int i) {
		List<String[]> s = stops(l);
		return s.get(i < 0 ? s.size() + i : i);
	}

	private static String stopName(JsonObject l, String siteId) {
		for (String[] s : stops(l))
			if (s[0].equals(siteId))
				return s[1];
		return null;
	}

	/** Minutes from one stop to another (to null: from the first stop). */
	private static int runtime(JsonObject l, String from, String to) {
		int a = 0, b = 0;
		for (String[] s : stops(l)) {
			if (s[0].equals(from))
				a = Integer.parseInt(s[4]);
			if (s[0].equals(to))
				b = Integer.parseInt(s[4]);
		}
		return to == null ? a : b - a;
	}

	private static JsonArray stopRows(JsonObject l) {
		JsonArray rows = new JsonArray();
		for (String[] s : stops(l))
			rows.add(Backend.row("site_name", s[1], "runtime", s[4], "latitude", s[2], "longitude", s[3]));
		return rows;
	}

	private static JsonObject stopRow(String[] s) {
		return Backend.row("site_id", s[0], "site_name", s[1], "latitude", s[2], "longitude", s[3], "runtime", s[4]);
	}

	/** A line as the lists show it: its ends, price, id and state; a school line with its name and school. */
	private static JsonObject lineRow(JsonObject l) {
		if (!l.has("school_id"))
			return Backend.row("qdzmc", stop(l, 0)[1], "zdzmc", stop(l, -1)[1], "price", str(l, "Dprice"), "lineid",
					str(l, "lineid"), "linestate", str(l, "linestate"));
		return Backend.row("qdzmc", stop(l, 0)[1], "school_name", stop(l, -1)[1], "perprice", str(l, "perprice"),
				"lineid", str(l, "lineid"), "linename", str(l, "linename"), "school_id", str(l, "school_id"),
				"linestate", str(l, "linestate"));
	}

	/** The opened lines of a kind (linestate 4), or the others with their sign-ups. */
	private static JsonObject lineList(String kind, boolean opened) {
		JsonArray rows = new JsonArray();
		for (JsonObject l : lines(kind))
			if (str(l, "linestate").equals("4") == opened) {
				JsonObject r = lineRow(l);
				if (!opened)
					r.addProperty("yzmseats", "" + signupCount(l));
				rows.add(r);
			}
		return doc("Table", rows);
	}

	// ---- the place search

	/** The boarding stop nearest the start and a later alighting stop nearest the end, both in reach. */
	private static String[][] match(JsonObject l, double[] from, double[] to) {
		double reach = seed.get("radius").getAsDouble();
		List<String[]> s = stops(l);
		String[] on = null, off = null;
		for (int i = 0; i < s.size(); i++)
			if (s.get(i)[5].equals("上") && metres(from, s.get(i)) <= reach && (on == null || metres(from, s.get(i)) < metres(from, on)))
				on = s.get(i);
		for (int i = on == null ? s.size() : s.indexOf(on) + 1; i < s.size(); i++)
			if (s.get(i)[5].equals("下") && metres(to, s.get(i)) <= reach && (off == null || metres(to, s.get(i)) < metres(to, off)))
				off = s.get(i);
		return off == null ? null : new String[][] { on, off };
	}

	private static JsonArray search(List<JsonObject> lines, Map<String, String> q) {
		JsonArray rows = new JsonArray();
		double[] from = point(q.get("originLatitude"), q.get("originLongitude"));
		double[] to = point(q.get("destinationLatitude"), q.get("destinationLongitude"));
		if (from == null || to == null)
			return rows;
		for (JsonObject l : lines) {
			String[][] m = match(l, from, to);
			if (m == null)
				continue;
			JsonArray runs = l.getAsJsonArray("runs");
			String dep = runs.size() > 0 ? at(runs.get(0), 1) : str(l, "deptime");
			rows.add(Backend.row("originname", q.get("originkeywords"), "origindistance", "" + Math.round(metres(from, m[0])),
					"originxy", from[1] + "," + from[0], "startname", m[0][1], "startxy", m[0][3] + "," + m[0][2],
					"starttime", plus(dep, m[0][4]), "endname", m[1][1], "endxy", m[1][3] + "," + m[1][2], "endtime",
					plus(dep, m[1][4]), "destinationname", q.get("destinationkeywords"), "destinationdistance",
					"" + Math.round(metres(to, m[1])), "destinationxy", to[1] + "," + to[0], "lineid", str(l, "lineid"),
					"linestate", str(l, "linestate"), "qdzbm", m[0][0], "zdzbm", m[1][0], "qdzmc", m[0][1], "zdzmc",
					m[1][1], "linename", str(l, "linename"), "price", str(l, l.has("perprice") ? "perprice" : "Dprice"),
					"dcyxsj", "" + (Integer.parseInt(m[1][4]) - Integer.parseInt(m[0][4])), "yzmseats", "" + signupCount(l)));
		}
		return rows;
	}

	private static double[] point(String lat, String lng) {
		try {
			return new double[] { Double.parseDouble(lat), Double.parseDouble(lng) };
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Great-circle metres from a point to a stop. */
	private static double metres(double[] p, String[] stop) {
		double la = Math.toRadians(p[0]), lb = Math.toRadians(Double.parseDouble(stop[2]));
		double dl = Math.toRadians(Double.parseDouble(stop[3]) - p[1]);
		double h = Math.pow(Math.sin((lb - la) / 2), 2) + Math.cos(la) * Math.cos(lb) * Math.pow(Math.sin(dl / 2), 2);
		return 2 * 6378137.0 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	// ---- sign-ups

	private static int signupCount(JsonObject l) {
		int n = l.get("signups").getAsInt();
		synchronized (signups) {
			for (JsonObject s : signups)
				if (str(s, "lineid").equals(str(l, "lineid")))
					n++;
		}
		return n;
	}

	private static JsonObject join(String kind, String dz, Map<String, String> q) {
		JsonObject l = line(kind, q.get("lineid"));
		String user = q.getOrDefault("username", "");
		if (l == null || str(l, "linestate").equals("4") || user.isEmpty())
			return Backend.row("Table", "2");
		synchronized (signups) {
			for (JsonObject s : signups)
				if (str(s, "lineid").equals(str(l, "lineid")) && str(s, "username").equals(user))
					return Backend.row("Table", "1");
			JsonObject s = lineRow(l);
			s.addProperty("username", user);
			s.addProperty("dz", dz);
			s.addProperty("r_type", "我的报名");
			s.addProperty("deptime", str(l, "deptime"));
			signups.add(s);
		}
		return Backend.row("Table", "0");
	}

	// ---- orders

	/** The working days (Monday to Friday) of next month, sold as a monthly pass. */
	private static List<LocalDate> nextMonth() {
		LocalDate first = LocalDate.now().withDayOfMonth(1).plusMonths(1);
		return workingDays(first, first.plusMonths(1));
	}

	/** The working days sold one by one: from tomorrow to the end of next month. */
	private static List<LocalDate> dailyDays() {
		return workingDays(LocalDate.now().plusDays(1), LocalDate.now().withDayOfMonth(1).plusMonths(2));
	}

	/** The working days from one day up to another, not counting the last. */
	private static List<LocalDate> workingDays(LocalDate from, LocalDate end) {
		List<LocalDate> days = new ArrayList<LocalDate>();
		for (LocalDate d = from; d.isBefore(end); d = d.plusDays(1))
			if (d.getDayOfWeek() != DayOfWeek.SATURDAY && d.getDayOfWeek() != DayOfWeek.SUNDAY)
				days.add(d);
		return days;
	}

	private static JsonObject dayRow(LocalDate day) {
		return Backend.row("someday_y", "" + day.getYear(), "someday_m", "" + day.getMonthValue(), "someday_d",
				String.format("%02d", day.getDayOfMonth()));
	}

	/** The days that daystr names (two digits each), taken from the days on sale; empty when one is not. */
	private static List<LocalDate> days(List<LocalDate> onSale, String daystr) {
		List<LocalDate> days = new ArrayList<LocalDate>();
		for (int i = 0; i + 2 <= daystr.length(); i += 2) {
			LocalDate found = null;
			for (LocalDate d : onSale)
				if (found == null && d.getDayOfMonth() == Integer.parseInt(daystr.substring(i, i + 2)))
					found = d;
			if (found == null || days.contains(found))
				return new ArrayList<LocalDate>();
			days.add(found);
		}
		return days;
	}

	/** A school order's price less the balance of the user's student (Accounts keeps the students). */
	private static String lessBalance(String user, String sid, String price) {
		BigDecimal sum = new BigDecimal(price);
		for (JsonObject st : Accounts.students.getOrDefault(user, new ArrayList<JsonObject>()))
			if (str(st, "s_id").equals(sid) && st.has("balance"))
				sum = sum.subtract(new BigDecimal(str(st, "balance"))).max(BigDecimal.ZERO);
		return sum.stripTrailingZeros().toPlainString();
	}

	/**
	 * The total less the user's coupon (an amount for this service, "01" customized or "02" school
	 * bus, not above the total) or discount card (a rate), from the coupons Tickets keeps.
	 */
	private static String discounted(String user, Map<String, String> q, String service, String total) {
		BigDecimal sum = new BigDecimal(total), off = Tickets.coupon(user, q.get("discountID"), service, sum),
				rate = Tickets.rate(user, q.get("cardID"));
		if (off.signum() > 0)
			return sum.subtract(off).stripTrailingZeros().toPlainString();
		if (rate != null)
			return sum.multiply(rate).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
		return total;
	}

	// ---- small helpers

	private static String hhmm(String t) {
		return t.substring(0, 2) + ":" + t.substring(2);
	}

	private static String plus(String hhmm, String minutes) {
		int m = Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(2)) + Integer.parseInt(minutes);
		return String.format("%02d:%02d", m / 60 % 24, m % 60);
	}

	private static String at(JsonElement row, int i) {
		return row.getAsJsonArray().get(i).getAsString();
	}

	private static JsonObject result(String value) {
		return Backend.row("returnvalue", value);
	}
}
