/*
 * Records one ad the user joined: its index, name, package, type, join time in epoch milliseconds,
 * and a status that setStatus can change later. toJson and fromJson convert to and from a
 * JSONObject with fixed "key_" names, which is the form AdJoinDataList persists. Both log a
 * JSONException and return null. isExpired measures the time since joining against the current
 * clock.
 */
package kr.mibemex.offerwall_sdk.model;

import java.util.Calendar;

import kr.mibemex.offerwall_sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AdJoinData {

    public enum AdJoinStatus {
        JOIN, AFF_NO_RESPONSE, COMPLETE_SUCCESS, COMPLETE_FAIL
    }

    private String adIndex;
    private String adName;
    private int adType;
    private String packageName;
    private AdJoinStatus status;
    /**
     * Epoch milliseconds, compared directly with Calendar.getTimeInMillis in isExpired.
     */
    private long joinTime;

    public AdJoinData (
            String adIndex,
            String adName,
            String packageName,
            int adType,
            long joinTime,
            AdJoinStatus status) {
        this.adIndex = adIndex;
        this.adName = adName;
        this.packageName = packageName;
        this.adType = adType;
        this.joinTime = joinTime;
        this.status = status;
    }

    public String getAdIndex() {
        return adIndex;
    }

    public String getAdName() {
        return adName;
    }

    public int getAdType() {
        return adType;
    }

    public String getPackageName() {
        return packageName;
    }

    public AdJoinStatus getStatus() {
        return status;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public boolean isExpired() {
        // 7*24*60*60*1000 = 604,800,000, which fits in an int, so the int product does not
        // overflow before it is widened to long.
        long week = 7 * 24 * 60 * 60 * 1000;
        long passed = Calendar.getInstance().getTimeInMillis() - joinTime;
        // At exactly one week after joinTime, passed equals week and the entry counts as expired;
        // a join time in the future gives a negative passed and never expires.
        return passed >= week;
    }

    /**
     * A missing key makes fromJson log and return null, which callers must check for.
     */
    public static AdJoinData fromJson(JSONObject joinJson) {
        try {
            return new AdJoinData(
                    joinJson.getString("key_ad_index"),
                    joinJson.getString("key_ad_name"),
                    joinJson.getString("key_package_name"),
                    joinJson.getInt("key_ad_type"),
                    joinJson.getLong("key_time"),
                    AdJoinStatus.valueOf(joinJson.getString("key_status"))
            );
        } catch (JSONException e) {
            Logger.error("AdJoinData", e.getMessage());
        }

        return null;
    }

    public static JSONObject toJson(AdJoinData joinData) {
        try {
            JSONObject joinJson = new JSONObject();
            joinJson.put("key_ad_index", joinData.getAdIndex());
            joinJson.put("key_ad_name", joinData.getAdName());
            joinJson.put("key_package_name", joinData.getPackageName());
            joinJson.put("key_ad_type", joinData.getAdType());
            joinJson.put("key_time", joinData.getJoinTime());
            // The enum name is stored so AdJoinStatus.valueOf in fromJson can map it back.
            joinJson.put("key_status", joinData.getStatus().toString());
            return joinJson;
        } catch (JSONException e) {
            Logger.error("AdJoinData", e.getMessage());
        }

        return null;
    }

    public void setStatus(AdJoinStatus status) {
        this.status = status;
    }
}
