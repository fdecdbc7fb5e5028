package com.mirobex.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Talks to the Play Store's in-app billing service (API version 3) through its bound service:
 * setup, one purchase at a time, the query of owned items and their consumption. Only
 * in-app items ("inapp") are handled.
 *
 * The listeners of setup and purchase are called on the main thread (from the service
 * connection or from handleActivityResult); those of query and consume run their service call
 * on a background thread and are posted to the main looper.
 *
 * Failures of the billing service carry its own response code (1 user canceled, 3 billing
 * unavailable, 7 item already owned, 8 item not owned, ...); the helper's own failures carry
 * the negative codes below.
 */
public class IabHelper {
    /** The billing service threw a RemoteException. */
    public static final int ERROR_REMOTE = -1001;
    /** The billing service answered without what the answer must carry, or garbled it. */
    public static final int ERROR_BAD_RESPONSE = -1002;
    /** The purchase's signature does not check against the public key. */
    public static final int ERROR_VERIFICATION_FAILED = -1003;
    /** The purchase screen could not be started. */
    public static final int ERROR_SEND_INTENT_FAILED = -1004;
    /** The user left the purchase screen (RESULT_CANCELED). */
    public static final int ERROR_USER_CANCELLED = -1005;
    /** The purchase screen finished with a result code other than RESULT_OK or RESULT_CANCELED. */
    public static final int ERROR_UNKNOWN_PURCHASE_RESPONSE = -1006;
    /** A successful purchase came back without its data or signature. */
    public static final int ERROR_MISSING_PURCHASE_DATA = -1008;
    /** Called before setup succeeded, or after dispose. */
    public static final int ERROR_NOT_SET_UP = -1010;

    private static final String TAG = "IabHelper";
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final int RESPONSE_OK = 0;
    private static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String INAPP_PURCHASE_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
    private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        /** purchase is null unless result is a success. */
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        /** inventory is null unless result is a success. */
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Context context;
    private final String publicKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean debug;
    /** The billing service, once setup succeeded. */
    private volatile IInAppBillingService service;
    /** Non-null while bound. */
    private ServiceConnection connection;
    /** Non-null while a purchase screen is open. */
    private OnIabPurchaseFinishedListener purchaseListener;
    private int purchaseRequestCode;

