/*
 * Shows the customer-service layout. One button opens the game's page in whatever app handles that
 * link, and the other closes only this screen.
 */
package com.mirobex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.example.shazamsdk.BaseActivity;
import com.mirobex.api.ConstantInfo;
import com.mirobex.tools.RemoveActivity;
import com.mirobex.tools.ResourceUtil;

/** The floating menu's customer service: the contact text and the game's page. */
public class CustomerServiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, after which the window feature can no longer be
        // requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(this, "activity_customer"));
        // Registered with RemoveActivity like the other SDK screens.
        RemoveActivity.getInstance().addActivity(this);

        findViewById(ResourceUtil.getId(this, "btn_game_page")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ConstantInfo.Gamesdom_Fb)));
            }
        });
        findViewById(ResourceUtil.getId(this, "ib_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes only this screen, whereas ForgetPwdActivity's close button calls
                // RemoveActivity's exit.
                finish();
            }
        });
    }
}
