/*
 * Runs the payment screen for an order and hands the user off to one of three payment SDKs. The
 * launching intent's "icon" extra picks which order extras init() reads and which summary is
 * shown. A tap on a channel calls sendPayMessage(), which registers the payment with the backend.
 * Only when the backend's "Table" value is "0" does it start Alipay (zfbPay), UnionPay
 * (yinLianPay, then run) or the PayPlugin WeChat flow (weiXinWftPay). SDK results come back
 * through the two Handlers or through onActivityResult, which show the outcome or open
 * PayResultActivity.
 */
package com.example.newjowinway;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.example.pay.PayResult;
import com.example.pay.ZhiFuBaoUtil;
import com.example.utils.AnalyJson;
import com.example.utils.StringUrl;
import com.example.utils.ToastUtil;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;
import com.switfpass.pay.utils.MD5;
import com.switfpass.pay.utils.SignUtils;
import com.unionpay.UPPayAssistEx;

import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * Silences the lint warning raised because both Handlers are anonymous inner classes holding a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class PayActivity extends FinalActivity implements View.OnClickListener,Runnable {
	
	@ViewInject(id=R.id.head_back) private TextView back;
	@ViewInject(id=R.id.pay_zhi_fb) private LinearLayout pay_zhi_fb;
	@ViewInject(id=R.id.pay_yin_lian) private LinearLayout pay_yin_lian;
	@ViewInject(id=R.id.pay_wei_xin) private LinearLayout	pay_wei_xin;
	@ViewInject(id=R.id.pay_order_dis) private LinearLayout pay_order_dis;
	@ViewInject(id=R.id.order_pay_ticket_start) private TextView order_pay_ticket_start;
	@ViewInject(id=R.id.order_pay_ticket_end) private TextView order_pay_ticket_end;
	@ViewInject(id=R.id.order_pay_ticket_price) private TextView order_pay_ticket_price;
	@ViewInject(id=R.id.order_detial) private TextView order_detial;
	
	
	/**
	 * Backend endpoint that run() queries to obtain the UnionPay transaction number (tn).
	 */
	private static final String TN_URL_01 = StringUrl.getTn;
	/**
	 * Passed unchanged as the mode argument of UPPayAssistEx.startPay.
	 */
	private final String mMode = "00";
	
	/**
	 * icon is one of "ticket", "dz", "dzxc" or "cjyz" and selects the branch in init(), zfbPay()
	 * and weiXinWftPay(); ticketPrice is the amount in yuan as a decimal string.
	 */
	private String 	icon, 		//不同头标题
					paytype,	//可使用的支付方式
					orderID,	//订单编号
					ticketPrice; //订单价格
	
	// ticket 参数
	private String	ticketStart, 
					ticketEnd,
					ticketTime,
					ticketCount; //票数
	
	//dz
	private String dzPlace,		//定制地点
				   dzDays;		//定制天数
	
	//cjkc
	private String cjkcStart,
				   cjkcEnd;
	private int cjkcAmount; //乘客人数
	
	/**
	 * Holds the "Table" field of the sendPayMessage response; only "0" lets a payment channel
	 * start.
	 */
	private String returnVlaue; //提交支付信息后的返回值
	
	/**
	 * Receives the tn string produced in run() and either reports a network error or launches the
	 * UnionPay plugin with it.
	 */
	private Handler  yinLianHandler = new Handler() {  
		public void handleMessage(android.os.Message msg) {
			// A null or zero-length tn means the backend gave nothing usable, so only an error
			// dialog is shown and no payment starts.
			if(msg.obj == null ||  ((String) msg.obj).length() == 0){
				AlertDialog.Builder  builder = new AlertDialog.Builder(PayActivity.this);
				builder.setTitle("错误提示");
				builder.setMessage("网络连接失败,请重试!");
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}else {
				String tn = (String) msg.obj;  
				Log.i("www","tn:" + tn + "tnsize:" + tn.length());
				// The tn is trimmed because the backend value may carry surrounding whitespace
				// that the plugin would otherwise receive.
				UPPayAssistEx.startPay(PayActivity.this, null, null, tn.trim(), mMode);  
			}
		};
	};

	
	/**
	 * what-code that payRunnable in zfbPay() puts on the Alipay result message for mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;

	private static final int SDK_CHECK_FLAG = 2;

	/**
	 * Built while the activity is constructed on the main thread, so its toasts, startActivity and
	 * finish run on the UI thread even though the Alipay call posts from a worker thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = null;
				payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					if (resultInfo.contains("out_trade_no")) {
						// The offsets skip the 12-character key plus two more characters and stop
						// two characters before "subject"; for ...out_trade_no="A1"&subject=...
						// this yields A1.
						int tradeNoStart = resultInfo.indexOf("out_trade_no") + 14;
						int tradeNoEnd = resultInfo.indexOf("subject") - 2;
						String out_trade_no = resultInfo.substring(tradeNoStart, tradeNoEnd);
						ToastUtil.show(PayActivity.this, "支付成功");
						Intent intent = new Intent(PayActivity.this,PayResultActivity.class);
						intent.putExtra("result", "success");
						intent.putExtra("orderid", out_trade_no);
						startActivity(intent);
						finish();
					}else {
						// With no order number in the result the user gets no feedback and the
						// activity stays open.
						System.out.println("ddd");
					}
					 
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						ToastUtil.show(PayActivity.this, "支付结果确认中");

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						ToastUtil.show(PayActivity.this, "支付失败");

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				ToastUtil.show(PayActivity.this,"检查结果为：" + msg.obj);
				break;
			}
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView; Android throws if a window feature is requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.pay);
		init();
	}
	
	/**
	 * Precondition: the intent must carry "icon", and the extras that its branch trims, or a
	 * NullPointerException follows; an unknown icon leaves every order field null.
	 */
	private void init(){
		icon = super.getIntent().getStringExtra("icon");
		
			if(icon.equals("ticket")){
				orderID = super.getIntent().getStringExtra("orderID");
				ticketPrice = super.getIntent().getStringExtra("price");
				ticketStart = super.getIntent().getStringExtra("start").trim();
				ticketEnd = super.getIntent().getStringExtra("end").trim();
				ticketTime = super.getIntent().getStringExtra("ticketTime").trim();
				ticketCount = super.getIntent().getStringExtra("ticketCount").trim();
				// The labels use the untrimmed extras, and the displayed total comes from "zje"
				// while ticketPrice, which is what gets charged, comes from "price".
				order_pay_ticket_start.setText(super.getIntent().getStringExtra("start"));
				order_pay_ticket_end.setText(super.getIntent().getStringExtra("end"));
				order_pay_ticket_price.setText(super.getIntent().getStringExtra("zje"));
			}else if(icon.equals("dz")){
				pay_order_dis.setVisibility(View.GONE);
				order_detial.setVisibility(View.VISIBLE);
				orderID = super.getIntent().getStringExtra("orderID");
				dzPlace = super.getIntent().getStringExtra("dzPlace").trim();
				dzDays = super.getIntent().getStringExtra("dzDays").trim();
				ticketPrice = super.getIntent().getStringExtra("price");
				order_detial.setText("预定从"+ dzPlace +  "共计： " + dzDays + 
						"天，费用共计：" +  ticketPrice + "元。" );
			}else if(icon.equals("dzxc")){
				pay_order_dis.setVisibility(View.GONE);
				order_detial.setVisibility(View.VISIBLE);
				orderID = super.getIntent().getStringExtra("orderID");
				ticketPrice = super.getIntent().getStringExtra("price").trim();
				String detail = super.getIntent().getStringExtra("detail");
				order_detial.setText( "预定" + detail + "定制校车，费用共计：" + ticketPrice + "元。" );
			}else if(icon.equals("cjyz")){
				pay_order_dis.setVisibility(View.GONE);
				order_detial.setVisibility(View.VISIBLE);
				orderID = super.getIntent().getStringExtra("orderID");
				ticketPrice = super.getIntent().getStringExtra("zje");
				cjkcStart = super.getIntent().getStringExtra("start");
				cjkcEnd = super.getIntent().getStringExtra("end");
				// Falls back to 0 passengers when the extra is absent.
				cjkcAmount = super.getIntent().getIntExtra("amount",0);
				order_detial.setText("购买从" + cjkcStart + " 至 " + cjkcEnd + "共" + cjkcAmount + "张票，共计：" + ticketPrice + "元。");
			}
		
		// Listeners are registered whatever the icon, so a tap with an unknown icon sends a null
		// orderID and ticketPrice.
		pay_zhi_fb.setOnClickListener(this);
		pay_yin_lian.setOnClickListener(this);
		pay_wei_xin.setOnClickListener(this);
		back.setOnClickListener(this);
	}

	private void initPayType(String payType){
		String[] payTypeArry = payType.split("|");
		for(int i = 0 ; i< payTypeArry.length ; i++){
			if(payTypeArry[i].equals("A")){
				pay_zhi_fb.setVisibility(View.VISIBLE);
			}else if(payTypeArry[i].equals("W")){
				pay_wei_xin.setVisibility(View.VISIBLE);
			}else if(payTypeArry[i].equals("Y")){
				pay_yin_lian.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void onClick(View v) {
		// Maps each channel row to the code sendPayMessage expects: 1 Alipay, 2 UnionPay, 3
		// WeChat.
		switch (v.getId()) {
		case R.id.head_back:
			this.finish();
			break;
		case R.id.pay_zhi_fb:
			sendPayMessage(1);
			break;
		case R.id.pay_yin_lian:
			sendPayMessage(2);
			break;
		case R.id.pay_wei_xin:
			sendPayMessage(3);
			break;
		default:
			break;
		
	}

}
	
	//通过 PayPlugin 发起微信支付
	private void weiXinWftPay(){
		// The subject becomes the order body sent to the token endpoint; an unknown icon leaves it
		// empty.
		String subject = "";
		if(icon.equals("ticket")){
			subject = "[交运行]长途售票";
		}else if(icon.equals("dzxc")){
			subject = "[交运行]定制校车";
		}else if(icon.equals("dz")){
			subject = "[交运行]定制服务";
		}else if(icon.equals("cjyz")){
			subject = "[交运行]约租车";
		}
		// Converts yuan to whole fen, e.g. "12.5" gives 1250.0 and then 1250; rounding absorbs
		// float error such as 0.29*100 = 28.999998 becoming 29. A null or non-numeric price throws
		// NumberFormatException.
		float p = Float.parseFloat(ticketPrice) * 100;
		int pp = Math.round(p);
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("timestamp", "123");
		params.put("secretkey", "123");
		params.put("orderid", orderID);
		params.put("pricetotal", String.valueOf(pp));
		params.put("body", subject);
		  // On failure only a log line is written and the user sees nothing.
		  fh.get(StringUrl.GetWFTToken + "?" + params.toString(), new AjaxCallBack<Object>(){
		   @Override
		   public void onFailure(Throwable t, int errorNo, String strMsg) {
		    Log.i("www",errorNo+strMsg);
		   }
		   @Override
		   public void onSuccess(Object t) {
			   // The token_id from the backend JSON is the only order-specific value passed to
			   // PayPlugin; the plugin takes over the payment UI from here.
			   String tokenid = AnalyJson.getStringResult(t.toString(), "token_id");
			   RequestMsg msg = new RequestMsg();
			   msg.setTokenId(tokenid);
			   msg.setTradeType(MainApplication.WX_APP_TYPE);
			   msg.setAppId("WX_APP_ID_PLACEHOLDER");
			   PayPlugin.unifiedAppPay(PayActivity.this, msg);
		   }
		  });
	}
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	
	 // 创建签名
	 public String createSign(String signKey, Map<String, String> params) {
			 // Builds the parameter string with SignUtils, appends "&key=" plus signKey, and
			 // returns the upper-case MD5 of the whole string. The capacity is only an initial
			 // guess and the builder grows as needed.
			 StringBuilder buf = new StringBuilder((params.size() +1) * 10);
			 SignUtils.buildPayParams(buf,params,false);
			 // The key is appended last, after all parameters, so the signed text differs from the
			 // plain parameter string only by this suffix.
			 buf.append("&key=").append(signKey);
			 String preStr = buf.toString();
			 String sign = "";
			 try {
			 sign = MD5.md5s(preStr).toUpperCase();
			 } catch(Exception e){
			 sign = MD5.md5s(preStr).toUpperCase();
			 }
			 return sign;
			 }
	 /**
	  * <p>Description: 调用支付</p>
	  *
	  */
	@SuppressWarnings("unused")
	private void weiXinPay(){
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("timestamp", "123");
		params.put("secretkey", "123");
		params.put("orderid", "test20160606");
		params.put("pricetotal", "1");
		params.put("body", "交运行");
		Log.i("www",StringUrl.WXPrepay + "?" + params.toString());
		  fh.get(StringUrl.WXPrepay + "?" + params.toString(), new AjaxCallBack<Object>(){
		   @Override
		   public void onFailure(Throwable t, int errorNo, String strMsg) {
		    Log.i("www",errorNo+strMsg);
		   }
		   @Override
		   public void onSuccess(Object t) {
		   }
		  });
	}
	//提交支付信息到后台，返回成功后调起对应的支付方式
	private void sendPayMessage(final int icon){
		// The int parameter icon shadows the String field icon, so inside this method icon is the
		// channel code 1–3. Any other code sends no paymenttype.
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("timestamp", "123");
		params.put("secretkey", "123");
		
		params.put("outtradeno", orderID);
		if(icon==1){
			params.put("paymenttype", "支付宝客户端");
		}else if(icon==2){
			params.put("paymenttype", "银联手机");
		}else if(icon==3){
			params.put("paymenttype", "微信手机");
		}

		params.put("sellerid", "123");
		params.put("itbpay", "123");
		params.put("price", "123");
		params.put("quantity", "123");
		// totalfee is sent in yuan exactly as received, unlike pricetotal in run() and
		// weiXinWftPay(), which is in fen.
		params.put("totalfee", ticketPrice);

		params.put("paymethod", "123");
		params.put("ip", "123");
		params.put("antiphisingkey", "123");
		params.put("subject", "123");
		params.put("showurl", "123");
		params.put("body", "123");
		  fh.get(StringUrl.paySend + "?" + params.toString(), new AjaxCallBack<Object>(){
		   @Override
		   public void onFailure(Throwable t, int errorNo, String strMsg) {
		    Log.i("www",errorNo+strMsg);
		   }
		   @Override
			public void onStart() {
				super.onStart();
			}

		@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// The callback is the only path to a payment start, so a failed or non-"0"
				// registration never reaches an SDK.
				returnVlaue = AnalyJson.getStringResult(t.toString(), "Table");
				// A "0" with a channel outside 1–3 also falls through to the error toast.
				if(returnVlaue.equals("0") && icon ==1){  //支付宝支付
					zfbPay();
				}else if(returnVlaue.equals("0") && icon ==2){ //银联支付
					yinLianPay();
				}else if(returnVlaue.equals("0") && icon ==3){
					weiXinWftPay();
				}else {
					ToastUtil.show(
							getApplicationContext(), "非法的支付参数");
				}
			}
		  });
	}
	
	//银联支付
	private void yinLianPay(){
		// run() builds and sends the tn request, and its result reaches yinLianHandler.
		new Thread(this).start();
	}
	//前端支付宝支付
	private void zfbPay(){
		ZhiFuBaoUtil zfb = new ZhiFuBaoUtil();
		String subject = "";
		String it_b_pay = "";
		// Each order type gets its own subject and payment timeout ("15m" for tickets, "30m"
		// otherwise); an unknown icon leaves both empty.
		if(icon.equals("ticket")){
			subject = "[交运行]" + ticketStart + "至" + ticketEnd + 
					ticketTime + " " + ticketCount + "张";
			it_b_pay = "15m";
		}else if(icon.equals("dzxc")){
			subject = "[交运行]定制校车";
			it_b_pay = "30m";
		}else if(icon.equals("dz")){
			subject = "[交运行]" + dzPlace + " " + dzDays + "天";
			it_b_pay = "30m";
		}else if(icon.equals("cjyz")){
			subject = "[交运行]" + cjkcStart + "至" + cjkcEnd + "乘客" + cjkcAmount + "人";
			it_b_pay = "30m";
		}
		// The price is passed in yuan unchanged, unlike the fen amounts sent for UnionPay and
		// WeChat.
		final String payInfo = zfb.getOrderInfo(subject, "示例集团（示例）示例商城", ticketPrice,orderID, it_b_pay);
		
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(PayActivity.this);
				String result = alipay.pay(payInfo,true);
				Message msg = new Message();
				// The result string goes to mHandler tagged SDK_PAY_FLAG so it is parsed and acted
				// on there.
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result intent, for example when the launched screen returns without data, is
		// ignored with no message.
		if (data == null) {
			return;
		}
		// An unrecognised pay_result leaves msg empty, so the failure branch shows a dialog with a
		// blank message.
		String str = data.getExtras().getString("pay_result");
		String msg = "";
		if (str.equalsIgnoreCase("success")) {
			msg = "支付成功！";
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}
		// On success the dialog's button opens PayResultActivity without the "result" and
		// "orderid" extras that the Alipay path supplies.
		if(msg.contains("支付成功")){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg); 
			
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(PayActivity.this,PayResultActivity.class);
						startActivity(intent);
						finish();
						dialog.dismiss();
					}
			});
			builder.create().show();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("支付结果通知");
			builder.setMessage(msg); 
			builder.setInverseBackgroundForced(true);
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		}
}
	@Override
	public void run() {
		// Runs on the thread started by yinLianPay() and asks the backend for a tn for this order,
		// with the amount converted to fen as in weiXinWftPay().
		FinalHttp fh = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("meraccount", "123");
		params.put("method", "123");
		params.put("v", "123");
		params.put("refid", "123");
		params.put("timestamp", "123");
		params.put("secretkey", "123");
		float p = Float.parseFloat(ticketPrice) * 100;
		params.put("pricetotal", String.valueOf(Math.round(p)));
		params.put("orderid", orderID);
		Log.i("www",TN_URL_01 + "?" + params.toString());
		  fh.get(TN_URL_01 + "?" + params.toString(), new AjaxCallBack<Object>(){
		   @Override
		   public void onFailure(Throwable t, int errorNo, String strMsg) {
		    Log.i("www",errorNo+strMsg);
		   }
		   @Override
			public void onStart() {
				super.onStart();
			}

		@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				//解析得到银联交易流水号 tn，交给 yinLianHandler 调起银联支付
				final String tn = AnalyJson.getInsertResult( t.toString());
				// The tn goes through yinLianHandler so the error dialog or plugin launch happens
				// on the UI thread; a null or empty tn shows the network error dialog.
				Message msg = yinLianHandler.obtainMessage();
				msg.obj = tn ;
				yinLianHandler.sendMessage(msg);
			}
		  });
		
	}
}
