/*
 * Builds the JSON string given to the game for a payment, with the keys result, msg, orderId and
 * gameOrderId; the two ids are read from the given OrderInfo. The two public builders differ only
 * in msg: "success" for a paid order, and the stored error message for a failed one.
 * setErrormessag must therefore be called before getResultErrorMsg, or msg is null and org.json
 * leaves the key out.
 */
package com.mirobex.unite;

import com.mirobex.api.OrderInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** A payment's outcome, as the JSON string that APICallBack.onPayDone receives. */
public class ResultPayInfo {

    private String shaZamOrderId;
    private String developerPayload;
    private String errormessag;

    public String getShaZamOrderId() {
        return shaZamOrderId;
    }

    public void setShaZamOrderId(String shaZamOrderId) {
        this.shaZamOrderId = shaZamOrderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public void setErrormessag(String errormessag) {
        this.errormessag = errormessag;
    }

    /** A paid order. */
    public String getResultdata(OrderInfo order, String result) {
        return toJson(order, result, "success");
    }

    /** A failed order, with the error message kept. */
    public String getResultErrorMsg(OrderInfo order, String result) {
        return toJson(order, result, errormessag);
    }

    /**
     * The shaZamOrderId and developerPayload fields are not read here; both ids come from the
     * order.
     */
    private String toJson(OrderInfo order, String result, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("result", result);
            json.put("msg", msg);
            json.put("orderId", order.getShaZamOrderId());
            json.put("gameOrderId", order.getGameOrderId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
