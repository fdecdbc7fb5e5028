/*
 * Registers a new account by email and password. The play-game button first checks the terms box,
 * then the email, password, repeated password and network, in that order. It then posts device
 * details, the name and the password's MD5 hash to the registration endpoint on a background
 * thread. A state of ok saves the name, sends the registration events, passes the uid and name to
 * ShaZamAPI and closes the SDK screens on the main thread; other replies become toasts. The
 * remaining buttons leave this screen, exit through RemoveActivity, toggle the terms box or open
 * the privacy page.
 */
package com.mirobex.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.example.shazamsdk.BaseActivity;
import com.mirobex.api.ConstantInfo;
import com.mirobex.api.ShaZamAPI;
import com.mirobex.tools.DeleteSpaceUitl;
import com.mirobex.tools.HttpRequest;
import com.mirobex.tools.PUtils;
import com.mirobex.tools.RemoveActivity;
import com.mirobex.tools.ResourceUtil;
import com.mirobex.tools.Utility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {

	private ImageButton mBackpre;
	private ImageButton mClose;
	private Button mPlayGame;
	private EditText accountET = null;
	private EditText pwdET = null;
	private EditText repwdET = null;
	private String uid = null;
	private String uname = null;
	private TextView tv_privacy;
	private ImageButton ib_check;
	/**
	 * Whether the terms box is ticked; it starts ticked, and registration proceeds only while it
	 * is.
	 */
	private boolean isCheck = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(this, "activity_register"));
		// Registered with RemoveActivity so that the close button's exit() covers this screen too.
		RemoveActivity.getInstance().addActivity(this);
		initview();

	}

	private void initview() {
		LinearLayout ll_register = (LinearLayout) findViewById(ResourceUtil
				.getId(this, "ll_register"));
		// Sizes the form from i_width and i_height, which come from BaseActivity.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				i_width, i_height);
		ll_register.setLayoutParams(params);

		mBackpre = (ImageButton) findViewById(ResourceUtil.getId(this,
				"ib_back_pre"));
		mClose = (ImageButton) findViewById(ResourceUtil.getId(this,
				"ib_close"));
		mPlayGame = (Button) findViewById(ResourceUtil.getId(this,
				"btn_playgame"));
		accountET = (EditText) findViewById(ResourceUtil.getId(this,
				"mr_account"));
		pwdET = (EditText) findViewById(ResourceUtil.getId(this, "mr_pwd"));
		repwdET = (EditText) findViewById(ResourceUtil.getId(this,
				"mr_pwd_agin"));
		ib_check = (ImageButton) findViewById(ResourceUtil.getId(this,
				"ib_check"));
		tv_privacy = (TextView) findViewById(ResourceUtil.getId(this,
				"tv_privacy"));
		accountET.setTypeface(Typeface.MONOSPACE);
		pwdET.setTypeface(Typeface.MONOSPACE);
		repwdET.setTypeface(Typeface.MONOSPACE);

		setOnclick();
	}

	private void setOnclick() {
		mBackpre.setOnClickListener(new BackpreClickListener());
		mClose.setOnClickListener(new CloseClickListener());
		ib_check.setOnClickListener(new CheckClickListener());
		mPlayGame.setOnClickListener(new PlayGameClickListener());
		tv_privacy.setOnClickListener(new PrivacyClickListener());

	}

	// Only the name is kept: the password is not stored on the device, and one stored before is cleared.
	protected void saveUser(String user, String pwd) {
		PUtils.setString(RegisterActivity.this, "uname", user);
		PUtils.setString(RegisterActivity.this, "pwd", "");
		PUtils.setInt(RegisterActivity.this, "login_type", 5);
	}

	/** 打印注册Facebook事件 */
	private void FbEvent(String userId, String uname) {
		// The AppsFlyer customer user id is set first so that the event below is tied to the new
		// uid. Then the Facebook event and af_complete_registration are logged with the name and
		// uid.
		AppsFlyerLib.setCustomerUserId(userId);
		facebookEventLogger.logEvent("Register from Gamesdom");
		// appsflyer
		String eventName = "Register from Gamesdom";
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put("af_destination_a", eventName);
		eventValue.put("af_destination_b", uname);
		eventValue.put("af_customer_user_id", userId);
		AppsFlyerLib.trackEvent(getApplication(), "af_complete_registration",
				eventValue);
	}

	class BackpreClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			RegisterActivity.this.finish();
		}

	}

	class CloseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Calls RemoveActivity.exit() rather than only finishing this screen as the back
			// button does.
			RemoveActivity.getInstance().exit();
		}

	}

	class CheckClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Each tap flips the flag and swaps the box image to match.
			isCheck = !isCheck;
			if (isCheck) {
				ib_check.setBackgroundResource(ResourceUtil.getDrawableId(
						RegisterActivity.this, "check_bj_ok"));
			} else {
				ib_check.setBackgroundResource(ResourceUtil.getDrawableId(
						RegisterActivity.this, "check_bj"));
			}
		}

	}

	class PlayGameClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			Log.e(TAG, "ischeck---" + isCheck);
			// With the box unticked, a tap does nothing and shows no message.
			if (isCheck) {
				final String userNameStr = accountET.getText().toString();
				final String pwdStr = pwdET.getText().toString();
				String rePwdStr = repwdET.getText().toString();
				// The first failing check is shown on its field: the account must be a non-empty
				// email, the password must be non-empty and pass checkPwd, and the repeat must
				// match. A mismatch clears both password fields. Without a network, only a toast
				// is shown.
				if (Utility.isEmpty(userNameStr) || !Utility.isEmail(userNameStr)) {

					Log.e(TAG, "不是邮箱");
					CheckEditText(accountET, ResourceUtil.getStringId(
							RegisterActivity.this, "nn_account_info_correctly_re"));
				} else if (Utility.isEmpty(pwdStr)
						|| !Utility.checkPwd(pwdStr)) {
					CheckEditText(pwdET, ResourceUtil.getStringId(
							RegisterActivity.this, "nnsdk_editnewpwd_reg"));
				} else if (!pwdStr.equals(rePwdStr)) {
					CheckEditText(repwdET, ResourceUtil.getStringId(
							RegisterActivity.this, "nnsdk_pwdnotmatcherrmsg"));
					pwdET.setText("");
					repwdET.setText("");
				} else if (!isNetworkAvailable(RegisterActivity.this)) {
					showToast(" check the network connection!", Toast.LENGTH_SHORT);
				} else {
					final StringBuffer param = new StringBuffer();
					param.append("appId=" + ShaZamAPI.getInstance().appId);
					param.append("&channel="+ ShaZamAPI.getInstance().channel);
					param.append("&osVersion="+ ShaZamAPI.getInstance().basicInfo.getOsVersion());
					param.append("&phoneInfo="+ ShaZamAPI.getInstance().basicInfo.getPhoneInfo());
					param.append("&imei="+ ShaZamAPI.getInstance().basicInfo.getImei());
					param.append("&screenResolution="+ ShaZamAPI.getInstance().basicInfo.getScreenResolution());
					param.append("&latitude="+ ShaZamAPI.getInstance().basicInfo.getLatitude());
					param.append("&longitude="+ ShaZamAPI.getInstance().basicInfo.getLongitude());
					param.append("&phoneNum="+ ShaZamAPI.getInstance().basicInfo.getPhoneNum());
					// Only the name is URI-encoded. The password leaves the device only as its MD5
					// hash, so the same password always sends the same hash.
					param.append("&uname=" + Uri.encode(userNameStr));
					param.append("&passwd=" + Utility.encodeMD5(pwdStr));
					dialog = showDialog();
					// The request runs off the main thread; results come back as toasts through
					// showToastThread or through runOnUiThread.
					new Thread(new Runnable() {
						@Override
						public void run() {
							// http 请求 注册 请求解析json数据
							String Result = HttpRequest.sendPost("https://mobile.platform.example/mobile/reg/",
									DeleteSpaceUitl.getDeleteSpaceString(param.toString()));
							dialog.dismiss();
							// An empty reply is treated like a parse failure and shows the generic
							// registration error.
							if(!Result.equals("")){
								JSONObject json;
								try {
									json = new JSONObject(Result);
									// On state ok, the new uid and name are saved, reported and
									// handed to ShaZamAPI before the screens close.
									if (json.getString("state").equals("ok")) {
										JSONObject dataobj = json.getJSONObject("data");
										uid = dataobj.getString("uid");
										uname = dataobj.getString("uname");
										saveUser(uname, pwdStr);// 保存账号
										FbEvent(uid, uname);
										ShaZamAPI.getInstance().setUserInfos(uid, uname);
										RegisterActivity.this
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														// 关闭窗口 注意：该窗口关闭操作必须在主线程执行，否则报错
														ShaZamAPI.getInstance()
																.CloseActivity();
													}
												});
									} else {
										// errrocode 是string类型，
										int num = Integer.valueOf(json.getString("msg"));
										// msg holds a numeric error code as text; for example, "3"
										// becomes 3, which getErrorInfo turns into the message
										// shown.
										String msg = getErrorInfo(num);
										Log.d(TAG, "Msg:>>>>>" + msg);
										showToastThread(msg, Toast.LENGTH_LONG);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									showToastThread(ConstantInfo.getRegistration_error(), Toast.LENGTH_LONG);
								}
							}else{
								showToastThread(ConstantInfo.getRegistration_error(), Toast.LENGTH_LONG);
							}
						}
					}).start();
				}
			}
		}

	}

	// 隐私条款
	class PrivacyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			/**
			 * 点击隐藏条款后，跳转到条款地址
			 */
			Uri uri = Uri.parse("http://mobile.platform.example/privacy/en");
			// Opens the privacy page in whatever app handles the view intent, leaving this screen
			// underneath.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}
}
