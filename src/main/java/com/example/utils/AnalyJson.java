/*
 * Turns an encrypted server reply into org.json values. Every method that takes a String treats
 * the last 8 characters as the DES key. It passes the rest, with a fixed IV, to
 * Encrypt.desDecryptWithIv, parses the plaintext as one JSON object, and then reads either a
 * string field or a named array of objects from it. Errors are printed and swallowed, so callers
 * get an empty string, an empty list or null rather than an exception. The methods that take a
 * JSONObject work on the result of getLineDetailYKT or getOrderLineDetail, so one decrypted reply
 * can be read for several arrays.
 */
package com.example.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具类，根据判断解析json数据(根据键,根据类型)
 */
public class AnalyJson {
	/**
	 * 根据属性名获得值
	 * 
	 * @param jsonStr
	 *            : 待解析json字符串
	 * @param item
	 *            :属性名 return resultCode
	 * **/
	public static String getStringResult(String jsonStr, String item) {
		// A reply shorter than 8 characters cannot hold the key suffix, so it gives an empty
		// string; a null jsonStr throws NullPointerException here, because the length check
		// dereferences it.
		if (jsonStr.length() < 8)
			return "";
		// For a 30-character reply, key is characters 22 to 29 and the ciphertext passed on is
		// characters 0 to 21; the key is cut off first, so it never reaches the Base64 decoder.
		String key = jsonStr.substring(jsonStr.length() - 8, jsonStr.length());
		// Every method here uses this same IV literal, and so do Encrypt.encrypt and
		// Encrypt.decrypt; DES-CBC requires it to be exactly 8 bytes.
		String strIv = "qdxjowin";
		// 末尾8位为密钥，其余为待解密字符串
		String ss = Encrypt.desDecryptWithIv(jsonStr.substring(0,
				jsonStr.length() - 8), key, strIv);
		// 返回值
		String resultCode = "";
		try {
			// If decryption failed, ss holds exception text instead of JSON, so parsing throws
			// JSONException and the empty default is returned; a missing item ends the same way.
			resultCode = new JSONObject(ss).getString(item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// An empty result can come from a short reply, a failed decrypt or a missing key, and
		// callers cannot tell these apart from a field whose value is empty.
		return resultCode;
	}

	/**
	 * 根据数组名获得数组
	 * 
	 * @param jsonStr
	 *            : 待解析json字符串
	 * @param tableName
	 *            : 数组名 return jsonList
	 * **/
	public static List<JSONObject> getJsonList(String jsonStr, String tableName) {
		// Short input yields a new empty list rather than null, so callers can iterate the result
		// without a null check.
		if (jsonStr.length() < 8)
			return new ArrayList<JSONObject>();
		// The key split is the same as in getStringResult: the last 8 characters are the key and
		// everything before them is Base64 ciphertext.
		String key = jsonStr.substring(jsonStr.length() - 8, jsonStr.length());
		String strIv = "qdxjowin";
		String ss = Encrypt.desDecryptWithIv(jsonStr.substring(0,
				jsonStr.length() - 8), key, strIv);
		JSONArray jsonArray = null;
		// 返回值
		List<JSONObject> jsonList = new ArrayList<JSONObject>();
		try {
			JSONObject jsonObj = new JSONObject(ss);
			// The named value must be an array whose elements are objects; a missing key gives
			// JSONException and an empty list, while a value of another type raises
			// ClassCastException, which this catch does not handle.
			jsonArray = (JSONArray) jsonObj.get(tableName);
			// Elements are added in array order, so list index i always matches array index i.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject o = (JSONObject) jsonArray.get(i);
				jsonList.add(o);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonList;
	}

	/**
	 * 根据返回数据的字符串解析数据 参数：jsonStr 待解析字符串, 数组名为Table return jsonList
	 * **/
	public static List<JSONObject> analyJson(String jsonStr) {
		// Behaves as getJsonList(jsonStr, "Table"): same length guard, key split, decryption and
		// array walk, with the array name fixed.
		if (jsonStr.length() < 8)
			return new ArrayList<JSONObject>();
		String key = jsonStr.substring(jsonStr.length() - 8, jsonStr.length());
		String strIv = "qdxjowin";
		String ss = Encrypt.desDecryptWithIv(jsonStr.substring(0,
				jsonStr.length() - 8), key, strIv);
		// 返回值
		List<JSONObject> jsonList = new ArrayList<JSONObject>();
		try {
			JSONArray jsonArray = null;
			// 解析josn数据
			jsonArray = (JSONArray) new JSONObject(ss).get("Table");
			// Each element is cast to JSONObject, so the Table array must hold objects, not
			// strings or numbers.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject o = (JSONObject) jsonArray.get(i);
				jsonList.add(o);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonList;
	}

	/**
	 * 捕获服务器返回的json字段，并解析 该段json包格式为：mydz
	 * 
	 * @param jsonStr
	 *            : 待解析字符串 return jsonList
	 * **/
	public static List<JSONObject> analyJsonMineWddd(String jsonStr) {
		// Equivalent to getJsonList with tableName "mydz"; each of these fixed-name methods
		// carries its own copy of the decrypt step, so a change to that step must be repeated in
		// every copy.
		if (jsonStr.length() < 8)
			return new ArrayList<JSONObject>();
		String key = jsonStr.substring(jsonStr.length() - 8, jsonStr.length());
		String strIv = "qdxjowin";
		String ss = Encrypt.desDecryptWithIv(jsonStr.substring(0,
				jsonStr.length() - 8), key, strIv);
		// 返回的数据
		List<JSONObject> jsonList = new ArrayList<JSONObject>();
		JSONArray jsonArray = null;
		try {
			JSONObject jsonObj = new JSONObject(ss);
			// Lookup is case-sensitive and exact, so the reply must use the key "mydz" in lower
			// case.
			jsonArray = (JSONArray) jsonObj.get("mydz");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject o = (JSONObject) jsonArray.get(i);
				jsonList.add(o);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonList;
	}

	/**
	 * 捕获服务器返回的json字段，并解析 该段json包格式为：ctorderdetail
	 * 
	 * @param jsonStr
	 *            : 待解析字符串 return jsonList
	 * **/
	public static List<JSONObject> analyJsonCtOrderDetail(String jsonStr) {
		// Reads the "ctorderdetail" array; an absent key and an undecryptable reply both end in an
		// empty list, so an empty result alone does not tell them apart.
		if (jsonStr.length() < 8)
			return new ArrayList<JSONObject>();
		String key = jsonStr.substring(jsonStr.length() - 8, jsonStr.length());
		String strIv = "qdxjowin";
		String ss = Encrypt.desDecryptWithIv(jsonStr.substring(0,
				jsonStr.length() - 8), key, strIv);
		List<JSONObject> jsonList = new ArrayList<JSONObject>();
		JSONArray jsonArray = null;
		try {
			JSONObject jsonObj = new JSONObject(ss);
			// This key differs from the "orderdetail" key that analyDzOrderDetial reads; the two
			// are not interchangeable.
			jsonArray = (JSONArray) jsonObj.get("ctorderdetail");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject o = (JSONObject) jsonArray.get(i);
				jsonList.add(o);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonList;
	}

	/**
	 * 捕获服务器返回的json字段，并解析 该段json包格式为：passengerdetail
	 * 
	 * @param jsonStr
	 *            : 待解析字符串 return jsonList
	 * **/
	public static List<JSONObject> analyJsonPassengerDetail(String jsonStr) {
		// Reads the "passengerdetail" array by the same decrypt, parse and copy path as
		// getJsonList.
		if (jsonStr.length() < 8)
			return new ArrayList<JSONObject>();
		String key = jsonStr.substring(jsonStr.length() - 8, jsonStr.length());
		String strIv = "qdxjowin";
		String ss = Encrypt.desDecryptWithIv(jsonStr.substring(0,
				jsonStr.length() - 8), key, strIv);
		List<JSONObject> jsonList = new ArrayList<JSONObject>();
		JSONArray jsonArray = null;
		try {
			JSONObject jsonObj = new JSONObject(ss);
			jsonArray = (JSONArray) jsonObj.get("passengerdetail");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject o = (JSONObject) jsonArray.get(i);
				jsonList.add(o);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonList;
	}

	/**
	 * 获取服务器返回的Json数据 订单详情
	 * */
	public static List<JSONObject> analyDzOrderDetial(String jsonStr) {
		// Reads "orderdetail", not the "ctorderdetail" key that analyJsonCtOrderDetail reads.
		if (jsonStr.length() < 8)
			return new ArrayList<JSONObject>();
		String key = jsonStr.substring(jsonStr.length() - 8, jsonStr.length());
		String strIv = "qdxjowin";

		String ss = Encrypt.desDecryptWithIv(jsonStr.substring(0,
				jsonStr.length() - 8), key, strIv);
		List<JSONObject> jsonList = new ArrayList<JSONObject>();

		JSONArray jsonArray = null;
		try {
			JSONObject jsonObj = new JSONObject(ss);
			jsonArray = (JSONArray) jsonObj.get("orderdetail");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject o = (JSONObject) jsonArray.get(i);
				jsonList.add(o);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonList;
	}

	/**
	 * 获取Order数据
	 * 
	 * @param jsonStr
	 *            : 待解析字符串 return jsonList
	 * **/
	public static List<JSONObject> getOrder(String jsonStr) {
		// The key "Jyxorder" must match exactly, including its capital J, because org.json lookups
		// are case-sensitive.
		if (jsonStr.length() < 8)
			return new ArrayList<JSONObject>();
		String key = jsonStr.substring(jsonStr.length() - 8, jsonStr.length());
		String strIv = "qdxjowin";

		String ss = Encrypt.desDecryptWithIv(jsonStr.substring(0,
				jsonStr.length() - 8), key, strIv);
		// 返回值
		List<JSONObject> jsonList = new ArrayList<JSONObject>();
		JSONArray jsonArray = null;
		try {
			JSONObject jsonObj = new JSONObject(ss);
			jsonArray = (JSONArray) jsonObj.get("Jyxorder");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject o = (JSONObject) jsonArray.get(i);
				jsonList.add(o);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonList;
	}

	/**
	 * 获取大客通线路的上车站点
	 * */
	public static List<JSONObject> getlinedetail_dkt(String jsonStr) {
		// Reads the same "startstations" array as getLineDetailYKTStart, but decrypts the raw
		// reply itself instead of taking an object that has already been parsed.
		if (jsonStr.length() < 8)
			return new ArrayList<JSONObject>();
		String key = jsonStr.substring(jsonStr.length() - 8, jsonStr.length());
		String strIv = "qdxjowin";

		String ss = Encrypt.desDecryptWithIv(jsonStr.substring(0,
				jsonStr.length() - 8), key, strIv);
		// 返回值
		List<JSONObject> jsonList = new ArrayList<JSONObject>();

		JSONArray jsonArray = null;
		try {
			JSONObject jsonObj = new JSONObject(ss);
			jsonArray = (JSONArray) jsonObj.get("startstations");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject o = (JSONObject) jsonArray.get(i);
				jsonList.add(o);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonList;
	}

	/**
	 * 获取优惠券的数据
	 * 
	 * @param jsonStr
	 *            : 待解析字符串 return jsonList
	 * **/
	public static List<JSONObject> getYouHuiQuan(String jsonStr) {
		// Reads the "Yhq" array; a reply without that key gives an empty list, not null.
		if (jsonStr.length() < 8)
			return new ArrayList<JSONObject>();
		String key = jsonStr.substring(jsonStr.length() - 8, jsonStr.length());
		String strIv = "qdxjowin";

		String ss = Encrypt.desDecryptWithIv(jsonStr.substring(0,
				jsonStr.length() - 8), key, strIv);
		// 返回值
		List<JSONObject> jsonList = new ArrayList<JSONObject>();
		JSONArray jsonArray = null;
		try {
			JSONObject jsonObj = new JSONObject(ss);
			jsonArray = (JSONArray) jsonObj.get("Yhq");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject o = (JSONObject) jsonArray.get(i);
				jsonList.add(o);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonList;
	}

	/**
	 * 获取优惠卡的数据
	 * 
	 * @param jsonStr
	 *            : 待解析字符串 return jsonList
	 * **/
	public static List<JSONObject> getYouHuiKa(String jsonStr) {
		// Differs from getYouHuiQuan only in the array key, "Yhk" instead of "Yhq".
		if (jsonStr.length() < 8)
			return new ArrayList<JSONObject>();
		String key = jsonStr.substring(jsonStr.length() - 8, jsonStr.length());
		String strIv = "qdxjowin";

		String ss = Encrypt.desDecryptWithIv(jsonStr.substring(0,
				jsonStr.length() - 8), key, strIv);
		// 返回值
		List<JSONObject> jsonList = new ArrayList<JSONObject>();
		JSONArray jsonArray = null;
		try {
			JSONObject jsonObj = new JSONObject(ss);
			jsonArray = (JSONArray) jsonObj.get("Yhk");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject o = (JSONObject) jsonArray.get(i);
				jsonList.add(o);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonList;
	}

	/**
	 * 获取插入记录的结果(Table)
	 * 
	 * @param jsonStr
	 *            : 待解析字符串 return resultCode
	 * **/
	public static String getInsertResult(String jsonStr) {
		// Reads "Table" as a single string, whereas analyJson reads the same key as an array; the
		// caller must choose the one that matches the shape of the reply.
		if (jsonStr.length() < 8)
			return "";
		String key = jsonStr.substring(jsonStr.length() - 8, jsonStr.length());
		String strIv = "qdxjowin";

		String ss = Encrypt.desDecryptWithIv(jsonStr.substring(0,
				jsonStr.length() - 8), key, strIv);
		// 返回值
		String resultCode = "";
		try {
			resultCode = new JSONObject(ss).getString("Table");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * 获取返回的状态码(Code)
	 * 
	 * @param jsonStr
	 *            : 待解析字符串 return resultCode
	 * **/
	public static String getCode(String jsonStr) {
		// Reads "Code"; as with the other string readers, a short reply, a failed decrypt and a
		// missing field all return "".
		if (jsonStr.length() < 8)
			return "";
		String key = jsonStr.substring(jsonStr.length() - 8, jsonStr.length());
		String strIv = "qdxjowin";

		String ss = Encrypt.desDecryptWithIv(jsonStr.substring(0,
				jsonStr.length() - 8), key, strIv);
		// 返回值
		String resultCode = "";
		try {
			resultCode = new JSONObject(ss).getString("Code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * 捕获服务器返回的json字段，并解析 该段json包格式为：returnvalue
	 * 
	 * @param jsonStr
	 *            : 待解析字符串 return resultCode
	 * **/
	public static String getReturnValue(String jsonStr) {
		// Reads the lower-case key "returnvalue" by the same path as getStringResult.
		if (jsonStr.length() < 8)
			return "";
		String key = jsonStr.substring(jsonStr.length() - 8, jsonStr.length());
		String strIv = "qdxjowin";

		String ss = Encrypt.desDecryptWithIv(jsonStr.substring(0,
				jsonStr.length() - 8), key, strIv);
		// 返回值
		String resultCode = "";
		try {
			resultCode = new JSONObject(ss).getString("returnvalue");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * 捕获服务器返回的json中的Msg字段
	 * 
	 * @param jsonStr
	 *            : 待解析字符串 return resultCode
	 * **/
	public static String getGjReturnValue(String jsonStr) {
		// The field read is "Msg", whatever the method name suggests.
		if (jsonStr.length() < 8)
			return "";
		String key = jsonStr.substring(jsonStr.length() - 8, jsonStr.length());
		String strIv = "qdxjowin";

		String ss = Encrypt.desDecryptWithIv(jsonStr.substring(0,
				jsonStr.length() - 8), key, strIv);
		// 返回值
		String resultCode = "";
		try {
			resultCode = new JSONObject(ss).getString("Msg");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultCode;
	}

	/**
	 * 获取以卡通的线路信息
	 * 
	 * @param jsonStr
	 *            : 待解析字符串 return jsonObject
	 * **/
	public static JSONObject getLineDetailYKT(String jsonStr) {
		// Unlike the list methods, short input and a parse failure both return null, so callers
		// must check the result before passing it to getLineDetailYKTStart, getLineDetailYKTEnd or
		// getLineDetailYKTTime.
		if (jsonStr.length() < 8)
			return null;
		String key = jsonStr.substring(jsonStr.length() - 8, jsonStr.length());
		String strIv = "qdxjowin";

		String ss = Encrypt.desDecryptWithIv(jsonStr.substring(0,
				jsonStr.length() - 8), key, strIv);

		JSONObject jsonObj = null;
		try {
			// The whole decrypted object is returned, so the three YKT helpers can each read their
			// own array without decrypting again.
			jsonObj = new JSONObject(ss);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * 获取以卡通的线路信息 始发上车站点
	 * 
	 * @param jsonStr
	 *            : 已解析的json对象 return jsonlist
	 * 
	 * **/
	public static List<JSONObject> getLineDetailYKTStart(JSONObject jsonStr) {
		// 返回值
		List<JSONObject> jsonList = new ArrayList<JSONObject>();
		JSONArray jsonArray = null;
		try {
			// The argument must be non-null; a missing "startstations" key yields an empty list.
			jsonArray = (JSONArray) jsonStr.get("startstations");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject o = (JSONObject) jsonArray.get(i);
				jsonList.add(o);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonList;

	}

	/**
	 * 获取以卡通的线路信息 终到下车站点
	 * 
	 * @param jsonStr
	 *            : 已解析的json对象 return jsonList
	 * **/
	public static List<JSONObject> getLineDetailYKTEnd(JSONObject jsonStr) {
		// 返回值
		List<JSONObject> jsonList = new ArrayList<JSONObject>();
		JSONArray jsonArray = null;
		try {
			// Same walk as getLineDetailYKTStart, over the "endstations" array of the same parsed
			// object.
			jsonArray = (JSONArray) jsonStr.get("endstations");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject o = (JSONObject) jsonArray.get(i);
				jsonList.add(o);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonList;

	}

	/**
	 * 获取以卡通的线路信息 发车时间
	 * 
	 * @param jsonStr
	 *            : 已解析的json对象 return jsonList
	 * **/
	public static List<JSONObject> getLineDetailYKTTime(JSONObject jsonStr) {
		// 返回值
		List<JSONObject> jsonList = new ArrayList<JSONObject>();
		JSONArray jsonArray = null;
		try {
			// Reads "deptime"; each element must itself be an object, or the cast fails.
			jsonArray = (JSONArray) jsonStr.get("deptime");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject o = (JSONObject) jsonArray.get(i);
				jsonList.add(o);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonList;

	}

	/**
	 * 获取订单的线路详情
	 * 
	 * @param jsonStr
	 *            : 待解析字符串 return jsonObject
	 * **/
	public static JSONObject getOrderLineDetail(String jsonStr) {
		// Same decrypt-and-parse as getLineDetailYKT, returning null on short input or bad JSON;
		// its result is the input for getOrderLineTime and getOrderLineMsg.
		if (jsonStr.length() < 8)
			return null;
		String key = jsonStr.substring(jsonStr.length() - 8, jsonStr.length());
		String strIv = "qdxjowin";

		String ss = Encrypt.desDecryptWithIv(jsonStr.substring(0,
				jsonStr.length() - 8), key, strIv);
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(ss);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObj;
	}

	/**
	 * 获取订单线路的发车时间表
	 * 
	 * @param jsonStr
	 *            : 已解析的json对象
	 * @param tableName
	 *            : 数组名 return jsonList
	 * **/
	public static List<JSONObject> getOrderLineTime(JSONObject jsonStr,
			String tableName) {
		// 返回值
		List<JSONObject> jsonList = new ArrayList<JSONObject>();
		JSONArray jsonArray = null;
		try {
			// The caller supplies the array name, which makes this the parsed-object counterpart
			// of getJsonList.
			jsonArray = (JSONArray) jsonStr.get(tableName);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject o = (JSONObject) jsonArray.get(i);
				jsonList.add(o);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonList;

	}

	/**
	 * 获取订单线路的发车信息
	 * 
	 * @param jsonStr
	 *            : 已解析的json对象 return jsonList
	 * **/
	public static List<JSONObject> getOrderLineMsg(JSONObject jsonStr) {
		// 返回值
		List<JSONObject> jsonList = new ArrayList<JSONObject>();
		JSONArray jsonArray = null;
		try {
			// Reads the fixed "lineinformation" array from the object returned by
			// getOrderLineDetail.
			jsonArray = (JSONArray) jsonStr.get("lineinformation");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject o = (JSONObject) jsonArray.get(i);
				jsonList.add(o);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonList;

	}

	/**
	 * 获取线路的站点信息(station)
	 * 
	 * @param jsonStr
	 *            : 已解析的json对象 return jsonlist
	 * 
	 * **/
	public static List<JSONObject> getSchoolLineDetailYKTStart(JSONObject jsonStr) {
		// 返回值
		List<JSONObject> jsonList = new ArrayList<JSONObject>();
		JSONArray jsonArray = null;
		try {
			// Reads "station", a different key from the "startstations" that getLineDetailYKTStart
			// reads.
			jsonArray = (JSONArray) jsonStr.get("station");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject o = (JSONObject) jsonArray.get(i);
				jsonList.add(o);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonList;

	}
}
