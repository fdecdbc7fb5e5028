/*
 * Runs a web payment for one order and reports the outcome to the SDK callback. show() stores the
 * order in a static field and starts the screen; initView signs the order, builds the payment URL
 * from it and loads it in a WebView. The page reports its result through the JavaScript bridge
 * named wst, and a cancel confirmed through back() produces an error result instead. Either path
 * writes PayResult and sends DO_PAY, and MyHandler then passes PayResult to onPayDone and closes
 * the screen. A successful result also triggers AFpurchase, which reports the purchase to
 * AppsFlyer and to the platform.
 */
package com.mirobex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.appsflyer.AppsFlyerLib;
import com.example.shazamsdk.BaseActivity;
import com.mirobex.api.ConstantInfo;
import com.mirobex.api.OrderInfo;
import com.mirobex.api.ShaZamAPI;
import com.mirobex.tools.DeleteSpaceUitl;
import com.mirobex.tools.HttpRequest;
import com.mirobex.tools.ResourceUtil;
import com.mirobex.tools.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity{

	/**
	 * DO_PAY is the only message MyHandler handles; it hands PayResult to the SDK callback and
	 * closes the screen.
	 */
	private static final int DO_PAY = 0;

	private static String TAG = "ShaZam-PayActivity";
	/**
	 * Static so that show() can hand the order over before the activity exists. initView reads it,
	 * signs it and builds the URL from it, and onPayDone adds the server order id to it.
	 */
	private static OrderInfo mOrderinfo = new OrderInfo();
	private LinearLayout Back_ly = null;
	private WebView webView = null;

	private ProgressDialog progressBar = null;

	/**
	 * Result string given to the callback's onPayDone. The bridge or the cancel dialog writes it
	 * just before sending DO_PAY, so the handler reads the latest one.
	 */
	private String PayResult = "";

	/**
	 * Counts page starts, redirects included; the count is only logged.
	 */
	private int pageStartCount = 0;

	/**
	 * initView reads the order from the static field, so the order must be stored before onCreate
	 * runs.
	 */
	public static void show(Context context, OrderInfo order) {
		Intent intent = new Intent(context, PayActivity.class);
		context.startActivity(intent);
		mOrderinfo = order;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(PayActivity.this,"nn_pay_view_layout"));
		initView();
	}

	@SuppressLint("HandlerLeak")
	private Handler MyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DO_PAY:
				ShaZamAPI.getInstance().mStarkAPICallBack.onPayDone(PayResult);
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	public void initView() {
		Back_ly = (LinearLayout) findViewById(ResourceUtil.getId(PayActivity.this,"pay_back_layout"));
		Back_ly.setOnClickListener(new Back());

		// One dialog is reused for every load error; each error overwrites its title, message and
		// button before showing it again.
		AlertDialog alert = new AlertDialog.Builder(this).create();

		webView = (WebView) findViewById(ResourceUtil.getId(PayActivity.this,"pay_webView"));
		// JavaScript must be enabled for the page to call the bridge registered below.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		// Exposed to the page as window.wst; the page reports the payment outcome by calling
		// wst.onPayDone with a JSON string.
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void onPayDone(String result) {
				Log.e(TAG, "PayResult:>>>>>>>" + result);
				PayResult = result;

				try {
					JSONObject json = new JSONObject(PayResult);
					String result_string = json.getString("result");

					Log.d(TAG, "result :>>>>>" + json.getString("result"));
					if (result_string.equalsIgnoreCase("ok")) {
						mOrderinfo.setShaZamOrderId(json.getString("orderId"));
						AFpurchase(mOrderinfo, "Other Pay");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Sent whether or not parsing worked, so the caller still gets the raw string and
				// the screen still closes.
				MyHandler.sendEmptyMessage(DO_PAY);
			}

		}, "wst");

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d("testTimeout", "test:>>>>>>>>>" + pageStartCount);
				pageStartCount++;
				// Only one progress dialog is kept up across redirects; a new one is made only
				// when none exists or the last one was dismissed.
				if (progressBar == null || !progressBar.isShowing()) {
					progressBar = ProgressDialog.show(PayActivity.this, null,ConstantInfo.getLoading_String());	
				}

				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				alert.setTitle("Error");
				alert.setMessage(description);
				alert.setButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				alert.show();

				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			// Keeps every link and redirect inside this WebView instead of handing it to a
			// browser.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				if (progressBar.isShowing() || progressBar != null) {
					progressBar.dismiss();
				}
				super.onPageFinished(view, url);
			}
		});
		// The signature input is appId, serverId, uid and account joined in that order, plus a
		// fixed suffix, then hashed with MD5. For example, appId 10, serverId 2, uid 77 and
		// account 5 give "102775" followed by the suffix.
		String sign_pay_long = mOrderinfo.getAppId() + mOrderinfo.getServerId()
				+ mOrderinfo.getUid() + mOrderinfo.getAccount() + "SIGN_SALT_PLACEHOLDER";

		String sign=Utility.encodeMD5(sign_pay_long.getBytes());
		mOrderinfo.setSign(sign);

		StringBuffer Pay_Url = new StringBuffer();

		// The language picks the page: "es" and "pt" each have their own path, and every other
		// value gets the default path.
		if(ConstantInfo.Current_Language.equals("es")){

			Pay_Url.append("http://mobile.platform.example/mobile/paymentes/?");

		} else if(ConstantInfo.Current_Language.equals("pt")) {

			Pay_Url.append("http://mobile.platform.example/mobile/paymentpt/?");
			
		} else {

			Pay_Url.append("http://mobile.platform.example/mobile/payment/?");

		}

		// Values are appended as they are, without URL encoding.
		Pay_Url.append("appId=" + mOrderinfo.getAppId());
		Pay_Url.append("&serverId=" + mOrderinfo.getServerId());
		Pay_Url.append("&uid=" + mOrderinfo.getUid());
		Pay_Url.append("&rolename=" + mOrderinfo.getRoleName());
		Pay_Url.append("&servername=" + mOrderinfo.getServerName());
		Pay_Url.append("&roleid=" + mOrderinfo.getRoleId());
		Pay_Url.append("&currency=" + mOrderinfo.getCurrency());
		Pay_Url.append("&price=" + mOrderinfo.getPrice());
		Pay_Url.append("&quantity=" + mOrderinfo.getQuantity());
		Pay_Url.append("&itemunit=" + mOrderinfo.getItemUnit());
		Pay_Url.append("&game_order_id=" + mOrderinfo.getGameOrderId());
		Pay_Url.append("&account=" + mOrderinfo.getAccount());
		Pay_Url.append("&itemInfo=" + mOrderinfo.getItemInfo());
		Pay_Url.append("&sign=" + mOrderinfo.getSign());

		Log.e(TAG, " Other Pay_Url:>>>" + Pay_Url.toString());
		// The URL goes through DeleteSpaceUitl.getDeleteSpaceString before loading; the printed
		// flag shows whether the URL had a space before that step.
		String Pay_Url_ = DeleteSpaceUitl.getDeleteSpaceString(Pay_Url
				.toString());
		System.out.println("Other Pay_Url:>>>" + Pay_Url.toString().contains(" "));
		goWeb(Pay_Url_);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home both ask for confirmation through back(); the key event is still passed on
		// to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
			back();
		}
		return super.onKeyDown(keyCode, event);

	}

	class Back implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			back();

		}

	}

	/**
	 * Asks the user to confirm leaving the payment page. Confirming sets PayResult to
	 * {"result":"error","msg":"By user cancelled recharge"} and sends DO_PAY, so the callback sees
	 * a cancel and the screen closes. The other button only closes the dialog and leaves the page
	 * open.
	 */
	private void back() {

		AlertDialog.Builder builder = new AlertDialog.Builder(PayActivity.this);
		builder.setMessage(ConstantInfo.getPay_Cnacel_Page_msg());
		builder.setTitle(ConstantInfo.getAlertDialog_Title());

		builder.setPositiveButton(ConstantInfo.getAlertDialog_OK(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
						
						JSONObject json = new JSONObject();
						
						try {
							json.put("result", "error");
							json.put("msg", "By user cancelled recharge");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						PayResult = json.toString();
						MyHandler.sendEmptyMessage(DO_PAY);
					}
				});

		builder.setNegativeButton(ConstantInfo.getAlertDialog_Cancel(),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();

	}

	/**
	 * Loads the URL as a POST with no body, so all order data travels in the query string.
	 */
	public void goWeb(String Url) {
		Log.d(TAG, "Web_Url:>>>>" + Url);
		webView.postUrl(Url, null);
	}

	/**
	 * Reports a completed purchase twice: as an af_purchase event through AppsFlyer, and as the
	 * same fields posted to the platform's appsflyer endpoint. It is called only from onPayDone
	 * after an ok result, once the server order id has been set.
	 */
	private void AFpurchase(OrderInfo orderInfo, String contenttype) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_revenue", orderInfo.getAccount());
		eventValue.put("af_content_type", contenttype);
		eventValue.put("af_content_id", orderInfo.getShaZamOrderId());
		eventValue.put("af_currency", orderInfo.getCurrency());
		eventValue.put("af_quantity", orderInfo.getQuantity());
		eventValue.put("af_customer_user_id", orderInfo.getUid());

		AppsFlyerLib.trackEvent(ShaZamAPI.getInstance().mContext,
				"af_purchase", eventValue);

		Log.e("AFpurchase>>>>>>>>>>>>>>>>>>>>>>>>>", orderInfo.getAccount());
		Log.e("AFpurchase>>>>>>>>>>>>>>>>>>>>>>>>>", contenttype);
		Log.e("AFpurchase>>>>>>>>>>>>>>>>>>>>>>>>>", orderInfo.getShaZamOrderId());
		Log.e("AFpurchase>>>>>>>>>>>>>>>>>>>>>>>>>", orderInfo.getCurrency());
		Log.e("AFpurchase>>>>>>>>>>>>>>>>>>>>>>>>>", orderInfo.getQuantity());
		Log.e("AFpurchase>>>>>>>>>>>>>>>>>>>>>>>>>", orderInfo.getPrice());
		Log.e("AFpurchase>>>>>>>>>>>>>>>>>>>>>>>>>", orderInfo.getUid());
		final String param = "af_revenue=" + orderInfo.getAccount()
				+ "&af_content_type=" + contenttype + "&af_content_id="
				+ orderInfo.getShaZamOrderId() + "&af_currency="
				+ orderInfo.getCurrency() + "&af_quantity="
				+ orderInfo.getQuantity() + "&af_customer_user_id="
				+ orderInfo.getUid();

		// The post runs on its own thread so the bridge call returns without waiting on the
		// network; the reply is only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String AppsFlyer_URL_result = HttpRequest.sendPost(
						"http://mobile.platform.example/mobile/appsflyer/",
						DeleteSpaceUitl.getDeleteSpaceString(param));

				Log.e("payactivity", "AFpurchase-------->param"
						+ DeleteSpaceUitl.getDeleteSpaceString(param));
				Log.e("payactivity",
						"AFpurchase-------->AppsFlyer_URL_result--->"
								+ AppsFlyer_URL_result);
			}
		}).start();
	}

}