    /** base64PublicKey: the app's license key from the Play Console (X.509, Base64). */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
        this.publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debug = enable;
    }

    /** Binds the billing service and checks that it supports in-app items. */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty()) {
            logDebug("No billing service on this device.");
            listener.onIabSetupFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
            return;
        }
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                logDebug("Billing service connected.");
                IInAppBillingService billing = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    int response = billing == null ? RESPONSE_BILLING_UNAVAILABLE
                            : billing.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
                    if (response == RESPONSE_OK) {
                        service = billing;
                        result = new IabResult(RESPONSE_OK, "Setup successful.");
                    } else {
                        result = new IabResult(response, "Billing v3 not supported.");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(ERROR_REMOTE, "RemoteException during setup.");
                }
                logDebug("Setup finished: " + result);
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                service = null;
            }
        };
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onIabSetupFinished(new IabResult(RESPONSE_BILLING_UNAVAILABLE,
                    "Could not bind the billing service."));
        }
    }

    /**
     * Opens the Play Store's purchase screen for sku; the result comes to listener through
     * handleActivityResult, or at once when the purchase cannot start.
     */
    @SuppressWarnings("deprecation")
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String developerPayload) {
        IInAppBillingService billing = service;
        if (billing == null) {
            listener.onIabPurchaseFinished(notSetUp(), null);
            return;
        }
        IabResult failure;
        try {
            logDebug("Buying " + sku + ".");
            Bundle buy = billing.getBuyIntent(API_VERSION, context.getPackageName(), sku,
                    ITEM_TYPE_INAPP, developerPayload);
            int response = responseCode(buy);
            PendingIntent pending = buy == null ? null : (PendingIntent) buy.getParcelable(BUY_INTENT);
            if (response != RESPONSE_OK) {
                failure = new IabResult(response, "Unable to buy " + sku + ".");
            } else if (pending == null) {
                failure = new IabResult(ERROR_BAD_RESPONSE, "No purchase screen for " + sku + ".");
            } else {
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                activity.startIntentSenderForResult(pending.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (RemoteException e) {
            failure = new IabResult(ERROR_REMOTE, "RemoteException while buying " + sku + ".");
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(ERROR_SEND_INTENT_FAILED, "Could not open the purchase screen.");
        }
        purchaseListener = null;
        logDebug("Purchase failed: " + failure);
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Passes the purchase screen's result to the purchase listener. Returns false when
     * requestCode is not that of the purchase under way.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        Purchase purchase = null;
        IabResult result;
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(ERROR_USER_CANCELLED, "User canceled");
        } else if (data == null) {
            result = new IabResult(ERROR_BAD_RESPONSE, "No data in the purchase result.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(ERROR_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase result " + resultCode + ".");
        } else {
            int response = responseCode(data.getExtras());
            String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(INAPP_DATA_SIGNATURE);
            if (response != RESPONSE_OK) {
                result = new IabResult(response, "Purchase failed.");
            } else if (purchaseData == null || signature == null) {
                result = new IabResult(ERROR_MISSING_PURCHASE_DATA, "Purchase data or signature missing.");
            } else if (!verify(purchaseData, signature)) {
                result = new IabResult(ERROR_VERIFICATION_FAILED, "Signature verification failed");
            } else {
                try {
                    purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
                    result = new IabResult(RESPONSE_OK, "Purchase successful.");
                } catch (JSONException e) {
                    result = new IabResult(ERROR_BAD_RESPONSE, "Purchase data is not valid JSON.");
                }
            }
        }
        logDebug("Purchase finished: " + result);
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Lists the owned in-app items whose signature checks. querySkuDetails and moreSkus are
     * accepted for the caller's sake; item details are not fetched.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        final IInAppBillingService billing = service;
        new Thread(() -> {
            Inventory inventory = new Inventory();
            IabResult result;
            try {
                result = queryPurchases(billing, inventory);
            } catch (RemoteException e) {
                result = new IabResult(ERROR_REMOTE, "RemoteException while querying purchases.");
            }
            final IabResult done = result;
            final Inventory found = result.isSuccess() ? inventory : null;
            logDebug("Query finished: " + done);
            mainHandler.post(() -> listener.onQueryInventoryFinished(done, found));
        }, "IabHelper query").start();
    }

    /** Consumes an owned in-app item so that it can be bought again. */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IInAppBillingService billing = service;
        new Thread(() -> {
            final IabResult result = consume(billing, purchase);
            logDebug("Consume finished: " + result);
            mainHandler.post(() -> listener.onConsumeFinished(purchase, result));
        }, "IabHelper consume").start();
    }

    /** Unbinds the billing service; the helper cannot be used afterwards. */
    public void dispose() {
        logDebug("Disposing.");
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
        purchaseListener = null;
    }

    private IabResult queryPurchases(IInAppBillingService billing, Inventory inventory) throws RemoteException {
        if (billing == null) {
            return notSetUp();
        }
        String continuation = null;
        do {
            Bundle owned = billing.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuation);
            int response = responseCode(owned);
            if (response != RESPONSE_OK) {
                return new IabResult(response, "Purchase query failed.");
            }
            List<String> skus = owned == null ? null : owned.getStringArrayList(INAPP_PURCHASE_ITEM_LIST);
            List<String> data = owned == null ? null : owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
            List<String> signatures = owned == null ? null : owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
            if (skus == null || data == null || signatures == null || data.size() != signatures.size()) {
                return new IabResult(ERROR_BAD_RESPONSE, "Purchase query answer lacks its lists.");
            }
            for (int i = 0; i < data.size(); i++) {
                if (!verify(data.get(i), signatures.get(i))) {
                    logDebug("Skipping a purchase whose signature does not check.");
                    continue;
                }
                try {
                    inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
                } catch (JSONException e) {
                    logDebug("Skipping a purchase whose data is not valid JSON.");
                }
            }
            continuation = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (continuation != null && !continuation.isEmpty());
        return new IabResult(RESPONSE_OK, "Inventory refreshed.");
    }

    private IabResult consume(IInAppBillingService billing, Purchase purchase) {
        if (billing == null) {
            return notSetUp();
        }
        try {
            int response = billing.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
            return response == RESPONSE_OK
                    ? new IabResult(RESPONSE_OK, "Consumed " + purchase.getSku() + ".")
                    : new IabResult(response, "Could not consume " + purchase.getSku() + ".");
        } catch (RemoteException e) {
            return new IabResult(ERROR_REMOTE, "RemoteException while consuming " + purchase.getSku() + ".");
        }
    }

    /** RESPONSE_CODE of an answer: an Integer or a Long; missing means 0. */
    @SuppressWarnings("deprecation")
    private static int responseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        if (code == null) {
            return RESPONSE_OK;
        }
        if (code instanceof Integer) {
            return (Integer) code;
        }
        if (code instanceof Long) {
            return (int) ((Long) code).longValue();
        }
        return ERROR_BAD_RESPONSE;
    }

    /** True when signature (Base64) is a SHA1withRSA signature of data by the public key. */
    private boolean verify(String data, String signature) {
        try {
            X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT));
            Signature check = Signature.getInstance("SHA1withRSA");
            check.initVerify(KeyFactory.getInstance("RSA").generatePublic(spec));
            check.update(data.getBytes("UTF-8"));
            return check.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            logDebug("Signature not verified: " + e);
            return false;
        }
    }

    private static IabResult notSetUp() {
        return new IabResult(ERROR_NOT_SET_UP, "Billing is not set up.");
    }

    private void logDebug(String message) {
        if (debug) {
            Log.d(TAG, message);
        }
    }
}
