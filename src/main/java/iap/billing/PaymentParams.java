/*
 * Validates purchase parameters and serializes them into the JSON sent with a payment intent. The
 * constructor Base64-encodes the product name and game user id and rejects a missing app id or
 * product id. toJson writes the optional fields only when they are set, along with the fixed API
 * and plugin versions and the debug flag.
 */
package iap.billing;

import iap.crypto.Base64Util;

import org.json.JSONException;
import org.json.JSONObject;

class PaymentParams {
    private final boolean debugMode;
    private final String appId;
    private final String productId;
    private final String productName;
    private final String tid;
    private final String bpInfo;
    private final String gameUserId;
    private final boolean promotionApplicable;
    private final String apiVersion = "4";
    private final String pluginVersion = "16.04.00";

    public PaymentParams(boolean debugMode, String appId, String productId, String productName, String tid, String bpInfo, String gameUserId, boolean promotionApplicable) throws ParamException {
        this.debugMode = debugMode;
        this.appId = appId;
        this.productId = productId;
        this.productName = encodeValue(productName);
        this.tid = tid;
        this.bpInfo = bpInfo;
        this.gameUserId = encodeValue(gameUserId);
        this.promotionApplicable = promotionApplicable;

        if (!hasRequiredFields()) {
            throw new ParamException();
        }
    }

    /**
     * Null or empty input becomes null, which toJson then omits; otherwise the text's bytes in the
     * platform default charset are encoded by Base64Util.
     */
    private static String encodeValue(String value) {
        if (value == null || value.length() < 1) {
            return null;
        } else {
            return Base64Util.encode(value.getBytes(), false);
        }
    }

    /**
     * Both ids must be non-empty; for example, an appId of "" fails even though it is not null.
     */
    private boolean hasRequiredFields() {
        return (appId != null && appId.length() > 0) && (productId != null && productId.length() > 0);
    }

    public String toJson() throws ParamException {
        JSONObject json = new JSONObject();
        try {
            json.put("appid", appId);
            json.put("product_id", productId);
            if (productName != null) {
                json.put("product_name", productName);
            }
            if (tid != null) {
                json.put("tid", tid);
            }
            if (bpInfo != null) {
                json.put("bp_info", bpInfo);
            }
            json.put("api_version", apiVersion);
            json.put("plugin_version", pluginVersion);
            json.put("debug_mode", debugMode);
            // promotion_applicable is written only together with game_user_id, so it is dropped
            // when no user id is given.
            if (gameUserId != null) {
                json.put("game_user_id", gameUserId);
                json.put("promotion_applicable", promotionApplicable);
            }
        } catch (JSONException e) {
            throw new ParamException();
        }
        return json.toString();
    }
}
