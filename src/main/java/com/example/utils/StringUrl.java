/*
 * Central table of web-service addresses: four base strings, one per service port, are joined with
 * a path segment to form every endpoint the app calls. All fields are public, static and
 * non-final, and each derived field is computed once during class initialization, in declaration
 * order, from the base value at that moment. Reassigning a base at runtime afterwards changes only
 * that base; endpoints already built keep the old host and port.
 */
package com.example.utils;

public class StringUrl {
	
	/**
	 * All four bases share one host and the /api/ path and differ only in port, so moving the app
	 * to another server means editing each base and also the two standalone literals at the end.
	 */
	public static String URL = "http://api.transit.example:300/api/";				//通用接口  ip:端口
	public static String DZURL = "http://api.transit.example:299/api/";				//定制公交接口  ip:端口  299
	public static String DzXCUrl = "http://api.transit.example:298/api/";				//校车接口  ip:端口     298
	public static String Cjyz = "http://api.transit.example:297/api/";		//撤级域者    ip：端口	297

	/**
	 * Each endpoint is a base plus a segment: URL plus "Cityfocus/" gives the general base
	 * followed directly by Cityfocus/, because the base already ends in a slash. GetAppVersion has
	 * no trailing slash, but APPVersion below keeps one, so the two strings differ.
	 */
	public static String GetAppVersion = URL + "APPVersion";
	public static String Cityfocus = URL + "Cityfocus/";//城市焦点
	public static String Joinupcity = URL + "Joinupcity/"; //加入撤级
	public static String Endstation = URL + "Endstation/"; //撤级出行方式
	public static String Advertisement = URL + "Advertisement/";//广告
	public static String News = URL+"News/"; // 资讯
	public static String APPVersion = URL+"APPVersion/";//版本更新
	public static String Splashscreen = URL+"Splashscreen/";//获取启动页图片
	public static String Preselldays = URL+"Preselldays/";
	/**
	 * Endpoints built on DZURL go to the custom-bus port. The xc-prefixed fields further down
	 * reuse several of the same segments on DzXCUrl, so one segment name can reach two different
	 * ports.
	 */
	public static String linelist_ykt_nosite = DZURL + "linelist_ykt_nosite/";	//约客通无站线路
	public static String linelist_dkt_nosite = DZURL + "linelist_dkt_nosite/";  //独客通无站线路
	public static String DataSearchLocal = URL+"DataSearchLocal/";//--撤级 --搜地点

	public static String linedetail_ykt = DZURL + "linedetail_ykt/";		//约客通线路详情  DZURL
	public static String linedetail_dkt = DZURL + "linedetail_dkt/";  //独客通详情
	public static String orderlinelist = DZURL + "orderlinelist/";		//订单列表	DZURL
	public static String order_insert = DZURL + "order_insert/";		//创建订单 DZURL
	public static String xclinedetail_dkt = DzXCUrl + "linedetail_dkt/";		//独客通线路详情 定制校车
	/**
	 * Although it sits among the school-bus entries, this endpoint is built on the general URL
	 * base.
	 */
	public static String DataSearchLocalXC = URL + "DataSearchLocalXC/";		//地点查询  定制校车
	public static String xclinelist_ykt_nosite = DzXCUrl + "linelist_ykt_nosite/";//校车接口  定制校车无站路线
	public static String xclinelist_dkt_nosite = DzXCUrl + "linelist_dkt_nosite/";
	public static String xclinedetail_ykt = DzXCUrl + "linedetail_ykt/";		//约客通线路详情 定制校车
	public static String xcorder_insert = DzXCUrl + "order_insert/";		//创建订单 定制校车
	public static String LongDistanceScheduling = URL+"LongDistanceScheduling/"; //长线 查询车次
	public static String UserLoginController = URL+"UserLogin/";			//用户登录
	public static String UserInsertController = URL+"UserInsert/";			//用户注册
	public static String Passengers = URL+"Passengers/";			//乘车人选择与新增
	public static String Insurancestrategy = URL+"Insurancestrategy/";		//保险信息查询
	public static String Discounts = URL+"DiscountsJoin/";		//获取优惠券列表
	public static String userdemand_insert = DZURL+"userdemand_insert/";  //定制公交发起修改订单

