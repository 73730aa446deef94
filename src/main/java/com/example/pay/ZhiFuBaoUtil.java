/*
 * Builds the order string handed to the payment client by appending key="value" pairs in a fixed
 * order, with payment type and charset constant. Arguments go in unescaped and unchanged.
 */
package com.example.pay;

/**
 * 支付宝订单信息：按支付宝客户端的格式拼出交给 PayTask 的订单串
 */
public class ZhiFuBaoUtil {
	/**
	 * @param subject 商品名称
	 * @param body 商品详情
	 * @param price 金额（元）
	 * @param outTradeNo 商户订单号
	 * @param itBPay 未付款交易的超时时间
	 */
	public String getOrderInfo(String subject, String body, String price, String outTradeNo, String itBPay) {
		// out_trade_no 后须紧跟 subject：支付结果里按这两个字段的位置截取订单号
		String orderInfo = "service=\"mobile.securitypay.pay\"";
		// Each value is wrapped in double quotes, for example out_trade_no="N1"&subject="A".
		orderInfo += "&out_trade_no=\"" + outTradeNo + "\"";
		orderInfo += "&subject=\"" + subject + "\"";
		orderInfo += "&body=\"" + body + "\"";
		orderInfo += "&total_fee=\"" + price + "\"";
		orderInfo += "&payment_type=\"1\"";
		orderInfo += "&_input_charset=\"utf-8\"";
		orderInfo += "&it_b_pay=\"" + itBPay + "\"";
		return orderInfo;
	}
}
