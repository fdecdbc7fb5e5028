/*
 * Asks the server to mail a new password for an account e-mail. The send button checks the field
 * and the network, shows a progress dialog, then a background thread makes a GET request with the
 * encoded name. That thread dismisses the dialog and toasts the server's msg through the UI
 * thread. Back finishes this screen alone; close calls RemoveActivity's exit.
 */
package com.mirobex.activity;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.shazamsdk.BaseActivity;
import com.mirobex.api.ConstantInfo;
import com.mirobex.tools.DeleteSpaceUitl;
import com.mirobex.tools.HttpRequest;
import com.mirobex.tools.RemoveActivity;
import com.mirobex.tools.ResourceUtil;
import com.mirobex.tools.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/** Asks the platform to mail a new password to the account's e-mail. */
public class ForgetPwdActivity extends BaseActivity {

    private EditText accountET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(this, "activity_forgetpwd"));
        RemoveActivity.getInstance().addActivity(this);
        initView();
    }

    private void initView() {
        LinearLayout ll_forgetpwd = (LinearLayout) findViewById(ResourceUtil.getId(this, "ll_forgetpwd"));
        // Uses the sizes from BaseActivity.onCreate, so super.onCreate must have run first.
        ll_forgetpwd.setLayoutParams(new LinearLayout.LayoutParams(i_width, i_height));
        accountET = (EditText) findViewById(ResourceUtil.getId(this, "mr_account"));

        findViewById(ResourceUtil.getId(this, "ib_back_pre")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(ResourceUtil.getId(this, "ib_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoveActivity.getInstance().exit();
            }
        });
        findViewById(ResourceUtil.getId(this, "btn_send")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPassword();
            }
        });
    }

    private void sendPassword() {
        final String userName = accountET.getText().toString();
        // The account must be a non-empty e-mail; otherwise the field shows the message and
        // nothing is sent.
        if (Utility.isEmpty(userName) || !Utility.isEmail(userName)) {
            CheckEditText(accountET, ResourceUtil.getStringId(this, "nn_account_info_correctly"));
            return;
        }
        // When offline, only a short toast is shown; no dialog or thread starts.
        if (!isNetworkAvailable(this)) {
            showToast(" check the network connection!", Toast.LENGTH_SHORT);
            return;
        }
        dialog = showDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = HttpRequest.sendGet(ConstantInfo.URL_EailPasswd,
                        DeleteSpaceUitl.getDeleteSpaceString("uname=" + Uri.encode(userName)));
                dialog.dismiss();
                // The timeout message stays when the answer is empty, or when its JSON does not
                // parse or lacks msg.
                String msg = ConstantInfo.getTimeOut();
                if (!Utility.isEmpty(result)) {
                    try {
                        msg = new JSONObject(result).getString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // This thread cannot make a toast itself, so showToastThread posts it to the UI
                // thread.
                showToastThread(msg, Toast.LENGTH_LONG);
            }
        }).start();
    }
}