	public static String HelpCenter = URL+"HelpCenter/"; //帮助中心
	public static String Schoollist = DzXCUrl+"schoollist/";  //取学校列表
	public static String UserEdit = URL+"UserEdit/";	//修改用户信息
	public static String line_dkt_join = DZURL+"line_dkt_join/";//独客通加盟  DZURL
	/**
	 * TicketOrderBuy, refundIsValid and refund all hold the same string, URL plus Orders/, so the
	 * fields by themselves do not tell these calls apart.
	 */
	public static String TicketOrderBuy=URL+"Orders/";//车票购买接口
	public static String DzxcOrderCancel = DzXCUrl + "order_cancel/";	// 订单取消 
	public static String DzgjOrderCancel = DZURL + "order_cancel/";	// 订单取消
	public static String OrderDzgjDetial = DZURL + "order_detail/";	// 订单详情
	public static String OrderDzxcDetial = DzXCUrl + "order_detail/";	// 订单详情
	public static String xc_line_dkt_join = DzXCUrl+"line_dkt_join/";//独客通加盟 DzXCUrl
	public static String xc_userdemand_insert = DzXCUrl+"userdemand_insert/";//学生用户加盟
	public static String xc_get_studentdetail = DzXCUrl+"studentdetail/";//获取学生信息
	public static String xc_studentdetailupdate = DzXCUrl+"studentdetailupdate/";//修改学生用户
	public static String mine_dz_bus_wddd = DZURL + "mydz/";//定制公交--我的定制订单

	public static String mine_dz_xc_wddd = DzXCUrl + "mydz/";//定制校车--我的定制订单
	public static String getTn = URL+"GetTN/";
	public static String paySend = URL+"PaySend/";//订单支付以后发送邮件短信
	public static String refundIsValid = URL+"Orders/";
	public static String refund = URL+"Orders/";
	public static String discountUserCenter = URL+"DiscountUserCenter/";
	public static String gkxs = URL + "Gkxs/";
	public static String verifyCode = URL+"VerifyCode/";
	public static String userPwdForgetEdit = URL+"UserPwdForgetEdit/";
	public static String UserLoginToken = URL+"UserLoginToken/"; // 获取Token
 	/**
 	 * The Cjyz-prefixed entries, down to the order endpoints, all derive from the Cjyz base, so
 	 * editing that one literal moves the whole group.
 	 */
 	public static String CjyzStartCity = Cjyz + "startcity/";	//	出发地
 	public static String CjyzEndCity = Cjyz + "endcity/";	//	目的地

 	public static String CjyzRqfw = Cjyz + "ccjh_rqxl/";	//	当前日期可订范围
 	public static String CjyzBaoPinCarType = Cjyz + "ccjh_select_pj/";	//	包拼车型
 	public static String CjyzPinCarTime = Cjyz + "ccjh_select/";	//	包拼线路  时间
 	public static String CjyzPinCarLineSite = Cjyz + "linesite_select/";	//	包拼线路-上下车地点
 	public static String CjyzPinCarLineSiteTime = Cjyz + "linesite_select_sj/";	//	包拼线路-上下车点时间选项
 	public static String CjyzPinCarOrder = Cjyz + "order_kc_insert/";	//	包拼线路-生成订单

 	public static String CjyzOrderDetail = Cjyz + "order_detail/";	//	包拼线路-订单详情
 	public static String CjyzOrderCancel = Cjyz + "order_kc_cancel/";	//	包拼线路-订单取消
 	public static String CjyzZhengCheOrder = Cjyz + "order_kc_insert_all/";	//	整车预约-生成订单
	//公用API
	public static String GetWFTToken = "http://api.transit.example:802/api/GetWFTToken/";
	/**
	 * Like GetWFTToken above it, this is a complete literal with its own port and is not affected
	 * by any base field.
	 */
	public static String WXPrepay = "http://api.transit.example:801/api/WXPrepay/";
}
