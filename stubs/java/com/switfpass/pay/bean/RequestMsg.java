/* Stand-in for the SwiftPass SDK's RequestMsg (billing): the payment request's token, type and app. */
package com.switfpass.pay.bean;

public class RequestMsg {
	private String tokenId, tradeType, appId;

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTradeType(String tradeType) {
		this.tradeType = tradeType;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
}
