/*
 * Holds one offer entry read from a server JSON object and lets it travel between Android
 * components as a Parcelable. The JSON constructor reads each key in turn. guide, limit, payment
 * and joinUrl become "" when absent, while the other keys are required. Both constructors then
 * split the comma-separated package texts into trimmed lists, so only the raw texts go into a
 * Parcel. The Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package kr.mibemex.offerwall_sdk.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import kr.mibemex.offerwall_sdk.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class AdData implements Parcelable {

    private String adIndex;
    private String adName;
    private String summary;
    private String guide;
    private String iconUrl;
    private String imageUrl;
    private String saveWay;
    private String limit;
    private String payment;
    private String joinUrl;
    private String packageName;
    private int rewardPrice;
    private int type;
    /**
     * Raw comma-separated text is kept beside the parsed list because the text, not the list, is
     * what gets parceled.
     */
    private String installPackagesText;
    private String extPackagesText;
    private List<String> installPackages;
    private List<String> extPackages;
    private String country;
    private int osType;
    /**
     * Not written to the Parcel, so a copy rebuilt from a Parcel always starts unselected.
     */
    private boolean selected = false;

    public AdData(JSONObject json) {
        // A missing required key throws at that key, so every later field keeps its default null
        // or 0, and the package lists are still built below.
        try {
            adIndex = json.getString("ads_idx");
            adName = json.getString("ads_name");
            iconUrl = json.getString("ads_icon_img");
            imageUrl = json.getString("ads_img_720_1280");
            type = json.getInt("ads_type");
            summary = json.getString("ads_summary");
            // has() guards only the optional keys; a required key that is absent throws
            // JSONException and ends the block.
            guide = json.has("ads_guide") ? json.getString("ads_guide") : "";
            limit = json.has("ads_limit") ? json.getString("ads_limit") : "";
            payment = json.has("ads_payment") ? json.getString("ads_payment") : "";
            saveWay = json.getString("ads_save_way");
            packageName = json.getString("ads_package");
            rewardPrice = json.getInt("ads_reward_price");
            joinUrl = json.has("ads_join_url") ? json.getString("ads_join_url") : "";
            installPackagesText = json.getString("ads_ins_pack");
            extPackagesText = json.getString("ads_ext_pack");
            country = json.getString("ads_country");
            String os = json.getString("ads_os_type");
            // -1 when no OS type is given
            osType = TextUtils.isEmpty(os) ? -1 : Integer.parseInt(os);
        } catch (JSONException e) {
            Logger.error("AdData", e.getMessage());
        }
        // Outside the try so the lists are built even after a parse error; a null text gives an
        // empty list, never null.
        parseInstallPackages();
        parseExtPackages();
    }

    /**
     * Field order here must match writeToParcel one for one, since a Parcel is read positionally;
     * swapping two lines on either side shifts every later value.
     */
    protected AdData(Parcel in) {
        adIndex = in.readString();
        adName = in.readString();
        iconUrl = in.readString();
        imageUrl = in.readString();
        type = in.readInt();
        summary = in.readString();
        guide = in.readString();
        saveWay = in.readString();
        limit = in.readString();
        payment = in.readString();
        packageName = in.readString();
        rewardPrice = in.readInt();
        joinUrl = in.readString();
        installPackagesText = in.readString();
        extPackagesText = in.readString();
        country = in.readString();
        osType = in.readInt();

        // The lists are rebuilt from the parceled texts rather than written themselves.
        parseInstallPackages();
        parseExtPackages();
    }

    private void parseInstallPackages() {
        installPackages = parseCsv(installPackagesText);
    }

    private void parseExtPackages() {
        extPackages = parseCsv(extPackagesText);
    }

    public String getCountry() {
        return country;
    }

    public List<String> getExtPackages() {
        return extPackages;
    }

    public String getGuide() {
        return guide;
    }

    public String getIndex() {
        return adIndex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<String> getInstallPackages() {
        return installPackages;
    }

    public String getJoinUrl() {
        return joinUrl;
    }

    public String getLimit() {
        return limit;
    }

    public String getName() {
        return adName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPayment() {
        return payment;
    }

    public int getRewardPrice() {
        return rewardPrice;
    }

    public String getSaveWay() {
        return saveWay;
    }

    public String getSummary() {
        return summary;
    }

    public int getType() {
        return type;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must stay in step with the Parcel constructor above.
        dest.writeString(adIndex);
        dest.writeString(adName);
        dest.writeString(iconUrl);
        dest.writeString(imageUrl);
        dest.writeInt(type);
        dest.writeString(summary);
        dest.writeString(guide);
        dest.writeString(saveWay);
        dest.writeString(limit);
        dest.writeString(payment);
        dest.writeString(packageName);
        dest.writeInt(rewardPrice);
        dest.writeString(joinUrl);
        dest.writeString(installPackagesText);
        dest.writeString(extPackagesText);
        dest.writeString(country);
        dest.writeInt(osType);
    }

    public static final Creator<AdData> CREATOR = new AdDataCreator();

    /**
     * Splits on commas and trims each piece: " a, b" gives [a, b], null or "" gives an empty list,
     * "a,,b" keeps an empty middle item [a, , b], and "a,b," gives [a, b] because split drops
     * trailing empty strings.
     */
    private List<String> parseCsv(String text) {
        List<String> array = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return array;
        }

        String[] all = text.split(",");
        for(String one : all) {
            array.add(one.trim());
        }

        return array;
    }
}
