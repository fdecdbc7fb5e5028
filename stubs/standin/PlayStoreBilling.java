/*
 * A plain stand-in for the Play Store's billing service, held in memory. Nothing outside the
 * tests registers it. It answers unpaid (the user cancels) unless a test calls setPaying(true);
 * then each purchase is signed with the given key and kept as owned until consumed.
 *
 * getBuyIntent's BUY_INTENT wraps an Intent standing for the purchase screen, whose extras
 * carry that screen's answer; a test hands it back to the activity as the result data.
 */
package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class PlayStoreBilling extends IInAppBillingService.Stub {
    private final Context context;
    private final PrivateKey signingKey;
    /** Owned items by SKU. */
    private final Map<String, Owned> owned = new LinkedHashMap<String, Owned>();
    private boolean paying;
    private int counter;

    private static final class Owned {
        final String data;
        final String signature;
        final String token;

        Owned(String data, String signature, String token) {
            this.data = data;
            this.signature = signature;
            this.token = token;
        }
    }

    public PlayStoreBilling(Context context, PrivateKey signingKey) {
        this.context = context;
        this.signingKey = signingKey;
    }

    /** false (the default): the purchase screen answers that the user cancelled. */
    public synchronized void setPaying(boolean paying) {
        this.paying = paying;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // apiVersion is ignored in this stub, so any version gets 0 for "inapp"; the Play Store
        // answers 3 for API versions it does not support.
        return "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle bundle = new Bundle();
        if (owned.containsKey(sku)) {
            bundle.putInt("RESPONSE_CODE", 7);
            return bundle;
        }
        int request = ++counter;
        Intent answer = new Intent("standin.PlayStoreBilling.PURCHASE");
        answer.setPackage(context.getPackageName());
        if (paying) {
            String token = UUID.randomUUID().toString();
            String data;
            try {
                data = new JSONObject()
                        .put("orderId", "GPA." + request)
                        .put("packageName", packageName)
                        .put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("developerPayload", developerPayload)
                        .put("purchaseToken", token)
                        .toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            String signature = sign(data);
            owned.put(sku, new Owned(data, signature, token));
            answer.putExtra("RESPONSE_CODE", 0);
            answer.putExtra("INAPP_PURCHASE_DATA", data);
            answer.putExtra("INAPP_DATA_SIGNATURE", signature);
        } else {
            answer.putExtra("RESPONSE_CODE", 1);
        }
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, request, answer, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
            String continuationToken) {
        // The type and continuation token are ignored here, so a "subs" query also lists the owned
        // in-app items and the answer never carries INAPP_CONTINUATION_TOKEN; the Play Store lists
        // only items of the asked type and pages long lists through that token.
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (Map.Entry<String, Owned> item : owned.entrySet()) {
            skus.add(item.getKey());
            data.add(item.getValue().data);
            signatures.add(item.getValue().signature);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Iterator<Owned> it = owned.values().iterator(); it.hasNext(); ) {
            if (it.next().token.equals(purchaseToken)) {
                it.remove();
                return 0;
            }
        }
        return 8;
    }

    private String sign(String data) {
        try {
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(signingKey);
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
