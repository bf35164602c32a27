/*
 * Joins one ad. When the ad has no join URL it posts to /sdk/ad/join and opens the link the server
 * returns; otherwise it opens the ad's own URL, unless the ad's package is already installed. A
 * successful join is recorded either as a JOIN record in saved preferences or as a rewarded index
 * in SdkSettings, and server code -104 is recorded as a completed join. openUrl sets
 * awaitingReturn, which resumeAfterReturn and dismissJoinProgress check. The listener has to be
 * set through setListener for removal notices to reach the list.
 */
package kr.mibemex.offerwall_sdk.screens.ads;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Calendar;

import kr.mibemex.offerwall_sdk.R;
import kr.mibemex.offerwall_sdk.api.ApiCallbacks;
import kr.mibemex.offerwall_sdk.api.ApiClient;
import kr.mibemex.offerwall_sdk.api.ApiRequest;
import kr.mibemex.offerwall_sdk.api.ApiResponse;
import kr.mibemex.offerwall_sdk.model.AdData;
import kr.mibemex.offerwall_sdk.model.AdJoinData;
import kr.mibemex.offerwall_sdk.model.AdJoinDataList;
import kr.mibemex.offerwall_sdk.model.SdkSettings;
import kr.mibemex.offerwall_sdk.util.DeviceUtils;
import kr.mibemex.offerwall_sdk.util.DialogUtils;
import kr.mibemex.offerwall_sdk.util.Logger;

public class AdJoiner implements ApiCallbacks.ApiCallback {

    private Context context;
    private AdData item;
    private Listener listener;

    /**
     * Becomes true once openUrl has started the viewer, and nothing here resets it.
     */
    private boolean awaitingReturn = false;
    /**
     * Taken from the last join response; it stays false on the direct-URL path.
     */
    private boolean rewarded = false;

    public interface Listener {
        void removeAd(AdData item);

        void removeAdIfRewarded(AdData item, boolean rewarded);
    }

    public AdJoiner(Context context, AdData item) {
        this.context = context;
        this.item = item;
    }

    /**
     * Used by the dialog listener after a -104 response; it does nothing when no listener is set.
     */
    final void notifyAdRemoved() {
        if (listener != null) {
            listener.removeAd(item);
        }
    }

    private void notifyAdRemovedWithReward() {
        if (listener != null) {
            listener.removeAdIfRewarded(item, rewarded);
        }
    }

    /**
     * The progress dialog is shown only on the server path; on the direct path, an installed
     * package gets a notice instead of the link.
     */
    public void join() {
        String joinUrl = item.getJoinUrl();
        if (TextUtils.isEmpty(joinUrl)) {
            DialogUtils.showProgress(context);

            ApiClient apiClient = new ApiClient(context);
            apiClient.send(new ApiRequest.ApiRequestBuilder("/sdk/ad/join", ApiRequest.HttpMethod.POST)
                    .param("appcode", SdkSettings.getInstance().getAppCode(context))
                    .param("uid", SdkSettings.getInstance().getUid(context))
                    .param("ads_idx", item.getIndex())
                    .param("dvc", SdkSettings.getInstance().getDeviceId())
                    .param("carrier", DeviceUtils.getCarrier(context))
                    .param("network", DeviceUtils.getNetwork(context))
                    .build(), this);
        } else {
            if (DeviceUtils.isPackageInstalled(context, item.getPackageName())) {
                DialogUtils.show(context, R.string.kr_mibemex_offerwall_sdk_alert_already_installed, R.string.kr_mibemex_offerwall_sdk_ok);
            } else {
                openUrl(joinUrl);
            }
        }
    }

    /**
     * Only after a link was opened does it report the stored rewarded flag, so the list drops the
     * ad only when the server said it was rewarded.
     */
    public void resumeAfterReturn() {
        if (awaitingReturn) {
            notifyAdRemovedWithReward();
        }
    }

    /**
     * The success path opens the link without closing the progress dialog, so it is closed here
     * once the user has returned.
     */
    public void dismissJoinProgress() {
        if (awaitingReturn) {
            DialogUtils.dismissProgress();
        }
    }

    @Override
    public void onIveApiFail(ApiRequest request, ApiResponse response) {
        DialogUtils.dismissProgress();

        if (response.hasServerMessage()) {
            DialogInterface.OnClickListener listener = null;

            if ("/sdk/ad/join".equals(request.getPath())) {
                if ("-104".equals(response.code)) {
                    AdJoinDataList adJoinDataList = new AdJoinDataList();
                    adJoinDataList.loadFromPrefs(context);
                    adJoinDataList.addOrReplace(new AdJoinData(item.getIndex(), item.getName(), item.getPackageName(), item.getType(), Calendar.getInstance().getTimeInMillis(), AdJoinData.AdJoinStatus.COMPLETE_SUCCESS));
                    adJoinDataList.saveToPrefs(context);

                    listener = new AdJoinDialogClickListener(this);
                }
            }

            DialogUtils.show(context, response.code, response.message, R.string.kr_mibemex_offerwall_sdk_ok, listener);
        } else {
            DialogUtils.show(context, R.string.kr_mibemex_offerwall_sdk_alert_server_error, R.string.kr_mibemex_offerwall_sdk_ok);
        }
    }

    @Override
    public void onIveApiSuccess(ApiRequest request, ApiResponse response) {
        if ("/sdk/ad/join".equals(request.getPath())) {
            String linkUrl = response.getString("url");
            rewarded = response.getBoolean("rewarded");

            if (TextUtils.isEmpty(linkUrl)) {
                DialogUtils.dismissProgress();
                DialogUtils.show(context, null);
            } else {
                if (!rewarded) {
                    AdJoinDataList adJoinDataList = new AdJoinDataList();
                    adJoinDataList.loadFromPrefs(context);
                    adJoinDataList.addOrReplace(new AdJoinData(item.getIndex(), item.getName(), item.getPackageName(), item.getType(), Calendar.getInstance().getTimeInMillis(), AdJoinData.AdJoinStatus.JOIN));
                    adJoinDataList.saveToPrefs(context);
                } else {
                    SdkSettings.getInstance().addRewardedIndex(item.getIndex());
                }

                openUrl(linkUrl);
            }
        }
    }

    /**
     * awaitingReturn is set after startActivity, so it is set only if the viewer started without
     * throwing.
     */
    private void openUrl(String url) {
        Logger.print(AdJoiner.class.getSimpleName(), url);

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);

        awaitingReturn = true;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

}
