/*
 * The backend stand-in's coach-ticket and payment endpoints: start cities, destinations, presale
 * days, schedules with seats left, insurance, coupons and cards, orders (method POST; other
 * methods may be added to ORDERS), and the payment-token endpoints. Computed from seed.json's
 * "tickets" and what the app sends.
 */
package backend;

import static backend.Backend.RQ;
import static backend.Backend.code;
import static backend.Backend.doc;
import static backend.Backend.first;
import static backend.Backend.seats;
import static backend.Backend.str;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Tickets {
	/** Orders/ operations by their "method" parameter. */
	static final Map<String, Backend.Api> ORDERS = new HashMap<String, Backend.Api>();
	/** Every coach-ticket order, newest last. */
	static final List<JsonObject> orders = Collections.synchronizedList(new ArrayList<JsonObject>());
	static JsonObject seed;
	/** The time in an order or payment number. */
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

	static void register(Backend b) {
		seed = b.seed.getAsJsonObject("tickets");
		b.on(300, "Joinupcity", (q, host) -> {
			JsonArray rows = new JsonArray();
			for (JsonElement c : seed.getAsJsonArray("cities"))
				rows.add(Backend.row("cityname", str(c, "cityname")));
			return doc("Table", rows);
		});
		b.on(300, "Endstation", (q, host) -> {
			List<String> ends = new ArrayList<String>();
			for (JsonElement r : seed.getAsJsonArray("runs")) {
				String end = str(station(str(r, "to")), "city");
				if (str(station(str(r, "from")), "city").equals(q.get("cityID")) && !ends.contains(end))
					ends.add(end);
			}
			JsonArray rows = new JsonArray();
			for (String end : ends)
				rows.add(Backend.row("cityname", end));
			return doc("Table", rows);
		});
		b.on(300, "Preselldays", (q, host) -> {
			JsonObject city = city(q.get("cityID"));
			return city == null ? Backend.table() : Backend.table(Backend.row("preselldays", str(city, "preselldays")));
		});
		b.on(300, "LongDistanceScheduling", Tickets::schedules);
		b.on(300, "Insurancestrategy", (q, host) -> {
			JsonObject st = station(q.get("stationID"));
			if (st == null || !str(st, "city").equals(q.get("cityID")))
				return code("0001", "无此车站");
			JsonObject doc = Backend.table(Backend.row("hasInsurance", str(st, "hasInsurance"), "hasChildticket",
					str(st, "hasChildticket"), "InsurancePrice", str(st, "InsurancePrice")));
			doc.addProperty("Code", "0000");
			return doc;
		});
		b.on(300, "DiscountsJoin", (q, host) -> {
			JsonObject mine = discounts(q.get("username"));
			JsonArray yhq = new JsonArray();
			for (JsonElement c : mine.getAsJsonArray("Yhq"))
				if (str(c, "ServiceTypeID").equals(q.get("ServiceTypeID")))
					yhq.add(Backend.row("discountID", str(c, "discountID"), "usedate", str(c, "usedate"),
							"discount", str(c, "discount")));
			JsonObject doc = doc("Yhq", yhq);
			doc.add("Yhk", mine.getAsJsonArray("Yhk"));
			return doc;
		});
		ORDERS.put("POST", Tickets::post);
		b.on(300, "Orders", (q, host) -> {
			Backend.Api api = ORDERS.get(q.get("method"));
			return api == null ? code("9999", "不支持的操作") : api.answer(q, host);
		});
		b.on(300, "PaySend", (q, host) -> {
			boolean ok = positive(q.get("totalfee")) && q.get("paymenttype") != null
					&& payable(order(q.get("outtradeno")), new BigDecimal(q.get("totalfee")));
			return Backend.row("Table", ok ? "0" : "1");
		});
		b.on(300, "GetTN", (q, host) -> {
			return Backend.row("Table", payable(q) ? LocalDateTime.now().format(STAMP)
					+ String.format("%07d", Math.abs(UUID.randomUUID().getLeastSignificantBits() % 10000000)) : "");
		});
		b.on(802, "GetWFTToken", (q, host) -> {
			return Backend.row("token_id", payable(q) ? UUID.randomUUID().toString().replace("-", "") : "");
		});
		b.on(801, "WXPrepay", (q, host) -> {
			return Backend.row("prepay_id", payable(q) ? "wx" + UUID.randomUUID().toString().replace("-", "") : "");
		});
	}

	/** Runs from a start city to a destination on one day (rq yyyyMMdd) within the presale days. */
	static JsonObject schedules(Map<String, String> q, String host) {
		JsonObject city = city(q.get("cityID"));
		if (city == null)
			return code("0001", "暂不提供服务");
		LocalDate day = LocalDate.parse(q.get("rq"), RQ);
		JsonArray rows = new JsonArray();
		LocalDate today = LocalDate.now();
		if (!day.isBefore(today) && !day.isAfter(today.plusDays(Integer.parseInt(str(city, "preselldays")))))
			for (JsonElement e : seed.getAsJsonArray("runs")) {
				JsonObject r = e.getAsJsonObject(), from = station(str(r, "from")), to = station(str(r, "to"));
				String weekdays = r.has("weekdays") ? str(r, "weekdays") : "1234567";
				if (!str(from, "city").equals(q.get("cityID")) || !str(to, "city").equals(q.get("zdzmc"))
						|| !weekdays.contains(String.valueOf(day.getDayOfWeek().getValue())))
					continue;
				rows.add(Backend.row("skzmc", str(from, "mc"), "zdzmc", str(to, "mc"), "yhpj", str(r, "yhpj"), "qppj",
						str(r, "qppj"), "cc", str(r, "cc"), "fcsj", day + "T" + str(r, "time") + ":00", "sp",
						String.valueOf(onSale(r, day) ? left(r, day) : 0), "skzbm", str(r, "from"), "zdzbm",
						str(r, "to"), "lc", str(r, "lc"), "cx", str(r, "cx"), "cityID", q.get("cityID")));
			}
		JsonObject doc = doc("Table", rows);
		doc.addProperty("Code", "0000");
		return doc;
	}

	/** Creates an order: seats are taken from the run, the total is worked out here. */
	static JsonObject post(Map<String, String> q, String host) {
		String user = q.get("username");
		synchronized (orders) {
			if (Mine.unpaid(orders, user, "长途车"))
				return code("9001", "您有未付款订单");
			JsonObject run = null;
			for (JsonElement e : seed.getAsJsonArray("runs"))
				if (str(e, "cc").equals(q.get("cc")) && str(e, "from").equals(q.get("skzbm"))
						&& str(e, "to").equals(q.get("zdzbm")))
					run = e.getAsJsonObject();
			if (run == null || user == null || user.isEmpty())
				return code("0002", "车次不存在");
			LocalDate day = LocalDate.parse(q.get("rq"), RQ);
			if (!onSale(run, day))
				return code("1005", "已停止售票");
			int adult = Integer.parseInt(q.get("adultamount")), child = Integer.parseInt(q.get("childamount"));
			JsonObject doc = code("0000", "");
			if (left(run, day) < adult + child || adult + child == 0) {
				doc.addProperty("returnvalue", "1|0");
				return doc;
			}
			// the passenger list arrives as Base64 of "Passengers":[{"PassengerID":"..."},...]
			String passengers = new String(Base64.getDecoder().decode(q.get("Passenger")), StandardCharsets.UTF_8);
			JsonArray ids = new JsonArray();
			Matcher m = Pattern.compile("\"PassengerID\":\"([^\"]*)\"").matcher(passengers);
			while (m.find())
				ids.add(m.group(1));
			if (ids.size() != adult + child)
				return code("0003", "乘客信息有误");
			BigDecimal price = new BigDecimal(str(run, "yhpj"));
			BigDecimal childPrice = price.divide(BigDecimal.valueOf(2), 2, RoundingMode.HALF_EVEN);
			BigDecimal fare = price.multiply(BigDecimal.valueOf(adult)).add(childPrice.multiply(BigDecimal.valueOf(child)));
			BigDecimal total = fare, discount = BigDecimal.ZERO, rate = rate(user, q.get("cardID"));
			if (q.get("discountID") != null) {
				discount = coupon(user, q.get("discountID"), "04", fare);
				total = fare.subtract(discount);
			} else if (rate != null) {
				// a rate card takes off one adult fare's share, or the whole fare's for one adult
				BigDecimal base = adult == 1 ? fare : price;
				total = fare.subtract(base).add(base.multiply(rate));
				discount = fare.subtract(total);
			}
			JsonObject from = station(str(run, "from"));
			int insured = "1".equals(str(from, "hasInsurance")) ? Integer.parseInt(q.get("InsuranceAmount")) : 0;
			total = total.add(new BigDecimal(str(from, "InsurancePrice")).multiply(BigDecimal.valueOf(insured * (adult + child))));
			int first = seats(orders, str(run, "cc"), q.get("rq"), "") + 1;
			JsonObject order = new JsonObject();
			for (Map.Entry<String, String> e : q.entrySet())
				order.addProperty(e.getKey(), e.getValue());
			String ddh = "CT" + LocalDateTime.now().format(STAMP)
					+ String.format("%04d", orders.size() + 1);
			order.addProperty("orderid", ddh);
			order.addProperty("outorderid", "W" + ddh.substring(2));
			order.addProperty("ordertype", "长途车");
			order.addProperty("fg", "未付款订单");
			order.addProperty("refundbuttonfg", "0");
			order.addProperty("startname", str(from, "mc"));
			order.addProperty("skz", str(from, "mc"));
			order.addProperty("endname", str(station(str(run, "to")), "mc"));
			order.addProperty("fcsj", day + " " + str(run, "time"));
			order.addProperty("pmsj", day + "T" + str(run, "time") + ":00");
			order.add("passengers", ids);
			order.addProperty("amount", String.valueOf(adult + child));
			order.addProperty("Insurance", String.valueOf(insured));
			order.addProperty("originaltotal", fare.toPlainString());
			order.addProperty("discount", discount.stripTrailingZeros().toPlainString());
			order.addProperty("zje", total.setScale(2, RoundingMode.HALF_EVEN).toPlainString());
			order.addProperty("Pricetotal", str(order, "zje"));
			order.addProperty("jph", str(run, "cc") + String.format("%03d", first));
			order.addProperty("jpk", "1");
			StringBuilder seats = new StringBuilder();
			for (int i = 0; i < adult + child; i++)
				seats.append(i == 0 ? "" : ",").append(first + i);
			order.addProperty("phstring", seats.toString());
			orders.add(order);
			doc.addProperty("returnvalue", "0|0");
			doc.addProperty("zje", str(order, "zje"));
			doc.addProperty("ddh", ddh);
			return doc;
		}
	}

	/** Sale closes the seed's stopminutes before departure. */
	static boolean onSale(JsonObject run, LocalDate day) {
		return LocalDateTime.now().plusMinutes(seed.get("stopminutes").getAsInt())
				.isBefore(day.atTime(LocalTime.parse(str(run, "time"))));
	}

	static int left(JsonObject run, LocalDate day) {
		return run.get("seats").getAsInt() - seats(orders, str(run, "cc"), day.format(RQ), "");
	}

	/** A payment token's request: an order the backend holds, unpaid, of the total pricetotal in fen. */
	static boolean payable(Map<String, String> q) {
		return positive(q.get("pricetotal"))
				&& payable(order(q.get("orderid")), new BigDecimal(q.get("pricetotal")).movePointLeft(2));
	}

	/** Whether the order is held, unpaid and of the total in yuan. */
	static boolean payable(JsonObject order, BigDecimal total) {
		return order != null && str(order, "fg").equals("未付款订单")
				&& new BigDecimal(str(order, "Pricetotal")).compareTo(total) == 0;
	}

	static boolean positive(String amount) {
		try {
			return new BigDecimal(amount).signum() > 0;
		} catch (RuntimeException e) {
			return false;
		}
	}

	/** The order of any kind (coach, Dz, intercity) with the order number, or null. */
	static JsonObject order(String orderid) {
		for (List<JsonObject> kind : Mine.allOrders())
			synchronized (kind) {
				for (JsonObject o : kind)
					if (str(o, "orderid").equals(orderid))
						return o;
			}
		return null;
	}

	/** The user's coupons (Yhq) and discount cards (Yhk) that the seed holds; none for a user it lacks. */
	static JsonObject discounts(String user) {
		JsonObject mine = seed.getAsJsonObject("discounts").getAsJsonObject(String.valueOf(user));
		if (mine == null) {
			mine = doc("Yhq", new JsonArray());
			mine.add("Yhk", new JsonArray());
		}
		return mine;
	}

	/** What the user's coupon discountID takes off a total of the service: its amount, when not above the total; else zero. */
	static BigDecimal coupon(String user, String discountID, String service, BigDecimal total) {
		for (JsonElement c : discounts(user).getAsJsonArray("Yhq"))
			if (str(c, "discountID").equals(discountID) && str(c, "ServiceTypeID").equals(service)
					&& new BigDecimal(str(c, "discount")).compareTo(total) <= 0)
				return new BigDecimal(str(c, "discount"));
		return BigDecimal.ZERO;
	}

	/** The rate of the user's discount card cardID, or null. */
	static BigDecimal rate(String user, String cardID) {
		for (JsonElement c : discounts(user).getAsJsonArray("Yhk"))
			if (str(c, "discountcardno").equals(cardID))
				return new BigDecimal(str(c, "discountParameter"));
		return null;
	}

	static JsonObject city(String name) {
		return first(seed.getAsJsonArray("cities"), "cityname", name);
	}

	static JsonObject station(String bm) {
		return first(seed.getAsJsonArray("stations"), "bm", bm);
	}
}
