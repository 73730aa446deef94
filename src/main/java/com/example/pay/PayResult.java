/*
 * Parses the raw payment result string in the constructor, splitting on ";" and reading each
 * "key={value}" part. Only resultStatus and result are kept; other keys such as memo are ignored.
 * Either value stays "" when it is missing or the input is null.
 */
package com.example.pay;

/**
 * 支付宝支付结果：解析 resultStatus={..};memo={..};result={..} 中的状态与结果
 */
public class PayResult {
	private String resultStatus = "";
	private String result = "";

	public PayResult(String rawResult) {
		if (rawResult == null)
			return;
		for (String part : rawResult.split(";")) {
			// The value runs from just after "={" to the last "}" in the part, so braces inside
			// the value survive; "result={x=1}" gives open 6, close 11 and the value "x=1".
			int open = part.indexOf("={");
			int close = part.lastIndexOf("}");
			// A part without "={" or without a closing brace after it is skipped.
			if (open < 0 || close < open)
				continue;
			String value = part.substring(open + 2, close);
			String key = part.substring(0, open);
			if (key.equals("resultStatus"))
				resultStatus = value;
			else if (key.equals("result"))
				result = value;
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
