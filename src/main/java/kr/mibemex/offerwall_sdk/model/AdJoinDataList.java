/*
 * Keeps the in-memory list of joined ads and persists it to shared preferences as a Codec-encoded
 * JSON string under one key. loadFromPrefs replaces the list, drops expired entries that are not
 * completed, and sorts newest first. saveToPrefs writes the current list back. The status queries
 * return each ad index at most once, keeping the first match in list order, which after sorting is
 * the newest. addOrReplace keeps one entry per index.
 */
package kr.mibemex.offerwall_sdk.model;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import kr.mibemex.offerwall_sdk.util.Codec;
import kr.mibemex.offerwall_sdk.util.Logger;
import kr.mibemex.offerwall_sdk.util.PrefStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdJoinDataList {
    private List<AdJoinData> joinList = new ArrayList<>();

    /**
     * Returns the live list, so changes made through it are what saveToPrefs later writes.
     */
    public List<AdJoinData> getJoinList() {
        return joinList;
    }

    /**
     * Only JOIN entries with ad type 1 qualify; an index seen earlier in the list blocks later
     * duplicates.
     */
    public List<AdJoinData> getJoinAds() {
        List<AdJoinData> joinAdsList = new ArrayList<>();
        List<String> joinIndices = new ArrayList<>();
        for (AdJoinData each : joinList) {
            if (AdJoinData.AdJoinStatus.JOIN.equals(each.getStatus())
                    && each.getAdType() == 1
                    && !joinIndices.contains(each.getAdIndex())) {
                joinAdsList.add(each);
                joinIndices.add(each.getAdIndex());
            }
        }
        return joinAdsList;
    }

    /**
     * Unlike getJoinAds, any ad type qualifies.
     */
    public List<AdJoinData> getAffNoResponseAds() {
        List<AdJoinData> affNoResponseList = new ArrayList<>();
        List<String> affNoResponseIndices = new ArrayList<>();
        for (AdJoinData each : joinList) {
            if (AdJoinData.AdJoinStatus.AFF_NO_RESPONSE.equals(each.getStatus())
                    && !affNoResponseIndices.contains(each.getAdIndex())) {
                affNoResponseList.add(each);
                affNoResponseIndices.add(each.getAdIndex());
            }
        }
        return affNoResponseList;
    }

    public List<String> getCompletedAdIndices() {
        List<String> completeIndices = new ArrayList<>();
        for (AdJoinData each : joinList) {
            if (AdJoinData.AdJoinStatus.COMPLETE_SUCCESS.equals(each.getStatus())
                    && !completeIndices.contains(each.getAdIndex())) {
                completeIndices.add(each.getAdIndex());
            }
        }
        return completeIndices;
    }

    public void removeExpiredAds() {
        // Walks backward so that removing element i does not shift elements still to be visited.
        for (int i = joinList.size() - 1; i >= 0; i--) {
            AdJoinData joinData = joinList.get(i);
            // Completed entries, success or fail, are kept whatever their age.
            if (AdJoinData.AdJoinStatus.COMPLETE_SUCCESS.equals(joinData.getStatus())
                    || AdJoinData.AdJoinStatus.COMPLETE_FAIL.equals(joinData.getStatus())) {
                continue;
            }

            if (joinData.isExpired()) {
                joinList.remove(i);
            }
        }
    }

    public void sortByJoinTime() {
        // Sorts in place with newest join time first.
        Collections.sort(joinList, new AdJoinTimeComparator());
    }

    public AdJoinData findByPackageName(String packageName) {
        // Returns the first match; on a sorted list that is the newest join for the package.
        for (int i = 0; i < joinList.size(); i++) {
            AdJoinData joinData = joinList.get(i);
            if (joinData.getPackageName().equals(packageName)) {
                return joinData;
            }
        }
        return null;
    }

    public void saveToPrefs(Context context) {
        try {
            JSONObject root = new JSONObject();
            JSONArray array = new JSONArray();
            for (int i = 0; i < joinList.size(); i++) {
                array.put(AdJoinData.toJson(joinList.get(i)));
            }
            root.put("key_join_list", array);

            // Encoded before storing; loadFromPrefs reverses this with Codec.decode.
            String text = Codec.encode(root.toString());

            Logger.debug("AdJoinDataList", "save[AD_JOIN]: " + root.toString());
            PrefStore.putString(context, "pref_key_ad_join_list", text);
        } catch (JSONException e) {
            Logger.error("AdJoinDataList", e.getMessage());
        }
    }

    public void loadFromPrefs(Context context) {
        // Reset first, so an empty or failed load leaves an empty list rather than stale entries.
        joinList = new ArrayList<>();
        String encodedText = PrefStore.getString(context, "pref_key_ad_join_list");
        if (TextUtils.isEmpty(encodedText)) {
            return;
        }

        try {
            String decodedText = Codec.decode(encodedText);
            Logger.debug("AdJoinDataList", "load[AD_JOIN]: " + decodedText);
            JSONObject root = new JSONObject(decodedText);
            JSONArray array = root.getJSONArray("key_join_list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject joinJson = array.getJSONObject(i);
                AdJoinData joinData = AdJoinData.fromJson(joinJson);
                // An entry that lacks a key reads as null and is left out.
                if (joinData != null) {
                    joinList.add(joinData);
                }
            }
        } catch (JSONException e) {
            // Entries added before the bad element stay in the list; the stored value is cleared
            // so the next load starts empty.
            Logger.error("AdJoinDataList", e.getMessage());
            PrefStore.putString(context, "pref_key_ad_join_list", "");
        }

        // Runs even after a parse error, on whatever entries were read.
        removeExpiredAds();
        sortByJoinTime();
    }

    public void removeByIndex(String adIndex) {
        // Backward walk removes every entry with the index, not just the first.
        for (int i = joinList.size() - 1; i >= 0; i--) {
            if (joinList.get(i).getAdIndex().equals(adIndex)) {
                joinList.remove(i);
            }
        }
    }

    public void addOrReplace(AdJoinData joinData) {
        removeByIndex(joinData.getAdIndex());
        // Appended at the end and not re-sorted until sortByJoinTime or the next load.
        joinList.add(joinData);
    }

    /**
     * Orders the newest join first.
     */
    public static class AdJoinTimeComparator implements Comparator<AdJoinData> {
        @Override
        public int compare(AdJoinData object1, AdJoinData object2) {
            // Arguments are swapped for descending order: join times 100 and 200 put the 200 entry
            // first.
            return Long.compare(object2.getJoinTime(), object1.getJoinTime());
        }
    }
}
