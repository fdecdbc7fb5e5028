/*
 * Holds the SDK's shared constants: endpoint URLs, preference keys, result codes, payment-type
 * markers and user-facing messages read from Android string resources. The resource-backed static
 * fields are resolved once, when the class is initialized, through the Context taken from the
 * ShaZamAPI singleton. So this class must first be touched only after ShaZamAPI.init has stored a
 * Context; with a null Context the initializer throws. The get methods instead look their string
 * up on every call, still through that same captured Context.
 */
package com.mirobex.api;

import android.content.Context;

import com.mirobex.tools.ResourceUtil;

public class ConstantInfo {

    public static final String SharedUserInfo = "Stark_UserInfo";
    public static final String isRememberPwd = "isRememberPwd";
    public static final String isShowPwd = "isShowPwd";
    // ------登录---------
    public static final int ManaulRegistResultCode = 100;
    public static final int ChangpwdResultCode = 200;

    public static final String Cancel_login = "By User Cancel Login!";
    public static final String Pay_Cnacel = "By user cancelled recharge";
    /**
     * Every Domain_Name-prefixed endpoint below is built on this base, but the three payment URLs
     * spell the same host out in full, so changing the domain means editing both places.
     */
    private static final String Domain_Name = "https://mobile.sdkportal.example";
    public static final String Login_URL = Domain_Name + "/mobile/login/";
    public static final String Pay_URL = "https://mobile.sdkportal.example/mobile/payment/";
    public static final String Pay_URL_pt = "https://mobile.sdkportal.example/mobile/paymentpt/";
    public static final String Pay_URL_es = "https://mobile.sdkportal.example/mobile/paymentes/";
    public static final String Login_URL_RandReg = Domain_Name + "/mobile/randReg/";
    public static final String Login_URL_CheckId = Domain_Name + "/mobile/checkid/";
    public static final String Login_URL_Twitter = Domain_Name + "/mobile/twitter/";
    public static final String Login_URL_Facebook = Domain_Name + "/mobile/fblogin/";
    public static final String URL_INSTALLNUM = Domain_Name + "/mobile/installNum/";
    public static final String Register_URL = Domain_Name + "/mobile/reg/";
    public static final String ShaZam_VersionName = "2.5";
    /**
     * Appended last to the string that ShaZamAPI hashes into the Google order request's sign
     * parameter, so it has to match what the server checks against.
     */
    public static final String Pay_Key = "PAY_KEY_PLACEHOLDER";
    /**
     * Answers with a payment-type number for an appId, which ShaZamAPI.Pay compares with
     * Pay_mark_Google and Pay_mark_Other.
     */
    public static final String Get_PayType_flag = Domain_Name + "/mobile/getPayType/";
    /**
     * Returns JSON whose state, msg and developerPayload fields carry the Google Play order id or
     * an error text.
     */
    public static final String Get_Pay_OrderId_Google = Domain_Name + "/mobile/GooglePlay/";
    public static final String Set_Pay_Google_OrderId = Domain_Name
            + "/Hooks/GooglePlayPost/";
    /**
     * Read once at class initialization; later reassignments of ShaZamAPI.mContext (Pay, onResume,
     * onPause) leave this reference unchanged.
     */
    public static Context mContext = ShaZamAPI.getInstance().mContext;
    /**
     * Like every static resource field here, this lookup runs once at class load, so it keeps the
     * language that was active then.
     */
    public static String platform_orderinfo_title = mContext.getResources().getString(ResourceUtil.getStringId(mContext,"show_PL_OrderId"));
    public static String google_orderinfo_title = mContext.getResources().getString(ResourceUtil.getStringId(mContext,"show_GP_OrderId"));
    public static final String AppsFlyer_URL = Domain_Name + "/mobile/appsflyer/";
    /**
     * ShaZamAPI.initAppsFlyer passes elements 0 to 2 by index, so the array needs at least three
     * entries.
     */
    public static final String[] AppsFlyer_Email = {"member.one@corp.example",
            "member.two@corp.example", "member.three@corp.example"};
    public static String google_init_isFailure = mContext.getResources().getString(ResourceUtil.getStringId(mContext,"google_init_isFailure"));
    public static String google_query_isFailure = mContext.getResources().getString(ResourceUtil.getStringId(mContext,"google_query_isFailure"));
    /**
     * Set as the error message when the Google Play order id comes back missing or empty.
     */
    public static String ShaZam_build_order_Failure = mContext.getResources().getString(ResourceUtil.getStringId(mContext,"ShaZam_build_order_Failure"));

