/*
 * Runs one Google Play in-app purchase for an order passed in through show, then reports the
 * outcome to the ShaZamAPI callback and finishes. Once IabHelper setup completes, the purchase
 * flow starts, and its result comes back through onActivityResult. After a successful purchase, a
 * background thread posts the signed purchase data to the payment server while QuerySku looks the
 * item up and consumes it. A Handler on the main thread delivers the success report and, when the
 * server gave an empty reply, the retry posts. The order, helper and purchase live in fields
 * shared by the listener classes, so the callbacks rely on this fixed sequence.
 */
package com.mirobex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.example.shazamsdk.BaseActivity;
import com.facebook.appevents.AppEventsLogger;
import com.mirobex.api.ConstantInfo;
import com.mirobex.api.OrderInfo;
import com.mirobex.api.ShaZamAPI;
import com.mirobex.google.IabHelper;
import com.mirobex.google.IabResult;
import com.mirobex.google.Inventory;
import com.mirobex.google.Purchase;
import com.mirobex.tools.DeleteSpaceUitl;
import com.mirobex.tools.FileUtils;
import com.mirobex.tools.HttpRequest;
import com.mirobex.unite.ResultPayInfo;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class googlePayActivity extends BaseActivity {
	/**
	 * Static and shared by every listener; initGoogleplay builds a new one for each activity, and
	 * onDestroy disposes of it and clears it.
	 */
	private static IabHelper mIabHelper;// 支付的辅助类
	/**
	 * Set by show and read all through the flow; it must be non-null before onCreate, because
	 * initGoogleplay reads the public key from it.
	 */
	private static OrderInfo mOrderInfo = null;
	private IabHelper.OnIabSetupFinishedListener mIabSetupFinishedListener; // 初始化接口
	private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;// 支付结果
	private IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener;// 查询
	/**
	 * Replaced with the order's key on each initGoogleplay; the helper receives it trimmed.
	 */
	private static String BASE64ENCODEDPUBLICKEY ="";
	private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener; // 支付结果成功后
	/**
	 * Becomes true only when a retry post gets status true, after which later retry messages skip
	 * posting.
	 */
	private boolean isPostSuccess = false;  //添加http请求状态
	private String TAG = "googlePayActivity";
	/**
	 * 调用支付需要的订单数据，例如订单编号，订单金额，货币种类等等
	 * 
	 * @param context
	 * @param orderinfo
	 */
	public static void show(Context context, OrderInfo orderinfo) {
		Intent intent = new Intent(context, googlePayActivity.class);
		context.startActivity(intent);
		mOrderInfo = orderinfo;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No layout is set; the activity only hosts the billing flow and finishes itself from the
		// listeners.
		initGoogleplay(googlePayActivity.this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mIabHelper != null) {
			mIabHelper.dispose();
		}
		mIabHelper = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the helper, which matches request code 1003 from launchPurchaseFlow
		// and then calls googlePurchase.
		mIabHelper.handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 根据key新建一个支付实例
	 */
	private void initGoogleplay(Context context) {
		// Resets per-purchase state so each new activity starts with no purchase and no
		// already-owned flag.
		mResultPayInfo = new ResultPayInfo();
		mPurchase = null;
		mIsOwned = false;
		BASE64ENCODEDPUBLICKEY = mOrderInfo.getBase64Code();
		Log.e("BASE64ENCODEDPUBLICKEY", " BASE64ENCODEDPUBLICKEY :>>>  "+BASE64ENCODEDPUBLICKEY);
		mIabHelper = new IabHelper(context, BASE64ENCODEDPUBLICKEY.trim());
		mIabHelper.enableDebugLogging(true);

		// All listeners are built before startSetup, because the setup callback passes
		// mPurchaseFinishedListener straight into the purchase flow.
		mIabSetupFinishedListener = new googleStartSetup();
		mPurchaseFinishedListener = new googlePurchase();
		mReceivedInventoryListener = new googleQueryInventory();
		mConsumeFinishedListener = new googleConsume();

		mIabHelper.startSetup(mIabSetupFinishedListener);
	}


	class googleStartSetup implements IabHelper.OnIabSetupFinishedListener {
		@Override
		public void onIabSetupFinished(IabResult result) {
			if (result.isSuccess()) {
				// The developer payload comes from the shared ShaZamAPI result info, not from
				// mOrderInfo.
				mIabHelper.launchPurchaseFlow(googlePayActivity.this,
						mOrderInfo.getSku(), 1003,
						mPurchaseFinishedListener,
						ShaZamAPI.getInstance().mResultPayInfo.getDeveloperPayload());
				Log.e("onQueryInventoryFinished", " DeveloperPayload" + ShaZamAPI.getInstance().mResultPayInfo.getDeveloperPayload());

			} else {
				// A failed setup sends the error result at once and ends the activity without
				// attempting a purchase.
				mResultPayInfo.setErrormessag(ConstantInfo.google_init_isFailure);
				ShaZamAPI.getInstance().mStarkAPICallBack.onPayDone(mResultPayInfo.getResultErrorMsg(mOrderInfo, "error"));
				googlePayActivity.this.finish();
			}
			Log.e("onIabSetupFinished===result-----", result.getMessage());
			Log.e("onIabSetupFinished===result-----", result.toString());
			Log.e("onIabSetupFinished===result-----", ""+result.isSuccess());
		}
	}

	class googleQueryInventory implements IabHelper.QueryInventoryFinishedListener {
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Log.e("onQueryInventoryFinished", " onQueryInventoryFinished IabResult getMessage:>>>" + result.getMessage());
			Log.e("onQueryInventoryFinished", " onQueryInventoryFinished IabResult getResponse:>>>" + result.getResponse());
			Log.e("onQueryInventoryFinished", " onQueryInventoryFinished IabResult isSuccess:>>>" + result.isSuccess());
			Log.e("onQueryInventoryFinished", " onQueryInventoryFinished IabResult isFailure:>>>" + result.isFailure());
			// Needs both a successful query and a purchase of this SKU in the inventory; otherwise
			// the error result is sent and the activity ends, in both the fresh-purchase and
			// already-owned paths.
			if (result.isSuccess() && inventory.getPurchase(mOrderInfo.getSku()) != null) {
				mPurchase = inventory.getPurchase(mOrderInfo.getSku());
				// Consuming the purchase lets the same SKU be bought again.
				mIabHelper.consumeAsync(mPurchase, mConsumeFinishedListener);
				Log.e("onQueryInventoryFinished", " onQueryInventoryFinished isSuccess ");
			} else {
				ShaZamAPI.getInstance().mStarkAPICallBack.onPayDone(mResultPayInfo.getResultErrorMsg(mOrderInfo, "error"));
				googlePayActivity.this.finish();
			}
		}
	}
	class googleConsume implements IabHelper.OnConsumeFinishedListener {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) { // success
				Log.e("onConsumeFinished", " onConsumeFinished isSuccess ");
			}
			// Reached after a consume in either path, but only the already-owned path reports an
			// error here, since a fresh purchase reports success through BuySuccess. The activity
			// finishes whether or not the consume succeeded.
			if (mIsOwned) {
				ShaZamAPI.getInstance().mStarkAPICallBack.onPayDone(mResultPayInfo.getResultErrorMsg(mOrderInfo, "error"));
			}
			googlePayActivity.this.finish();
		}
	}

	/**
	 * Returns the MD5 digest of the UTF-8 bytes as 32 lowercase hex characters. A byte below 0x10
	 * gets a leading zero so every byte fills two characters: byte 0x0a becomes "0a", not "a".
	 */
	public static String MD5Encode(String string) throws Exception {
		byte[] hash =  MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			if ((b & 0xFF) < 0x10){
				hex.append("0");
			}
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	@Override
	public long getTime() {
		return System.currentTimeMillis();
	}

  //支付返回的状态
	private String mShaZamOrderId ;
	/**
	 * Filled by the purchase thread so the retry in message 2 can resend the same body and show
	 * these IDs.
	 */
	private String mOrderId ;
	private String mDatas;

	class googlePurchase implements IabHelper.OnIabPurchaseFinishedListener {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.e("onIabPurchaseFinished",  "<<<<  purchasing  Vesion  20150720  17 >>>>");
			Log.e("onIabPurchaseFinished",  "purchasing  getMessage" + result.getMessage());
			Log.e("onIabPurchaseFinished",  "purchasing  getResponse" + result.getResponse());
			if (result.isSuccess()) {
				mPurchase = purchase;
				// The network post runs off the main thread; this listener returns right away and
				// QuerySku starts in parallel.
				new Thread (new Runnable() {
					private long time;
					@Override
					public void run() {
						try {
							time = getTime();
							StringBuffer data = new StringBuffer();
							mShaZamOrderId = ShaZamAPI.getInstance().mResultPayInfo.getShaZamOrderId();
							mOrderId = mPurchase.getOrderId();
							data.append("GooglgPlayOrderId="+mPurchase.getOrderId());
							data.append("&ShaZamOrderId="+ShaZamAPI.getInstance().mResultPayInfo.getShaZamOrderId());
							data.append("&state=isSuccess");
							data.append("&PackageName="+mPurchase.getPackageName());
							data.append("&productId="+mPurchase.getSku());
							data.append("&Token="+mPurchase.getToken());
							data.append("&ItemType="+mPurchase.getItemType());
							data.append("&OrderId="+mPurchase.getOrderId());
							data.append("&PurchaseState="+mPurchase.getPurchaseState());
							data.append("&PurchaseTime="+mPurchase.getPurchaseTime());
							data.append("&Signature="+mPurchase.getSignature());
							// The sign is the MD5 of the time value, the Play order ID, the ShaZam
							// order ID and a fixed suffix, joined with no separators.
							String sign = MD5Encode(time+mPurchase.getOrderId() + ShaZamAPI.getInstance().mResultPayInfo.getShaZamOrderId() + "YOUR_SIGN_SALT");
							data.append("&sign="+sign);
							data.append("&time="+time);
							// The body goes through DeleteSpaceUitl.getDeleteSpaceString and is
							// kept in mDatas for the retries.
							mDatas = DeleteSpaceUitl.getDeleteSpaceString(data.toString());

							String Result = HttpRequest.sendPost("http://mobile.payhost.example/Hooks/GooglePlayPost/", mDatas);
							Log.e(TAG, "Result:>>>"+Result);
							//定时器
						    final Timer timer = new Timer();
							TimerTask timerTask=new TimerTask() {
								private Message message;

								@Override
								public void run() {
									// Each run queues five messages with what set to 2, so up to
									// five retry posts may start.
									for (int i = 0; i < 5; i++) {
										message = new Message();
										message.what = 2;
										myHandler.sendMessage(message);
									}
								}
							};
							// An empty reply schedules the timer once, after 5000 ms. A non-empty
							// reply is parsed as JSON, and analytics events are sent only when
							// status equals true, ignoring case.
							if (Result.isEmpty()) {
								timer.schedule(timerTask, 5000);
							} else {
								JSONObject jsonObject = new JSONObject(Result);
								String  state = jsonObject.getString("status");
								Log.e(TAG, "status:>>>"+state);
								if(state.equalsIgnoreCase("true")){//如果为true 则发送 AF event
									Log.e(TAG, "status:>>>luoguo");
									AFpurchase(mOrderInfo, "Google Pay");
								    FBEvent( getApplicationContext(),mOrderInfo, "Google Pay");
								}
							}
							Log.e("onIabPurchaseFinished",  "purchasing getsign >>>sign"+sign);
						} catch(Exception e) {
							e.printStackTrace();
						}
						// Sent after the try block, so the caller gets the ok result even when
						// posting or parsing threw.
						myHandler.sendEmptyMessage(BuySuccess);
					}
				}).start();
				// Runs on the main thread right after the post thread starts; the inventory query
				// leads to consuming the new purchase.
				QuerySku(mOrderInfo.getSku());
			} else {
				// Response 7 is the billing code for an item already owned; the item is then
				// looked up and consumed, and googleConsume sends the error result.
				if (result.getResponse() == 7) { // 商品已拥有
					Log.e("onIabPurchaseFinished",  "purchasing  getResponse  (result.getResponse() == 7) :>>>> " + (result.getResponse() == 7));
					mIsOwned = true; // 本地的的store和和google服务器的发生异常
					QuerySku(mOrderInfo.getSku());
					mResultPayInfo.setErrormessag(result.getMessage());
				} else {
					Log.e("onIabPurchaseFinished",  "purchasing  getResponse  isError" + result.getResponse());

					// Any other failure reports the billing message as the error and ends the
					// activity at once.
					mResultPayInfo.setErrormessag(result.getMessage());
					ShaZamAPI.getInstance().mStarkAPICallBack.onPayDone(mResultPayInfo.getResultErrorMsg(mOrderInfo, "error"));
					googlePayActivity.this.finish();
				}
			}
		}
	}

	/**
	 * 去服务器上查询道具信息
	 *
	 * @param skustr
	 */
	public void QuerySku(String skustr) {
		// Queries a one-SKU list with details requested, the true argument; the answer arrives in
		// googleQueryInventory.
		ArrayList<String> skuList = new ArrayList<String>();
		skuList.add(skustr);
		Log.e("QuerySku",  "QuerySku skustr:>>>> " + skustr);
		mIabHelper.queryInventoryAsync(true, skuList, mReceivedInventoryListener);
	}

	/**
	 * Logs fb_mobile_purchase with the content type, ShaZam order ID, currency and quantity from
	 * the order.
	 */
	public void FBEvent(Context context,OrderInfo orderInfo,String contenttype){
		AppEventsLogger logger = AppEventsLogger.newLogger(context);
		Bundle parameter = new Bundle();
		parameter.putString("fb_content_type", contenttype);
		parameter.putString("fb_content_id",  orderInfo.getShaZamOrderId());
		parameter.putString("fb_currency", orderInfo.getCurrency());
		parameter.putString("fb_num_items", orderInfo.getQuantity());
		logger.logEvent("fb_mobile_purchase", parameter);
	}
	/**
	 * Sets the AppsFlyer customer user ID, then tracks af_purchase with revenue taken from
	 * getAccount. The same fields plus the user ID are also posted as a form string on a new
	 * thread.
	 */
	private void AFpurchase(OrderInfo orderInfo, String contenttype) {
		AppsFlyerLib.setCustomerUserId(orderInfo.getUid());
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_revenue",
				orderInfo.getAccount());
		eventValue.put("af_content_type", contenttype);
		eventValue.put("af_content_id",
				orderInfo.getShaZamOrderId());
		eventValue.put("af_currency",
				orderInfo.getCurrency());
		eventValue.put("af_quantity",
				orderInfo.getQuantity());
		AppsFlyerLib.trackEvent(getApplication(),
				"af_purchase", eventValue);
		Log.e("AFpurchase>>>>>>>>orderInfo.getAccount>>>>>>>>>",
				orderInfo.getAccount());
		Log.e("AFpurchase>>>>>>>>>contenttype>>>>", contenttype);
		Log.e("AFpurchase>>orderInfo.getShaZamOrderId>>>>",
				orderInfo.getShaZamOrderId());
		Log.e("AFpurchase>>>>orderInfo.getCurrency>>>>>",
				orderInfo.getCurrency());
		Log.e("AFpurchase>>>>>getQuantity>>>>>>>>>", orderInfo.getQuantity());
		Log.e("AFpurchase>>>>>getPrice>>>>>>>>>", orderInfo.getPrice());

		final String param = "af_revenue=" + orderInfo.getAccount() + "&"
				+ "af_content_type=" + contenttype + "&" + "af_content_id="
				+ orderInfo.getShaZamOrderId() + "&" + "af_currency="
				+ orderInfo.getCurrency() + "&" + "af_quantity="
				+ orderInfo.getQuantity()
				+ "&af_customer_user_id=" + orderInfo.getUid();
		new Thread(new Runnable() {

			@Override
			public void run() {

				String AppsFlyer_URL_result = HttpRequest.sendPost(
						"http://mobile.payhost.example/mobile/appsflyer/",
						DeleteSpaceUitl.getDeleteSpaceString(param));
				Log.e("googlepayactivity", "AFpurchase-------->AppsFlyer_URL_result--->"+AppsFlyer_URL_result);
			}
		}).start();
	}
	/**
	 * True only after response 7, which tells googleConsume to report an error instead of relying
	 * on BuySuccess.
	 */
	private boolean mIsOwned = false;
	private Purchase mPurchase;
	/**
	 * Message codes for myHandler; what 2 is the retry, and BuyFailure carries no action.
	 */
	private final int BuySuccess = 0;
	private final int BuyFailure = 1;
	private ResultPayInfo mResultPayInfo;

	@SuppressLint("HandlerLeak")
	Handler myHandler = new  Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
				case BuySuccess:
					// Copies the ShaZam order ID into this activity's result before building the
					// ok string.
					mResultPayInfo.setShaZamOrderId(ShaZamAPI.getInstance().mResultPayInfo.getShaZamOrderId());
					Log.e("BuySuccess", " BuySuccess Result String  >>>>>>>"+mResultPayInfo.getResultdata(mOrderInfo, "ok"));
					ShaZamAPI.getInstance().mStarkAPICallBack.onPayDone(mResultPayInfo.getResultdata(mOrderInfo,"ok"));
					break;
				case BuyFailure:

					break;
				case 2:
					// 首次回传失败后重新向服务器发送支付数据
					if (!isPostSuccess) {
						new  Thread(new Runnable() {
						@Override
						public void run() {
							String Result1 = HttpRequest.sendPost("http://mobile.payhost.example/Hooks/GooglePlayPost/", mDatas);
							if (!Result1.isEmpty()) {
								try {
									JSONObject jsonObject = new JSONObject(Result1);
									String  state = jsonObject.getString("status");
									Log.e(TAG, "status:>>>"+state);
									if(state.equalsIgnoreCase("true")){//如果为true 则发送 AF event
										Log.e(TAG, "status:>>>luoguo");
										AFpurchase(mOrderInfo, "Google Pay");
										FBEvent( getApplicationContext(),mOrderInfo, "Google Pay");
										isPostSuccess = true;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {
								// The retry runs on a worker thread, so the Toast must be posted
								// to the UI thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(googlePayActivity.this, ConstantInfo.platform_orderinfo_title + mShaZamOrderId + ConstantInfo.google_orderinfo_title + mOrderId, Toast.LENGTH_LONG).show();
									}
								});
								// Both order IDs are also written out through FileUtils.saveFile
								// when the retry reply is empty.
								FileUtils.saveFile("订单号"+mShaZamOrderId+"  谷歌订单号："+mOrderId);
							}
						}
					}).start();
					}
					break;
				default:
					break;
			}
		};
	};

}
