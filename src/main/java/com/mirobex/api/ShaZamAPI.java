/*
 * Serves as the SDK entry point: a lazily created singleton that stores the host app's id,
 * channel, Context and callback, then drives login, payment and AppsFlyer/Facebook tracking. init
 * must run before Login or Pay, which otherwise answer the callback with an error JSON. Pay asks
 * the server for a payment type on a worker thread, for Google Play also fetches an order id, and
 * posts the outcome to mHandler, which opens the matching payment screen. mContext, mOrderInfo and
 * mResultPayInfo are shared by Pay, that thread and the handler, and each Pay call replaces them.
 */
package com.mirobex.api;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.AppsFlyerProperties;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.mirobex.View.FloatView;
import com.mirobex.activity.LoginActivity;
import com.mirobex.activity.PayActivity;
import com.mirobex.activity.googlePayActivity;
import com.mirobex.tools.DeleteSpaceUitl;
import com.mirobex.tools.DeviceIdUtil;
import com.mirobex.tools.HttpRequest;
import com.mirobex.tools.RemoveActivity;
import com.mirobex.tools.Utility;
import com.mirobex.unite.APICallBack;
import com.mirobex.unite.ResultPayInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShaZamAPI {

    /**
     * Built on the first getInstance call; Logout clears it, so the next call builds a fresh
     * instance that needs init again.
     */
    private  static ShaZamAPI mInstance=null;
    public ShaZamAPI(){}
    public Context mContext;
    public APICallBack mStarkAPICallBack = null;
    /**
     * Set by init and never cleared on an instance; only Login and Pay consult it.
     */
    private boolean isInit = false;
    public int appId = 0;
    public String channel = "";
    public BasicInfo basicInfo = new BasicInfo();
    private OrderInfo mOrderInfo=null;
    public ResultPayInfo mResultPayInfo;
    private FloatView floatView;


    /**
     * Unsynchronized lazy creation. Constructing the instance also builds mHandler, whose
     * no-argument Handler constructor binds to the calling thread's Looper, so the first call must
     * come from a thread that has one, normally the main thread.
     */
    public static ShaZamAPI getInstance()
    {
        if(null==mInstance)
        {
            mInstance=new ShaZamAPI();
        }
        return mInstance;
    }




    public void init(Context context, int appId, String channel,String afKey,APICallBack starkAPICallBack)
    {

        this.appId = appId;
        this.channel = channel;
        // Assigned before initAppsFlyer, which reads ConstantInfo; ConstantInfo's static fields
        // take this Context when that class loads.
        this.mContext = context;
        mStarkAPICallBack = starkAPICallBack;
        //获得基本信息
        basicInfo.getBasicInfo(mContext);
        //初始化AppsFlyer
        initAppsFlyer(context,afKey);
        initFacebook();

        DeviceIdUtil.sendInstallNum(mContext,appId);
        // The flag only gates Login and Pay; a repeated init still re-runs every setup step above.
        if (!isInit)
        {
            isInit = true;
        }
        mStarkAPICallBack.onSdkInited(true,"init  success");

        Log.e("Tribalstorm-SDK", "sdk-versuon1.0---2016-07-01");
    }

    private void initFacebook()
    {
        FacebookSdk.sdkInitialize(mContext);
        FacebookSdk.setIsDebugEnabled(true);
    }

    /**
     * Application's  initing method
     *
     * @param context
     */
    public void initApplication(Context context,String afKey) {
        // set the developer key and send the tracking
        AppsFlyerLib.setAppsFlyerKey(afKey);
        AppsFlyerLib.sendTracking(context);
    }

    /**
     * start activating App
     *
     * @param context
     */
    private void initAppsFlyer(Context context,String afKey) {

        initApplication(context,afKey);
        AppsFlyerLib.setUserEmails(AppsFlyerProperties.EmailsCryptType.MD5,
                ConstantInfo.AppsFlyer_Email[0],
                ConstantInfo.AppsFlyer_Email[1],
                ConstantInfo.AppsFlyer_Email[2]);

        AppsFlyerLib.setUseHTTPFalback(true);
        // The AppsFlyer id is read only for the log line below.
        String appsFlyerId = AppsFlyerLib.getAppsFlyerUID(context);

        Log.e("initAppsFlyer", "initAppsFlyer:>>>>>"
                + appsFlyerId);
    }


    /**
     * 用户登录的方法
     *
     * @param context
     */
    public void Login(Context context) {
        // Without init the failure goes back through onLoginFinish as JSON keyed by state, e.g.
        // {"state":"error","msg":"You are not initialized, please initialize!"}, whereas Pay's
        // equivalent uses a result key.
        if (isInit) {
            LoginActivity.show(context);
        } else {
            JSONObject loginResult = new JSONObject();
            try {
                loginResult.put("state", "error");
                loginResult.put("msg", "You are not initialized, please initialize!");

                if (mStarkAPICallBack != null) {
                    mStarkAPICallBack
                            .onLoginFinish(loginResult.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示火箭图标的方法
     */
    public void ShowFloatView(Context context) {
        // Only the first call creates a FloatView, with that call's Context; later calls keep it
        // and ignore their argument.
        if (floatView==null){
            floatView =  new FloatView(context);
        }


    }






    public void CloseActivity() {
        RemoveActivity.getInstance().exit();
    }

    public void Pay(Context context, OrderInfo orderInfo) {
        // mHandler reads these three fields later, so a second Pay started before the first
        // answers makes the handler work with the newer order.
        mContext = context;
        mOrderInfo=orderInfo;
        mResultPayInfo=new ResultPayInfo();
        if (isInit) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    StringBuffer param = new StringBuffer();
                    // The type query uses the appId given to init, while the order request signs
                    // mOrderInfo.getAppId().
                    param.append("appId=" + appId);

                    Log.e("result", "Get_PayType_flag  result:>>>"+ConstantInfo.Get_PayType_flag+param.toString());
                    String result_PayType_flag = HttpRequest.sendGet(ConstantInfo.Get_PayType_flag, param.toString());
                    Log.e("result", "Get_PayType_flag  result:>>>"+result_PayType_flag);
                    // No pay type (a failed request, or an answer that is no number): no order is built.
                    if (!result_PayType_flag.matches("\\d+")) {
                        mHandler.sendEmptyMessage(ConstantInfo.Pay_mark_Google);
                    /***使用google支付*/
                    } else if (Integer.valueOf(result_PayType_flag) == ConstantInfo.Pay_mark_Google) {
                        // Reached when the answer equals Pay_mark_Google, e.g. "2". An answer
                        // matching neither code, such as "0", sends no message, so no screen opens
                        // and onPayDone is not called; digits beyond int range make
                        // Integer.valueOf throw.
                        String sz_orderId = HttpRequest.sendGet(
                                ConstantInfo.Get_Pay_OrderId_Google,
                                GetPayOrderidGoogleParam());
                        Log.e("result", "Get_Pay_OrderId_Google  sz_orderId:>>>"+sz_orderId);
                        try {
                            JSONObject jsonObject = new JSONObject(sz_orderId);
                            // On success msg holds the order id, stored on both the result and the
                            // order so AFcheckout and the Google screen can read it; otherwise msg
                            // is the server's error text.
                            if (jsonObject.get("state").equals("success")) {
                                mResultPayInfo.setShaZamOrderId(jsonObject.get("msg").toString());
                                mOrderInfo.setShaZamOrderId(jsonObject.get("msg").toString());
                                Log.e("setShaZamOrderId----------->", (jsonObject.get("msg").toString()));
                                mResultPayInfo.setDeveloperPayload(
                                        jsonObject.get("developerPayload").toString());
                            } else {
                                mResultPayInfo.setShaZamOrderId(null);
                                mResultPayInfo.setErrormessag(
                                        jsonObject.get("msg").toString());
                            }
                        } catch (JSONException e) {
                            // A body that is not JSON, or lacks state, msg or developerPayload,
                            // ends here; the message below is still sent and the handler decides
                            // by whether an order id was stored.
                            e.printStackTrace();
                        }
                        mHandler.sendEmptyMessage(ConstantInfo.Pay_mark_Google);
                        //使用其他支付方式
                    }else if (Integer.valueOf(result_PayType_flag) == ConstantInfo.Pay_mark_Other) {
                        mHandler.sendEmptyMessage(ConstantInfo.Pay_mark_Other);
                    }
                }
            }).start();
        } else {
            JSONObject payResult = new JSONObject();
            try {
                payResult.put("result", "error");
                payResult.put("msg", "You are not initialized, please initialize!");
                if (mStarkAPICallBack != null) {
                    mStarkAPICallBack.onPayDone(payResult.toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * 通过googleplay后台支付方式，准备接口所需参数
     *
     * @return
     */
    private String GetPayOrderidGoogleParam() {
        int app_id = mOrderInfo.getAppId();
        String server_id = mOrderInfo.getServerId();
        String user_id = mOrderInfo.getUid();
        String order_amount = mOrderInfo.getAccount();
        String user_game_role = mOrderInfo.getRoleName();
        String user_game_servername = mOrderInfo.getServerName();
        String user_game_roleid = mOrderInfo.getRoleId();
        String user_game_currency = mOrderInfo.getCurrency();
        String user_game_price = mOrderInfo.getPrice();
        String user_game_iteminfo = mOrderInfo.getItemInfo();
        String user_game_quantity = mOrderInfo.getQuantity();
        String user_game_itemunit = mOrderInfo.getItemUnit();
        String game_order_id = mOrderInfo.getGameOrderId();
        // Sign is the MD5 of app id, server id, user id, amount and Pay_Key joined without
        // separators; e.g. app id 7, server "s1", user "u9", amount "4.99" hash "7s1u94.99"
        // followed by the key.
        String sign = Utility
                .encodeMD5((app_id + server_id + user_id + order_amount + ConstantInfo.Pay_Key)
                        .getBytes());

        StringBuffer param = new StringBuffer();
        param.append("user_id=" + user_id);
        param.append("&game_id=" + app_id);
        param.append("&server_id=" + server_id);
        param.append("&order_amount=" + order_amount);
        param.append("&user_game_role=" + user_game_role);
        param.append("&user_game_servername=" + user_game_servername);
        param.append("&user_game_roleid=" + user_game_roleid);
        param.append("&user_game_currency=" + user_game_currency);
        param.append("&user_game_price=" + user_game_price);
        param.append("&user_game_iteminfo=" + user_game_iteminfo);
        param.append("&user_game_quantity=" + user_game_quantity);
        param.append("&user_game_itemunit=" + user_game_itemunit);
        param.append("&game_order_id=" + game_order_id);
        // Carries the language code captured at ConstantInfo load, e.g. en, not a region.
        param.append("&country=" + ConstantInfo.Current_Language);
        param.append("&sign=" + sign);

        return DeleteSpaceUitl.getDeleteSpaceString(param.toString());
    }





    /**
     * 用户注销的方法
     */
    public void Logout() {
        // Only drops the singleton reference; the old instance's handler and FloatView, and the
        // Context ConstantInfo captured, stay as they are.
        mInstance=null;

    }

	/* AppsFlyer Resume and Pause */
    public void onResume(Context context) {
        mContext = context;
        // The cast requires an Activity, any other Context throws ClassCastException; this Context
        // also becomes the one mHandler uses to open payment screens.
        AppsFlyerLib.onActivityResume((Activity) mContext);
        // Facebook sent events
        AppEventsLogger.activateApp(mContext);
    }

    public void onPause(Context context) {
        mContext = context;
        AppsFlyerLib.onActivityPause((Activity) mContext);
        // Facebook sent events
        AppEventsLogger.deactivateApp(mContext);
    }

    /**
     * AppsFlayer支付代码
     *
     * @param orderInfo
     */
    private void AFcheckout(OrderInfo orderInfo, String contenttype) {
        // af_content_id is the order id stored by Pay's Google branch; on the other-payment path
        // this Pay call stores none, so whatever the order already held is sent.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_price", orderInfo.getPrice());
        eventValue.put("af_content_type", contenttype);
        eventValue.put("af_content_id", orderInfo.getShaZamOrderId());
        eventValue.put("af_currency", orderInfo.getCurrency());
        eventValue.put("af_quantity", orderInfo.getQuantity());
        eventValue.put("af_payment_info_available", orderInfo.getAccount());

        AppsFlyerLib.trackEvent(mContext, "af_initiated_checkout",
                eventValue);
        Log.e("AppsFlayShare", "-------AppsFlay checkout------");
    }

    /**
     * AppsFlyer Share分享方法
     *
     * @param shareType
     */
    public void AFShare(String shareType) {
        // These tracking helpers send with mContext, so init or onResume must have stored a
        // Context first.
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("af_description", shareType);
        AppsFlyerLib.trackEvent(mContext,
                "af_share", eventValues);
        Log.e("AppsFlayShare", "-------AppsFlay Share------");
    }

    /**
     * AppsFlyer  Open From Push Notification
     *
     * @param AppName
     */
    public void AFOpenFromPushNotification(String AppName) {
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("af_description", AppName);
        AppsFlyerLib.trackEvent(mContext,
                "af_opened_from_push_notification", eventValues);
        Log.e("AppsFlayShare", "-------AppsFlyer Open From Push Notification------");
    }

    /**
     * AppsFlyer  Update
     *
     * @param VersionId
     */
    public void AFUpdate(String VersionId) {
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("af_content_id", VersionId);
        AppsFlyerLib.trackEvent(mContext,
                "af_update", eventValues);
        Log.e("AppsFlayShare", "-------AppsFlyerUpdate------");
    }
    /**
     * 返回登录成功userId,userName
     */
    public void setUserInfos(String uid,String uname){
        // mStarkAPICallBack is set only by init, so calling this before init throws
        // NullPointerException.
        mStarkAPICallBack.onUserInfos(uid,uname);
    }

    /**
     * Runs on the Looper of the thread that created this instance, so the payment activities start
     * there rather than on Pay's worker thread.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ConstantInfo.Pay_mark_Other:
                    Log.e("mHandler", "-----PayMark use  ShaZamPayInterFace");

                    AFcheckout(mOrderInfo, ConstantInfo.Pay_Other_mark_str);
                    PayActivity.show(mContext, mOrderInfo);
                    break;
                case ConstantInfo.Pay_mark_Google:
                    Log.e("mHandler", "------PayMark  use  Google Play");

                    // A non-empty order id means the server built an order; when the server
                    // refused or its reply failed to parse before an id was stored, the
                    // build-failure text is reported through onPayDone.
                    if (mResultPayInfo.getShaZamOrderId() != null&&!mResultPayInfo.getShaZamOrderId().isEmpty()) {
                        AFcheckout(mOrderInfo, ConstantInfo.Pay_Google_mark_str);
                        googlePayActivity
                                .show(mContext, mOrderInfo);
                    } else {
                        mResultPayInfo
                                .setErrormessag(ConstantInfo.ShaZam_build_order_Failure);
                        mStarkAPICallBack.onPayDone(mResultPayInfo.getResultErrorMsg(mOrderInfo, "SZ build order failure"));

                    }
                    break;
            }

        }
    };

}