    /**
     * Unlike the static fields, each getter resolves its string at call time, so it follows a
     * locale change if the captured Context reflects it.
     */
    public static String getRegistration_error() {
        return mContext.getResources().getString(ResourceUtil.getStringId(mContext, "Registration_error"));
    }

    public static String getTimeOut() {
        return mContext.getResources().getString(ResourceUtil.getStringId(mContext, "TimeOut"));
    }

    public static String getLogin_error() {
        return mContext.getResources().getString(ResourceUtil.getStringId(mContext, "Login_error"));
    }

    public static String getLogin_cancel_error() {
        return mContext.getResources().getString(ResourceUtil.getStringId(mContext, "Login_cancel_error"));
    }

    public static String getPay_Cnacel_Page_msg() {
        return mContext.getResources().getString(ResourceUtil.getStringId(mContext, "Pay_Cnacel_Page_msg"));
    }

    public static String getAlertDialog_Title() {
        return mContext.getResources().getString(ResourceUtil.getStringId(mContext, "AlertDialog_Title"));
    }

    public static String getAlertDialog_OK() {
        return mContext.getResources().getString(ResourceUtil.getStringId(mContext, "AlertDialog_OK"));
    }

    public static String getAlertDialog_Cancel() {
        return mContext.getResources().getString(ResourceUtil.getStringId(mContext, "AlertDialog_Cancel"));
    }

    public static String getLoading_String() {
        // The loading text lives under the resource name nnsdk_dialogmsg, not under a name
        // matching the method.
        return mContext.getResources().getString(ResourceUtil.getStringId(mContext, "nnsdk_dialogmsg"));
    }

    public static final String Gamesdom_Privacy = "http://mobile.sdkportal.example/privacy/en";
    public static final String Gamesdom_Fb = "https://www.facebook.com/SampleGamePage/";
    /**
     * Sent as af_content_type in the AppsFlyer checkout event to mark which payment path was
     * taken.
     */
    public static final String Pay_Google_mark_str="Google Pay";
    public static final String Pay_Other_mark_str="Other Pay";
    /**
     * Compared with the server's answer from Get_PayType_flag and reused as mHandler message
     * codes; for example an answer of 2 selects Google Play.
     */
    public static final int Pay_mark_Google=2;
    public static final int Pay_mark_Other=1;
    public static final String URL_EailPasswd = Domain_Name + "/mapi/mailPasswd/";// 通过邮箱找回密码
    public static final String URL_unameCheck = Domain_Name + "/mapi/unameCheck/";// 检查账号是否存在
    public static final String URL_MAILCODES = Domain_Name + "/mapi/unameCodes/";// 邮箱发送验证码到账号的邮箱
    public static final String URL_MAILPASSWD = Domain_Name + "/mapi/upPasswd/";// 更改密码
    public static final String URL_MAILBIND = Domain_Name + "/mapi/mailBind/";//绑定邮箱地址
    public static final String URL_RegBind = Domain_Name + "/mobile/regbind/";//三方注册绑定包id和渠道id

    /**
     * Language code of the locale at class load, such as en; ShaZamAPI sends it as the country
     * parameter of the Google order request.
     */
    public static String Current_Language = mContext.getResources().getConfiguration().locale.getLanguage();

    /**
     * Localized server error texts, each resolved once at class load from the resources error001
     * through error007.
     */
    public static String passwd_error = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "error001"));
    public static String login_error = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "error002"));
    public static String uid_is_bind_error = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "error003"));
    public static String uid_not_exist_error = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "error004"));
    public static String sign_error_error = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "error005"));
    public static String user_insert_error = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "error006"));
    public static String uname_exist_error = mContext.getResources().getString(ResourceUtil.getStringId(mContext, "error007"));
}
