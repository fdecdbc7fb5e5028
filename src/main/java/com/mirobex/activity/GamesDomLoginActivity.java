/*
 * Shows an email-and-password login screen and sends the credentials to a login endpoint on a
 * worker thread. initView wires the buttons and prefills the fields from stored preferences. The
 * play-game listener checks the input, then the worker thread posts the form and parses the JSON
 * reply. On success it stores the user through ShaZamAPI and PUtils, logs analytics events, and
 * closes every activity registered with RemoveActivity. On failure it clears the password field
 * through myHandler and shows a toast.
 */
package com.mirobex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class GamesDomLoginActivity extends BaseActivity
{

    private EditText accountET = null;
    private EditText pwdET = null;
    private final int CLEAREDITTEXT = 0;
    /**
     * The click listener copies both fields here on the UI thread, and the worker thread it starts
     * reads them to build the request.
     */
    private String userName = null;
    private String password = null;

    private ImageButton mBackpre;
    private ImageButton mClose;
    private Button mPlayGame;
    private TextView tv_forgetpwd;

    @SuppressLint("HandlerLeak")
    Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // CLEAREDITTEXT is a final int set to a constant, which is what allows it as a
                // case label.
                case CLEAREDITTEXT:
                    pwdET.setText("");
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(this, "activity_gdlogin"));
        // Registering here lets a later RemoveActivity exit() call close this screen together with
        // the others it holds.
        RemoveActivity.getInstance().addActivity(this);
        initView();
    }

    public void setUserInfo()
    {
        Intent data = getIntent();
        if (data != null)
        {
            String uname_changpwd = data.getStringExtra("uname_changpwd");
            String pwd_changpwd = data.getStringExtra("pwd_changpwd");
            if (!Utility.isEmpty(uname_changpwd) && !Utility.isEmpty(pwd_changpwd))
            {
                accountET.setText(uname_changpwd);
                pwdET.setText(pwd_changpwd);
            }
        }
    }

    class BackpreClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            // Closes only this screen, while the close button below goes through RemoveActivity's
            // exit().
            finish();
        }

    }

    class CloseClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            RemoveActivity.getInstance().exit();
        }

    }

    class ForgetPwdClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            startActivity(new Intent(GamesDomLoginActivity.this, ForgetPwdActivity.class));
        }
    }

    private void initView()
    {
        LinearLayout ll_login = (LinearLayout) findViewById(ResourceUtil.getId(this, "ll_gdlogin"));
        // i_width and i_height are inherited from BaseActivity and fix the size of the root login
        // layout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(i_width, i_height);

        ll_login.setLayoutParams(params);

        mBackpre = (ImageButton) findViewById(ResourceUtil.getId(this, "ib_back_pre"));
        mClose = (ImageButton) findViewById(ResourceUtil.getId(this, "ib_close"));
        mPlayGame = (Button) findViewById(ResourceUtil.getId(this, "btn_playgame"));
        tv_forgetpwd = (TextView) findViewById(ResourceUtil.getId(this, "tv_forgetpwd"));

        mBackpre.setOnClickListener(new BackpreClickListener());
        mClose.setOnClickListener(new CloseClickListener());
        // 登陆监听
        mPlayGame.setOnClickListener(new PlayGameClickListener());
        tv_forgetpwd.setOnClickListener(new ForgetPwdClickListener());

        accountET = (EditText) findViewById(ResourceUtil.getId(this, "mr_account"));
        pwdET = (EditText) findViewById(ResourceUtil.getId(this, "mr_pwd"));
        accountET.setText(PUtils.getString(this, "uname", ""));
        // saveUser always writes an empty "pwd", so after one successful login this prefill is
        // empty and only the account name comes back.
        pwdET.setText(PUtils.getString(this, "pwd", ""));
        accountET.setTypeface(Typeface.MONOSPACE);
        pwdET.setTypeface(Typeface.MONOSPACE);
    }

    /**
     * 保存到本地
     * Only the name is kept: the password is not stored on the device, and one stored before is cleared.
     *
     * @param name
     * @param password
     */
    protected void saveUser(String name, String password)
    {

        PUtils.setString(this, "uname", name);
        PUtils.setString(this, "pwd", "");
        // Writes login_type 5 next to the name, so later reads of that key see this email login.
        PUtils.setInt(this, "login_type", 5);

    }

    /**
     * 取消输入框的焦点
     */
    private void ClearPasswordFocus()
    {
        accountET.clearFocus();
        pwdET.clearFocus();
    }

    class PlayGameClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
            userName = accountET.getText().toString();
            password = pwdET.getText().toString();
            // An empty name and a name that fails isEmail give the same message, and the check
            // stops before the password is looked at.
            if (Utility.isEmpty(userName) || !Utility.isEmail(userName))
            {
                Log.e(TAG, "不是邮箱");
                CheckEditText(accountET, ResourceUtil.getStringId(GamesDomLoginActivity.this, "nn_account_info_correctly"));
                return;
            }

            if (Utility.isEmpty(password))
            {
                CheckEditText(pwdET, ResourceUtil.getStringId(GamesDomLoginActivity.this, "nn_pwd_info"));
                return;
            } else if (password.length() > 20)
            {
                CheckEditText(pwdET, ResourceUtil.getStringId(GamesDomLoginActivity.this, "nnsdk_passworderrmsg"));
                return;
            }

            if (!isNetworkAvailable(GamesDomLoginActivity.this))
            {
                showToast(" check the network connection!", Toast.LENGTH_SHORT);
                return;
            }

            // Clears focus from both fields before the progress dialog opens.
            ClearPasswordFocus();

            dialog = showDialog();
            new Thread()
            {

                @Override
                public void run()
                {
                    StringBuffer param = new StringBuffer();
                    param.append("uname=" + Uri.encode(userName));
                    param.append("&passwd=" + Utility.encodeMD5(password));
                    param.append("&appId=" + ShaZamAPI.getInstance().appId);

                    String Result = HttpRequest.sendPost("https://mobile.login-portal.example/mobile/login/",
                            DeleteSpaceUitl.getDeleteSpaceString(param.toString()));
                    // The dialog is dismissed before the reply is parsed, so it closes whether the
                    // request succeeds or fails.
                    dialog.dismiss();

                    // 解析返回数据
                    if (!Utility.isEmpty(Result))
                    {
                        try
                        {
                            JSONObject json = new JSONObject(Result);
                            // Any state other than "ok" counts as a failed login. A missing
                            // "state" key throws JSONException and reaches the catch below.
                            if (json.getString("state").equals("ok"))
                            {
                                // 登陆成功
                                PUtils.setBoolean(GamesDomLoginActivity.this, "fb_login", false);
                                JSONObject data = json.getJSONObject("data");
                                // getString throws if "uid" or "uname" is absent from data. In
                                // that case the toast below is shown and saveUser is never
                                // reached.
                                String uid = data.getString("uid");
                                String uname = data.getString("uname");
                                ShaZamAPI.getInstance().setUserInfos(uid, uname);
                                // Saves the name that was typed, not the uname the server
                                // returned, since PUtils "uname" is what initView prefills next
                                // time.
                                saveUser(userName, password);
                                FbEvent(data.getString("uid"), uname);
                                // Posting to the button's view hands the exit to the UI thread,
                                // because this code is still on the worker thread.
                                mPlayGame.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // 关闭游戏界面所有页面
                                        RemoveActivity.getInstance().exit();
                                    }
                                });
                            } else
                            {
                                // 登陆失败
                                myHandler.sendEmptyMessage(CLEAREDITTEXT);
                                // The password field is cleared through myHandler because views
                                // cannot be changed from this thread.
                                showToastThread(getString(ResourceUtil.getStringId(GamesDomLoginActivity.this, "Login_error")),
                                        Toast.LENGTH_SHORT);
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                            showToastThread(ConstantInfo.getLogin_error(), Toast.LENGTH_SHORT);
                        }
                    } else
                    {
                        // An empty reply is shown with the same generic login-error text used for
                        // a reply that cannot be parsed.
                        JSONObject json = new JSONObject();

                        try
                        {
                            json.put("state", "error");
                            json.put("msg", ConstantInfo.getLogin_error());
                            showToastThread(json.getString("msg"), Toast.LENGTH_SHORT);
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                }
            }.start();

        }

    }

    private void FbEvent(String uid, String uname)
    {
        // The customer id is set before trackEvent so the af_login event below carries this uid.
        AppsFlyerLib.setCustomerUserId(uid);
        // ------------------facebook统计
        facebookEventLogger.logEvent("Login from Portal");

        // -------------------appsflyer统计
        Map<String, Object> eventValue = new HashMap<String, Object>();
        // Both the Facebook event and the AppsFlyer destination use the same "Login from Portal"
        // label, keeping the two trackers in step.
        eventValue.put("af_destination_a", "Login from Portal");
        eventValue.put("af_destination_b", uname);
        eventValue.put("af_customer_user_id", uid);

        AppsFlyerLib.trackEvent(this, "af_login", eventValue);
    }

}
