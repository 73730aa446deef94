/* Stand-in for the SwiftPass SDK's RequestMsg (billing): the payment request, which no WeChat reads here. */
package com.switfpass.pay.bean;

public class RequestMsg {
	public void setTokenId(String tokenId) {
	}

	public void setTradeType(String tradeType) {
	}

	public void setAppId(String appId) {
	}
}
