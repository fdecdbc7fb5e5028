/*
 * Shows how a game drives the SDK's singleton: onCreate initialises it with app id 1001, two
 * strings and one callback, and that callback moves the flow forward. A successful init starts
 * login. When the user's details arrive, the callback shows the floating button and places an
 * order for that user. The order's outcome is logged in onPayDone. onResume and onPause forward
 * the activity's lifecycle to the singleton.
 */
package com.mirobex.example;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.mirobex.api.OrderInfo;
import com.mirobex.api.ShaZamAPI;
import com.mirobex.unite.APICallBack;

/** The README's example: a game's Activity that signs in, shows the floating button and pays. */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShaZamAPI.getInstance().init(this, 1001, "google", "AF_DEV_KEY", new APICallBack() {
            @Override
            public void onSdkInited(boolean isInited, String info) {
                // Login starts only after a successful init; on failure nothing happens and info
                // is ignored.
                if (isInited) {
                    ShaZamAPI.getInstance().Login(GameActivity.this);
                }
            }

            @Override
            public void onLoginFinish(String callBackInfo) {
                Log.i("Game", "login: " + callBackInfo);
            }

            @Override
            public void onUserInfos(String userId, String userName) {
                ShaZamAPI.getInstance().ShowFloatView(GameActivity.this);
                // Each onUserInfos call places a fresh order for the same sku.
                buy(userId, "gem_pack_1");
            }

            @Override
            public void onPayDone(String callBackOrder) {
                Log.i("Game", "pay: " + callBackOrder);
            }
        });
    }

    void buy(String userId, String sku) {
        OrderInfo order = new OrderInfo();
        // Same app id as the one given to init above.
        order.setAppId(1001);
        order.setServerId("1");
        order.setUid(userId);
        // account is the amount, so it matches price here.
        order.setAccount("0.99");
        order.setRoleName("Hero");
        order.setServerName("S1");
        order.setRoleId("42");
        order.setCurrency("USD");
        order.setPrice("0.99");
        order.setItemInfo("100 gems");
        order.setQuantity("1");
        order.setItemUnit("gem");
        // The current time in milliseconds makes the id differ between orders placed in different
        // milliseconds.
        order.setGameOrderId("game-" + System.currentTimeMillis());
        order.setSku(sku);
        order.setBase64Code("YOUR_PLAY_PUBLIC_KEY");
        ShaZamAPI.getInstance().Pay(this, order);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShaZamAPI.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShaZamAPI.getInstance().onPause(this);
    }
}
