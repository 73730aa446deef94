/*
 * Stand-in for ASimpleCache's ACache: JSON arrays kept as files under the app's cache folder
 * (cache/ACache/<key>), so they outlive the process.
 */
package org.afinal.simplecache;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;

import android.content.Context;

public class ACache {
	private final File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	public static ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		dir.mkdirs();
		return new ACache(dir);
	}

	public void put(String key, JSONArray value) {
		try {
			// Files are named by the key itself, not key.hashCode() as in ACache, and no size
			// limit applies.
			Files.write(new File(dir, key).toPath(), value.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The array kept under key, or null when there is none. */
	public JSONArray getAsJSONArray(String key) {
		File f = new File(dir, key);
		if (!f.exists())
			return null;
		try {
			return new JSONArray(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
