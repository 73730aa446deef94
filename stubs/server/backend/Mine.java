/*
 * Backend stand-in, issue 7 (mine, orders, about): announcements, app versions, the user's red
 * packets from seed.json "mine"; the order list, details, cancels and refunds on the orders that
 * the Tickets, Dz and Cjkc classes keep.
 */
package backend;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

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
	}

	static JsonObject doc(String key, JsonElement value) {
		JsonObject o = new JsonObject();
		o.add(key, value);
		return o;
	}
}
