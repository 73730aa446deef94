/*
 * Backend stand-in for the mine tab, orders and about: announcements, app versions and the user's red
 * packets from seed.json ("mine", and the coupons in "tickets"); the order list, details, cancels
 * and refunds on the orders that the Tickets, Dz and Cjkc classes keep.
 */
package backend;

import static backend.Backend.code;
import static backend.Backend.doc;
import static backend.Backend.str;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Mine {
	private static JsonObject mine;

	static void register(Backend b) {
		mine = b.seed.getAsJsonObject("mine");
		b.on(300, "News", (q, host) -> {
			JsonArray rows = new JsonArray();
			for (JsonElement e : mine.getAsJsonArray("news"))
				if (str(e, "city").equals(q.get("cityID")))
					rows.add(e);
			return doc("Table", rows);
		});
		// The newest version; forced ("Y") when any version newer than the client's is forced.
		b.on(300, "APPVersion", (q, host) -> {
			int client = Integer.parseInt(q.get("version_id"));
			JsonArray versions = mine.getAsJsonArray("versions");
			JsonObject latest = versions.get(versions.size() - 1).getAsJsonObject();
			String type = "N";
			for (JsonElement e : versions)
				if (Integer.parseInt(str(e, "version_id")) > client && "Y".equals(str(e, "updatetype")))
					type = "Y";
			String file = str(latest, "file");
			return Backend.table(Backend.row("version_id", str(latest, "version_id"),
					"downloadurl", "http://" + host + "/files/" + file, "update_content", str(latest, "update_content"),
					"loginexpdate", str(mine, "loginexpdate"), "updatetype", type,
					"servertime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()),
					"size", String.valueOf(new File(Backend.HOME, "files/" + file).length())));
		});
		// The user's coupons; used once an order that is not cancelled names it.
		b.on(300, "DiscountUserCenter", (q, host) -> {
			JsonArray rows = new JsonArray();
			for (JsonElement c : Tickets.discounts(q.get("username")).getAsJsonArray("Yhq")) {
				String used = "未使用";
				for (JsonObject o : orders(Tickets.orders, q.get("username")))
					if (str(o, "discountID").equals(str(c, "discountID")) && !str(o, "fg").contains("取消"))
						used = "已使用";
				rows.add(Backend.row("discount", str(c, "discount"), "usedate", str(c, "usedate"), "fg", used,
						"ServiceType", str(mine.get("servicetypes"), str(c, "ServiceTypeID"))));
			}
			return doc("Table", rows);
		});
		b.on(297, "order_detail", (q, host) -> {
			JsonObject o = find(Cjkc.orders, "outsideorderid", q.get("orderid"), q.get("username"));
			return o == null ? Backend.table() : Backend.table(o);
		});
		b.on(297, "order_kc_cancel", (q, host) -> {
			if (cancel(find(Cjkc.orders, "orderid", q.get("orderid"), q.get("username"))))
				return code("0000", "取消成功");
			return code("9999", "订单不可取消");
		});
		for (int port : new int[] { 299, 298 }) {
			String type = port == 299 ? "定制公交" : "定制校车", dz = port == 299 ? "dzgj" : "dzxc";
			b.on(port, "order_detail", (q, host) -> {
				JsonObject o = find(Dz.orders, "outsideorderid", q.get("orderid"), q.get("username"));
				JsonArray rows = new JsonArray();
				if (str(o, "Ordertype").equals(type))
					rows.add(o);
				return doc("orderdetail", rows);
			});
			b.on(port, "order_cancel", (q, host) -> {
				JsonObject o = find(Dz.orders, "orderid", q.get("orderid"), q.get("username"));
				return Backend.row("returnvalue", str(o, "Ordertype").equals(type) && cancel(o) ? "0" : "1");
			});
			// the lines the user requested or signed up for
			b.on(port, "mydz", (q, host) -> {
				JsonArray rows = new JsonArray();
				for (List<JsonObject> kind : Arrays.asList(Dz.requests, Dz.signups))
					for (JsonObject r : orders(kind, q.get("username")))
						if (str(r, "dz").equals(dz))
							rows.add(r);
				return doc("mydz", rows);
			});
		}
		Tickets.ORDERS.put("GET", (q, host) -> {
			JsonArray rows = new JsonArray();
			for (List<JsonObject> kind : allOrders())
				for (JsonObject o : orders(kind, q.get("username"))) {
					// a paid coach ticket offers the refund while the backend still takes it online
					if (kind == Tickets.orders && str(o, "fg").contains("已付款"))
						o.addProperty("refundbuttonfg", refundable(o) ? "1" : "0");
					rows.add(o);
				}
			JsonObject d = doc("Jyxorder", rows);
			d.addProperty("returnvalue", "0");
			return d;
		});
		Tickets.ORDERS.put("GETASID", (q, host) -> {
			JsonObject o = find(Tickets.orders, "orderid", q.get("orderid"), q.get("username"));
			JsonObject d = doc("ctorderdetail", new JsonArray());
			JsonArray passengers = new JsonArray();
			if (o != null) {
				d.getAsJsonArray("ctorderdetail").add(o);
				for (JsonElement id : o.getAsJsonArray("passengers"))
					passengers.add(passenger(id.getAsString()));
			}
			d.add("passengerdetail", passengers);
			return d;
		});
		Tickets.ORDERS.put("CANCEL", (q, host) -> {
			JsonObject o = find(Tickets.orders, "orderid", q.get("orderid"), q.get("username"));
			return Backend.row("returnvalue", cancel(o) ? "0|0" : "0|1");
		});
		// Online refunds: paid orders, until refundminutes before departure, less the refund rate.
		Tickets.ORDERS.put("REFUNDISVALID", (q, host) -> {
			JsonObject o = find(Tickets.orders, "orderid", q.get("orderid"), q.get("username"));
			return Backend.row("returnvalue", o != null && str(o, "fg").contains("已付款") ? "0" : "1",
					"returnvalue2", o != null && refundable(o) ? "0" : "1", "PrefundPrice", o == null ? "0" : refund(o));
		});
		Tickets.ORDERS.put("REFUND", (q, host) -> {
			JsonObject o = find(Tickets.orders, "orderid", q.get("orderid"), q.get("username"));
			String ok = "1";
			if (o != null && str(o, "fg").contains("已付款") && refundable(o)) {
				o.addProperty("fg", "已退票");
				o.addProperty("refundbuttonfg", "0");
				ok = "0";
			}
			return Backend.row("jyxsp_order_refundreturnvalue", ok, "ExpKpydRefundreturnvalue", ok,
					"ExpOrderRefundIsvaildreturnvalue", ok);
		});
	}

	/**
	 * What the payment provider's notice of a paid order does (billing is not rebuilt: a test's own
	 * call stands in for that notice). True when the order was unpaid.
	 */
	public static boolean paid(String orderid) {
		JsonObject o = Tickets.order(orderid);
		if (o == null || !str(o, "fg").equals("未付款订单"))
			return false;
		o.addProperty("fg", "已付款");
		return true;
	}

	@SuppressWarnings("unchecked")
	static List<JsonObject>[] allOrders() {
		return new List[] { Tickets.orders, Dz.orders, Cjkc.orders };
	}

	/** The user's orders of one list, newest first. */
	static List<JsonObject> orders(List<JsonObject> kind, String username) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		synchronized (kind) {
			for (JsonObject o : kind)
				if (str(o, "username").equals(username))
					found.add(0, o);
		}
		return found;
	}

	/** The user's order of the given list whose key holds the id, or null. */
	static JsonObject find(List<JsonObject> orders, String key, String id, String username) {
		for (JsonObject o : orders(orders, username))
			if (str(o, key).equals(id))
				return o;
		return null;
	}

	/** Whether the user has an unpaid order of the type (ordertype) in the given list. */
	static boolean unpaid(List<JsonObject> orders, String username, String type) {
		for (JsonObject o : orders(orders, username))
			if (str(o, "ordertype").equals(type) && str(o, "fg").equals("未付款订单"))
				return true;
		return false;
	}

	/** Cancels an unpaid order: true when it was unpaid and is cancelled now. */
	static boolean cancel(JsonObject o) {
		if (o == null || !"未付款订单".equals(str(o, "fg")))
			return false;
		o.addProperty("fg", "订单已取消");
		return true;
	}

	static boolean refundable(JsonObject o) {
		return LocalDateTime.now().plusMinutes(mine.get("refundminutes").getAsInt())
				.isBefore(LocalDateTime.parse(str(o, "pmsj")));
	}

	/** What the refund pays back: the order's total less the refund rate. */
	static String refund(JsonObject o) {
		BigDecimal total = new BigDecimal(str(o, "Pricetotal"));
		return total.subtract(total.multiply(new BigDecimal(str(mine, "refundrate")))).setScale(2, RoundingMode.HALF_EVEN)
				.toPlainString();
	}

	/** A coach order's passenger by its PassengerID, as the detail lists it; children ride on "P1", "P2". */
	static JsonObject passenger(String id) {
		if (id.matches("P\\d"))
			return Backend.row("PassengerName", "儿童", "CredentialsNo", "0");
		for (List<JsonObject> list : Accounts.passengers.values())
			for (JsonObject p : list)
				if (str(p, "PassengerID").equals(id))
					return Backend.row("PassengerName", str(p, "PassengerName"), "CredentialsNo", str(p, "CredentialsNo"));
		return Backend.row("PassengerName", "", "CredentialsNo", "");
	}
}
