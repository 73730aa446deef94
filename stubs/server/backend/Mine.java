/*
 * Backend stand-in, issue 7 (mine, orders, about): announcements, app versions, the user's red
 * packets from seed.json "mine"; the order list, details, cancels and refunds on the orders that
 * the Tickets, Dz and Cjkc classes keep.
 */
package backend;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Mine {
	static void register(Backend b) {
		JsonObject mine = b.seed.getAsJsonObject("mine");
		b.on(300, "News", (q, host) -> {
			JsonArray rows = new JsonArray();
			for (JsonElement e : mine.getAsJsonArray("news"))
				if (e.getAsJsonObject().get("city").getAsString().equals(q.get("cityID")))
					rows.add(e);
			return doc("Table", rows);
		});
		// The newest version; forced ("Y") when any version newer than the client's is forced.
		b.on(300, "APPVersion", (q, host) -> {
			int client = Integer.parseInt(q.get("version_id"));
			JsonArray versions = mine.getAsJsonArray("versions");
			JsonObject latest = versions.get(versions.size() - 1).getAsJsonObject();
			String type = "N";
			for (JsonElement e : versions) {
				JsonObject v = e.getAsJsonObject();
				if (v.get("version_id").getAsInt() > client && "Y".equals(v.get("updatetype").getAsString()))
					type = "Y";
			}
			String file = latest.get("file").getAsString();
			return Backend.table(Backend.row("version_id", latest.get("version_id").getAsString(),
					"downloadurl", "http://" + host + "/files/" + file,
					"update_content", latest.get("update_content").getAsString(),
					"loginexpdate", mine.get("loginexpdate").getAsString(), "updatetype", type,
					"servertime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()),
					"size", String.valueOf(new File(Backend.HOME, "files/" + file).length())));
		});
		b.on(300, "DiscountUserCenter", (q, host) -> {
			JsonArray rows = new JsonArray();
			for (JsonElement e : mine.getAsJsonArray("discounts"))
				if (e.getAsJsonObject().get("username").getAsString().equals(q.get("username")))
					rows.add(e);
			return doc("Table", rows);
		});
		b.on(297, "order_detail", (q, host) -> {
			JsonObject o = find(Cjkc.orders, "outsideorderid", q.get("orderid"), q.get("username"));
			return o == null ? Backend.table() : Backend.table(o);
		});
		b.on(297, "order_kc_cancel", (q, host) -> {
			if (cancel(find(Cjkc.orders, "orderid", q.get("orderid"), q.get("username"))))
				return Backend.row("Code", "0000", "Msg", "取消成功");
			return Backend.row("Code", "9999", "Msg", "订单不可取消");
		});
	}

	/** The user's order of the given list whose key holds the id, or null. */
	static JsonObject find(List<JsonObject> orders, String key, String id, String username) {
		synchronized (orders) {
			for (JsonObject o : orders)
				if (o.get(key).getAsString().equals(id) && o.get("username").getAsString().equals(username))
					return o;
		}
		return null;
	}

	/** Cancels an unpaid order: true when it was unpaid and is cancelled now. */
	static boolean cancel(JsonObject o) {
		if (o == null || !"未付款订单".equals(o.get("fg").getAsString()))
			return false;
		o.addProperty("fg", "订单已取消");
		return true;
	}

	static JsonObject doc(String key, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(key, value);
		return o;
	}
}
