/*
 * Runs a login screen that offers guest, Facebook and Google sign-in, plus links to registration,
 * account login and a privacy page. For Facebook and Google, the user id becomes a GET request to
 * one login endpoint with a type code: 1 for Facebook, 3 for Google. A worker thread stores the
 * raw reply in loginResult and posts Do_FbLoginFinish to myhandler, which parses it on the main
 * thread, passes uid and uname to ShaZamAPI and finishes. Guest sign-in registers a new account or
 * checks the stored one, then shows a confirming dialog. Each success reports a registration or
 * login event chosen by the bind flag and the type code.
 */
package com.mirobex.activity;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.example.shazamsdk.BaseActivity;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.mirobex.api.ConstantInfo;
import com.mirobex.api.ShaZamAPI;
import com.mirobex.facebook.unite.FBUserInfo;
import com.mirobex.tools.DeleteSpaceUitl;
import com.mirobex.tools.HttpRequest;
import com.mirobex.tools.PUtils;
import com.mirobex.tools.RemoveActivity;
import com.mirobex.tools.ResourceUtil;
import com.mirobex.tools.Utility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements
		GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener {

	private String TAG = "LoginActivity";
	private ImageButton mClose;
	private Button mLogin, mRegister, mLogin_google, faceBookLoginBtn,
			sign_guest;
	private TextView tv_privacy;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Request code used both to launch a Google connection resolution and to recognise its result
	 * in onActivityResult.
	 */
	private static final int RC_SIGN_IN = 9001;
	private CallbackManager facebookCallbackManager;
	/**
	 * Records which channel started the current sign-in: FaceBook or Google before their request
	 * is sent, and NONE after a successful guest reply.
	 */
	private ChannelName loginChannelName = ChannelName.NONE;
	/**
	 * Progress dialog shared by all three flows; each flow replaces it with a new one, and the
	 * worker thread dismisses it once the reply arrives.
	 */
	public ProgressDialog dialog = null;
  
	/**
	 * Written by the guest worker thread from the server reply and read later by the confirmation
	 * dialog's button, which hands them to ShaZamAPI.
	 */
	private String uid ;
	private String uname ;
	/**
	 * Raw server reply of the latest Facebook or Google request; a null or empty value is reported
	 * as a login error by fbFoShaZamCallback.
	 */
	private static String loginResult = "";

	/**
	 * Message codes for myhandler: Do_Finish closes the activity, Do_FbLoginFinish parses
	 * loginResult.
	 */
	private static final int Do_Finish = 0;
	private static final int Do_FbLoginFinish = 1;

	public static void show(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and every view id are looked up by name through ResourceUtil rather than
		// through generated constants.
		setContentView(ResourceUtil.getLayoutId(this, "activity_login"));
		RemoveActivity.getInstance().addActivity(this);
		// GoogleLoginInit must run before initView so that mGoogleApiClient exists when the Google
		// button is pressed; the client connects only on that press.
		GoogleLoginInit();
		initView();

	}

	private void initView() {
		LinearLayout ll_login = (LinearLayout) findViewById(ResourceUtil.getId(
				this, "ll_login"));
		// Sizes the login panel to i_width by i_height.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				i_width, i_height);
		ll_login.setLayoutParams(params);

		mRegister = (Button) findViewById(ResourceUtil.getId(this, "btn_register"));
		mLogin = (Button) findViewById(ResourceUtil.getId(this, "btn_login"));
		mRegister.setOnClickListener(new RegisterClickListener());
		mLogin.setOnClickListener(new LoginClickListener());

		mClose = (ImageButton) findViewById(ResourceUtil.getId(this, "ib_close"));
		mClose.setOnClickListener(new CloseClickListener());
		mLogin_google = (Button) findViewById(ResourceUtil.getId(this,"sign_in_button"));
		mLogin_google.setOnClickListener(new GoogleLogin());

		faceBookLoginBtn = (Button) findViewById(ResourceUtil.getId(this,"facebook_login_Button"));
		faceBookLoginBtn.setOnClickListener(new FacebookLogin());

		sign_guest = (Button) findViewById(ResourceUtil.getId(this,"sign_cuest"));
		sign_guest.setOnClickListener(new GuestLoginListener());

		tv_privacy = (TextView) findViewById(ResourceUtil.getId(this,"tv_privacy"));
		tv_privacy.setOnClickListener(new PrivacyClickListener());

		// initFacebook registers its callback on this manager and onActivityResult forwards
		// results to it, so it must exist before the Facebook button is used.
		facebookCallbackManager = CallbackManager.Factory.create();
    }

	public void GoogleLoginInit() {
		// Requests the Plus login and Games scopes; connection outcomes come back to this
		// activity's onConnected, onConnectionFailed and onConnectionSuspended.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN).addApi(Games.API)
				.addScope(Games.SCOPE_GAMES).build();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.e(TAG, "-------  Google Game Connected  fail  --------"+connectionResult.hasResolution());
		// A failure with a resolution, such as an account choice, opens that screen under
		// RC_SIGN_IN, and onActivityResult reconnects on RESULT_OK. If the intent cannot be sent,
		// it retries connect directly. A failure without a resolution is only logged.
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(this, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e1) {
				mGoogleApiClient.connect(); 
			}
		}
	}
 
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onConnected(Bundle bundle) {
		FBUserInfo fbUserInfo = new FBUserInfo();
		Log.e(TAG, "-------  Google Game Connected  succe  --------");
		// Only the account name is used: it becomes the user id sent to the server. The Account
		// object is built only for logging.
		String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
		Account account = new Account(accountName,
				"com.google");

		Log.e(TAG, "accountName:>>>" + accountName);
		Log.e(TAG, "PersonName account_toString:>>>" + account.toString());

		if (mGoogleApiClient.isConnected()) {
			// The default account is cleared right after its name is read, before the server
			// request starts.
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
		}

		fbUserInfo.setUserId(accountName);
		GoogleUpdateUI(fbUserInfo); 
	}
  
	@Override
	public void onConnectionSuspended(int cause) {
		mGoogleApiClient.connect();
	}
   
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Facebook SDK only delivers its login outcome to the registered callback if activity
		// results are forwarded here.
		facebookCallbackManager.onActivityResult(requestCode, resultCode, data);

		if (requestCode == RC_SIGN_IN) {
			if (resultCode == RESULT_OK) {
				// Connects only when the client is neither connecting nor connected, so a
				// returning resolution never starts a second connection.
				if (!mGoogleApiClient.isConnecting() && !mGoogleApiClient.isConnected()) {
					mGoogleApiClient.connect(); 
				}
			}
		}
	}

	private void initFacebook() {  

		// Login starts before the callback is registered; the outcome arrives later through
		// onActivityResult, by which time the callback is in place. Each button press registers a
		// callback again.
		LoginManager.getInstance().logInWithReadPermissions(this,
				Arrays.asList("public_profile", "user_friends"));
		LoginManager.getInstance().registerCallback(facebookCallbackManager,
				new FacebookCallback<LoginResult>() {

					@Override
					public void onSuccess(LoginResult result) {
						FBUserInfo fbUserInfo = new FBUserInfo();
						AccessToken accessToken = result.getAccessToken();
						Log.e(TAG,
								"-----    Facebook   LoginResult  onSuccess   -------");
						Log.e(TAG,
								"Facebook   LoginResult  accessToken.getuid():>>>"
										+ accessToken.getUserId());
						// Application id, refresh time and token are copied into FBUserInfo, but
						// only the user id goes into the server request.
						fbUserInfo.setApplicationId(accessToken
								.getApplicationId());
						fbUserInfo.setLastRefresh(accessToken.getLastRefresh());
						fbUserInfo.setUserId(accessToken.getUserId());
						fbUserInfo.setToken(accessToken.getToken());
						FaceBookUpdateUI(fbUserInfo);
					}

					@Override
					public void onError(FacebookException error) {
						Log.e(TAG,
								"-----    Facebook   LoginResult  onError   -------");
						Log.e(TAG,
								"Facebook   LoginResult  error:>>>"
										+ error.toString());
						// A toast is shown only when the network is down; other errors are just
						// logged.
						if (!isNetworkAvailable(LoginActivity.this)) {
							showToast("check the network connection!",
									Toast.LENGTH_SHORT);
						}
					}

					@Override
					public void onCancel() {
						Log.e(TAG,
								"-----    Facebook   LoginResult  onCancel   -------");
					}
				});
    }

	private void FaceBookUpdateUI(FBUserInfo user) {
		// Cleared so that a reply left from an earlier attempt cannot be parsed for this one.
		loginResult = "";
		loginChannelName = ChannelName.FaceBook;
		dialog = showDialog();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		// The Facebook SDK session is logged out as soon as the user id has been read.
		LoginManager.getInstance().logOut();
		StringBuffer param = new StringBuffer();
		// Builds, for example, uname=<facebook id>&passwd=0&appId=<appId>&type=1, which passes
		// through DeleteSpaceUitl.getDeleteSpaceString before sending.
		param.append("uname=" + user.getUserId());
		param.append("&passwd=" + 0);
		param.append("&appId=" + ShaZamAPI.getInstance().appId);
		param.append("&type=1");

		if (user != null) {
			// The request runs off the main thread; posting Do_FbLoginFinish moves parsing and any
			// toast back onto the main thread.
			new Thread(new Runnable() {
				public void run() {
					loginResult = HttpRequest.sendGet("http://mobile.sdkhost.example/mobile/fblogin/", DeleteSpaceUitl.getDeleteSpaceString(param.toString()));
					dialog.dismiss();
					myhandler.sendEmptyMessage(Do_FbLoginFinish);
				}
			}).start();
		}

	}

	private void fbFoShaZamCallback() {
		// Expects {"state":"ok","data":{"uid","uname","bind","type"}}. Any other state shows the
		// server's msg, and a missing key raises JSONException, which shows the generic login
		// error.
		if (!Utility.isEmpty(loginResult)) {
			try {
				JSONObject json = new JSONObject(loginResult);
				if (json.getString("state").equals("ok")) {
					JSONObject data = json.getJSONObject("data");
					String uid = data.getString("uid");
					String uname = data.getString("uname");
					ShaZamAPI.getInstance().setUserInfos(uid, uname);
					int bind = data.getInt("bind");
					int type = data.getInt("type");
					// The server's type code is stored as login_type, replacing the value set by
					// any earlier sign-in.
					PUtils.setInt(this, "login_type", type);
					// Do_Finish is only queued, so AFEvent below still runs before finish() is
					// called.
					myhandler.sendEmptyMessage(Do_Finish);
					Log.e(TAG, "bind---" + bind);
					Log.e(TAG, "type---" + type);
					Log.e(TAG, "uid---" + uid);

					AFEvent(bind, type, uid, uname);

				} else {
					showToast(json.getString("msg"), Toast.LENGTH_LONG);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast(ConstantInfo.getLogin_error(), Toast.LENGTH_LONG);
			}
		} else {
			showToast(ConstantInfo.getLogin_error(), Toast.LENGTH_LONG);
		}
	}

	// Only the name is kept: the password is not stored on the device, and one stored before is cleared.
	protected void saveUser(String userName, String password) {
		PUtils.setString(this, "uname", userName);
		PUtils.setString(this, "pwd", "");
	}

	/**
	 * Same flow as FaceBookUpdateUI with type=3 and no SDK logout. No request is sent when the
	 * account name is null.
	 */
	private void GoogleUpdateUI(FBUserInfo userInfo) {
		loginResult = "";
		loginChannelName = ChannelName.Google;
		dialog = showDialog();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		StringBuffer param = new StringBuffer();
		param.append("uname=" + userInfo.getUserId());
		param.append("&passwd=" + 0);
		param.append("&appId=" + ShaZamAPI.getInstance().appId);
		param.append("&type=3");

		if (userInfo.getUserId() != null) {
			new Thread(new Runnable() {
				public void run() {
					loginResult = HttpRequest.sendGet("http://mobile.sdkhost.example/mobile/fblogin/", DeleteSpaceUitl.getDeleteSpaceString(param.toString()));
					dialog.dismiss();
					myhandler.sendEmptyMessage(Do_FbLoginFinish);
				}
			}).start();
		}
    }
    
	// An empty guest name registers a new guest account; otherwise the stored guest name is checked.
	private void requestNet(final String path, final String guest) {
		dialog = showDialog();
		// The timestamp is sent in both branches but only signed in the registration branch.
		long time = getTime();
		StringBuilder param = new StringBuilder();
		if (guest.equals("")) {
			String key = "REGISTER_SIGN_KEY_PLACEHOLDER";
			// The registration sign is the MD5 of the time and key joined as text: time 12345
			// signs encodeMD5("12345" + key).
			String sign = Utility.encodeMD5(time + key);

			param.append("appId=" + ShaZamAPI.getInstance().appId);
			param.append("&channel=" + ShaZamAPI.getInstance().channel);
			param.append("&imei=" + ShaZamAPI.getInstance().basicInfo.getImei());
			param.append("&screenSize="
					+ ShaZamAPI.getInstance().basicInfo.getScreenResolution());
			param.append("&phoneInfo="
					+ ShaZamAPI.getInstance().basicInfo.getPhoneInfo());
			param.append("&osVersion="
					+ ShaZamAPI.getInstance().basicInfo.getOsVersion());
			param.append("&phoneNum="
					+ ShaZamAPI.getInstance().basicInfo.getPhoneNum());
			param.append("&time=" + time);
			param.append("&sign=" + sign);

		} else {
			String key = "CHECK_SIGN_KEY_PLACEHOLDER";
			// The check sign covers the guest name and key only, and this branch sends gameId
			// rather than appId.
			String sign = Utility.encodeMD5(guest + key);
			param.append("uname=" + guest);
			param.append("&time=" + time);
			param.append("&sign=" + sign);
			param.append("&gameId=" + ShaZamAPI.getInstance().appId);
		}

		new Thread(new Runnable() {
			JSONObject jsonObject;
			String pwd;

			public void run() {
				String result = HttpRequest.sendGet(path, DeleteSpaceUitl.getDeleteSpaceString(param.toString()));
				// The progress dialog is dismissed before the reply is parsed, so every outcome
				// below runs without it.
				dialog.dismiss();
				boolean empty = Utility.isEmpty(result);
				try {
					if (!empty) {
						jsonObject = new JSONObject(result);

						// State is compared ignoring case here, while fbFoShaZamCallback requires
						// exactly "ok".
						if (jsonObject.getString("state").equalsIgnoreCase("ok")) {
							loginChannelName = ChannelName.NONE;
							JSONObject data = jsonObject.getJSONObject("data");
							uid = data.getString("uid");
							uname = data.getString("uname");
							// Only the registration reply carries passwd, which is stored as
							// GuestPwd. AFEvent gets bind 0 for a new guest and 1 for a returning
							// one, with type 4.
							if (guest.equals("")) {
								pwd = data.getString("passwd");
								PUtils.setString(LoginActivity.this,"GuestPwd", pwd);
								AFEvent(0, 4, uid, uname);  
							} else {
								AFEvent(1, 4, uid, uname);
							}
							// Storing GuestUname makes the next guest press take the checkid path
							// instead of registering again.
							PUtils.setString(LoginActivity.this, "GuestUname",
									uname);
							PUtils.setInt(LoginActivity.this, "login_type", 4);
							// The dialog must be built on the UI thread; uid and uname are already
							// set when it runs.
							runOnUiThread(new Runnable() {
								public void run() {
									dialog(LoginActivity.this,
											"",getString(ResourceUtil.getStringId(LoginActivity.this,"nnsdk_email_bind_tis")),
											getString(ResourceUtil.getStringId(LoginActivity.this,"nnsdk_confirm")));
								}
							});

						} else {
							// This runs on the worker thread, so the thread-aware toast helper is
							// used.
							showToastThread(ConstantInfo.getLogin_error(), Toast.LENGTH_LONG);
						}
					} else {
						showToastThread(ConstantInfo.getLogin_error(), Toast.LENGTH_LONG);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToastThread(ConstantInfo.getLogin_error(), Toast.LENGTH_LONG);
				}

			}
		}).start();
	}

	@SuppressLint("HandlerLeak")
	Handler myhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Do_Finish:
				finish();
				break;
			case Do_FbLoginFinish:
				fbFoShaZamCallback();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Sets the AppsFlyer customer id. With bind 0 it logs a registration, otherwise a login,
	 * labelled by type: 1 Facebook, 3 Google, 4 Guest. For example, bind 1 and type 3 logs "Login
	 * from Google" and sends af_login with that label, uname and uid. An unknown type sends the
	 * event with an empty map and no logger event.
	 */
	private void AFEvent(int bind, int type, String uid, String uname) {
		AppsFlyerLib.setCustomerUserId(uid);
		Map<String, Object> eventValue = new HashMap<String, Object>();
		if (bind == 0) { 
			switch (type) {
			case 3:
				facebookEventLogger.logEvent("Register from Google");
				eventValue.put("af_destination_a", "Register from Google");
				eventValue.put("af_destination_b", uname);
				eventValue.put("af_customer_user_id", uid);   
				break;
			case 1:
				facebookEventLogger.logEvent("Register from Facebook");
				eventValue.put("af_destination_a", "Register from Facebook");
				eventValue.put("af_destination_b", uname);
				eventValue.put("af_customer_user_id", uid);

				break;
			case 4:
				facebookEventLogger.logEvent("Register from Guest");
				eventValue.put("af_destination_a", "Register from Guest");
				eventValue.put("af_destination_b", uname);
				eventValue.put("af_customer_user_id", uid);

				break;
			default:
				break;
			}
			AppsFlyerLib.trackEvent(getApplication(),"af_complete_registration", eventValue);

		} else {
			switch (type) {
			case 1:
				eventValue.put("af_destination_a", "Login from Facebook");
				eventValue.put("af_destination_b", uname);
				eventValue.put("af_customer_user_id", uid);
				facebookEventLogger.logEvent("Login from Facebook");

				break;
			case 3:
				eventValue.put("af_destination_a", "Login from Google");
				eventValue.put("af_destination_b", uname);
				eventValue.put("af_customer_user_id", uid);
				facebookEventLogger.logEvent("Login from Google");
				break;
			case 4:
				eventValue.put("af_destination_a", "Login from Guest");
				eventValue.put("af_destination_b", uname);
				eventValue.put("af_customer_user_id", uid);
				facebookEventLogger.logEvent("Login from Guest");
				break;
			default:
				break;
			}
			AppsFlyerLib.trackEvent(getApplication(), "af_login", eventValue);
		}
	}

	/**
	 * The dialog cannot be closed by touching outside, so the confirm button is the only way on.
	 */
	public void dialog(Context context, String title, String msg, String ok) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);

		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This dialog parameter shadows the progress-dialog field. The click hands uid and
				// uname to ShaZamAPI before anything is closed.
				if (dialog != null) {
					ShaZamAPI.getInstance().setUserInfos(uid,uname);
					dialog.dismiss();
				}
				// CloseActivity is posted to sign_guest's message queue, so it runs after this
				// click handler has returned.
				sign_guest.post(new Runnable() {
					@Override
					public void run() {
						ShaZamAPI.getInstance().CloseActivity();
					}
				});
			}
		});

		Dialog dia = builder.create();
		dia.setCanceledOnTouchOutside(false);
		dia.show();
	}

	class RegisterClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
		}
	}

	class LoginClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(LoginActivity.this,GamesDomLoginActivity.class));
		}
	}

	class CloseClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Ends the flow through RemoveActivity.exit(), with this activity registered there in
			// onCreate.
			RemoveActivity.getInstance().exit();
		}
	}

	class PrivacyClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens the privacy page with ACTION_VIEW in whatever app handles the link.
			Uri uri = Uri.parse("http://mobile.sdkhost.example/privacy/en");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}

	class GuestLoginListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String GuestUname = PUtils.getString(LoginActivity.this,"GuestUname", "");
			// No stored guest name means registering through randReg; otherwise the stored name is
			// verified through checkid.
			if (GuestUname.isEmpty()) {
				requestNet("http://mobile.sdkhost.example/mobile/randReg/", "");
			} else {
			    requestNet("http://mobile.sdkhost.example/mobile/checkid/", GuestUname);
			}
		}
	}

	class FacebookLogin implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			initFacebook();
		}
	}

	class GoogleLogin implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Without a network only a toast is shown; otherwise connect starts sign-in, and the
			// outcome arrives in onConnected or onConnectionFailed.
			if (!isNetworkAvailable(LoginActivity.this)) {
				showToast("check the network connection!", Toast.LENGTH_SHORT);
			} else {
				mGoogleApiClient.connect();
				if (!mGoogleApiClient.isConnecting()) {
					mGoogleApiClient.connect();
				}
			}
		}
	}
    
    
	/**
	 * Channel of the sign-in in progress, held in loginChannelName.
	 */
	private enum ChannelName {
		NONE, FaceBook, Google
	}
}
