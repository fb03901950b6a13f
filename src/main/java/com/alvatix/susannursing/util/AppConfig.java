/*
 * Holds shared constants: the API and web page addresses, an image path, int result codes, and
 * string codes for three order types ("-1", "2" and "1") with the statuses of each. The same
 * status string names a different stage in each order type, so a status is only meaningful
 * together with its order type. Most fields are static final; the web page addresses are static
 * but not final.
 */
package com.alvatix.susannursing.util;

public class AppConfig {

	/**
	 * Base address of the nurse API; the web pages below use a separate webinterface endpoint on
	 * the same host.
	 */
	public static final String URL = "https://www.care-api.example/api/nurseinterface.aspx";
	public static final String USER_ID = "userid";

	public static final String IMAGEPATH = "/SusanNursing/images/";

	/**
	 * SUCCESS is 0 and the four other codes are distinct non-zero ints, so success and each
	 * failure kind can be told apart by equality alone.
	 */
	public static final int NO_MUST = 1638;
	public static final int ERROR_JSON = 1911;
	public static final int SUCCESS = 0;
	public static final int NO_SERVICE = 2184;
	public static final int NO_NETWORK = 2457;

	//检测单订单状态
	public static final String ORDER_TYPE_JCD = "-1";
	/**
	 * Statuses for this order type rise by one per stage, from "0" to "8".
	 */
	public static final String ORDER_TYPE_JCD_ORDERSTATUS_NOT_GRAB = "0";//新订单
	public static final String ORDER_TYPE_JCD_ORDERSTATUS_IS_GRAB = "1";//已抢单
	public static final String ORDER_TYPE_JCD_ORDERSTATUS_VISIT = "2";//已上门服务
	public static final String ORDER_TYPE_JCD_ORDERSTATUS_CHARGE = "3";//已收费(服务完成)
	public static final String ORDER_TYPE_JCD_ORDERSTATUS_CHECKED = "4";
	public static final String ORDER_TYPE_JCD_ORDERSTATUS_SUBMIT_TIME = "5";
	public static final String ORDER_TYPE_JCD_ORDERSTATUS_UPLOAD = "6";//提交报告单
	public static final String ORDER_TYPE_JCD_ORDERSTATUS_PAY = "7";//已付款
	public static final String ORDER_TYPE_JCD_ORDERSTATUS_CONFTIM = "8";//已确认

	//护理单订单状态
	public static final String ORDER_TYPE_HLD = "2";
	/**
	 * Same "0" to "8" range as the statuses above, but most values name different stages; for
	 * example "2" is GET_EQUIPMENT here and VISIT above.
	 */
	public static final String ORDER_TYPE_HLD_ORDERSTATUS_NOT_GRAB = "0";
	public static final String ORDER_TYPE_HLD_ORDERSTATUS_IS_GREB = "1";
	public static final String ORDER_TYPE_HLD_ORDERSTATUS_GET_EQUIPMENT = "2";//待护士取设备
	public static final String ORDER_TYPE_HLD_ORDERSTATUS_VISIT = "3";//已到医院病房
	public static final String ORDER_TYPE_HLD_ORDERSTATUS_BEING_CURE = "4";
	public static final String ORDER_TYPE_HLD_ORDERSTATUS_AGREEPLACE = "5";
	public static final String ORDER_TYPE_HLD_ORDERSTATUS_CHARGE = "6";
	public static final String ORDER_TYPE_HLD_ORDERSTATUS_PAY = "7";
	public static final String ORDER_TYPE_HLD_ORDERSTATUS_CONFIRM = "8";

	//陪诊单状态
	public static final String ORDER_TYPE_HYD = "1";
	/**
	 * This type runs from "0" to "9", one stage more than the other two, so its PAY and CONFIRM
	 * are "8" and "9" rather than "7" and "8".
	 */
	public static final String ORDER_TYPE_HYD_ORDERSTATUS_NOT_GRAB = "0";//0待接单 （已支付）
	public static final String ORDER_TYPE_HYD_ORDERSTATUS_IS_GRAB = "1";//1已接单 第一次抢单
	public static final String ORDER_TYPE_HYD_ORDERSTATUS_GET_EQUIPMENT = "2";//2取样回访  待护士取设备
	public static final String ORDER_TYPE_HYD_ORDERSTATUS_GET_VISIT = "3";
	public static final String ORDER_TYPE_HYD_ORDERSTATUS_CHARGE = "4";
	public static final String ORDER_TYPE_HYD_ORDERSTATUS_GET_SAMPLE = "5";//5提交陪人时间（已取样）
	public static final String ORDER_TYPE_HYD_ORDERSTATUS_SUBMIT_TIME = "6";
	public static final String ORDER_TYPE_HYD_ORDERSTATUS_SUBMIT_UPLOAD = "7";//上传检验单 提交就医单
	public static final String ORDER_TYPE_HYD_ORDERSTATUS_PAY = "8";//检验完成待付款 8.已付款  
	public static final String ORDER_TYPE_HYD_ORDERSTATUS_CONFIRM = "9";//订单完成


	public static final String ROLE = "2";

	/**
	 * Not final, so any code can reassign it; ERURL starts with the same address.
	 */
	public static String WEBURL="http://www.care-api.example/api/webinterface.aspx";

	/**
	 * Each page address is the web interface address plus an op naming the page and type=2,
	 * written out in full rather than built from WEBURL, so reassigning WEBURL leaves these
	 * unchanged.
	 */
	public static String IntroduceURL="http://www.care-api.example/api/" +
										"webinterface.aspx?op=SoftwareIntroduction&type=2";
	public static String OpBookURL="http://www.care-api.example/api/" +
			"webinterface.aspx?op=OperationManual&type=2";
	public static String UserRuleURL="http://www.care-api.example/api/" +
			"webinterface.aspx?op=UserRotocol&type=2";
	public static String ERURL="http://www.care-api.example/api/webinterface.aspx";

}
