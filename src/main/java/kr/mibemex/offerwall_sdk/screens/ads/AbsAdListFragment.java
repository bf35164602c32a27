/*
 * Shows a paged list of offerwall ads in a fragment and drops ads already rewarded, ads for
 * another country and ads whose package rules don't match the device. Subclasses decide which ads
 * are eligible, how an ad opens and which adapter draws the rows. refreshAds shows the progress
 * bar, starts a config load with ListInitCallback and runs ListLoadTask on a new thread. fetchAds
 * sends a GET to /sdk/ad/list, and the API callbacks parse, filter and then set or append the
 * result. The paging state offset, loading and endReached is shared between these steps, while
 * local broadcast receivers and image loaders are tied to the fragment lifecycle.
 */
package kr.mibemex.offerwall_sdk.screens.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import kr.mibemex.offerwall_sdk.R;
import kr.mibemex.offerwall_sdk.SdkConfig;
import kr.mibemex.offerwall_sdk.api.ApiCallbacks;
import kr.mibemex.offerwall_sdk.api.ApiClient;
import kr.mibemex.offerwall_sdk.api.ApiRequest;
import kr.mibemex.offerwall_sdk.api.ApiResponse;
import kr.mibemex.offerwall_sdk.image.loader.AdImageLoader;
import kr.mibemex.offerwall_sdk.image.loader.ImageLoaderOptions;
import kr.mibemex.offerwall_sdk.model.AdData;
import kr.mibemex.offerwall_sdk.model.AdJoinData;
import kr.mibemex.offerwall_sdk.model.AdJoinDataList;
import kr.mibemex.offerwall_sdk.model.SdkSettings;
import kr.mibemex.offerwall_sdk.screens.PermissionActivity;
import kr.mibemex.offerwall_sdk.screens.inquiry.InquiryActivity;
import kr.mibemex.offerwall_sdk.services.AdJoinService;
import kr.mibemex.offerwall_sdk.util.ButtonStyler;
import kr.mibemex.offerwall_sdk.util.ConfigLoader;
import kr.mibemex.offerwall_sdk.util.DeviceUtils;
import kr.mibemex.offerwall_sdk.util.DialogUtils;
import kr.mibemex.offerwall_sdk.util.Logger;
import kr.mibemex.offerwall_sdk.util.PermissionUtils;
import kr.mibemex.offerwall_sdk.util.PrefStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsAdListFragment extends Fragment implements ApiCallbacks.ApiCallback, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, AdapterView.OnItemClickListener, AdJoiner.Listener {

    /**
     * Built by the subclass in onCreateView, so it is null before the view exists; onStart,
     * removeAd and removeAdIfRewarded check for that.
     */
    protected AdListAdapter adapter;

    ProgressBar progressBar;

    View permissionLayout;
    private Button appSettingButton;
    private Button adLoadButton;

    private ListView listView;

    private SwipeRefreshLayout swipeRefreshLayout;

    private BroadcastReceiver permissionReceiver;
    private BroadcastReceiver adCompleteReceiver;

    /**
     * Holds each loader made by createImageLoader so that onPause, onResume, onDestroy and
     * setImageLoadersPaused can act on all of them together.
     */
    private List<AdImageLoader> adItems = new ArrayList<AdImageLoader>();

    /**
     * Set on each successful list response by updatePointName, falling back to the default point
     * name string.
     */
    protected String pointName;

    /**
     * Count of raw ads the server has returned so far, before filtering; a value of 0 makes the
     * next response replace the list instead of appending to it.
     */
    int offset = 0;
    /**
     * True from fetchAds until the /sdk/ad/list request succeeds or fails.
     */
    boolean loading = false;
    /**
     * Set when a page holds fewer than 100 ads, and cleared again by each fetchAds call.
     */
    boolean endReached = false;

    /**
     * Subclass filter applied after the rewarded and country checks and before the package checks.
     */
    protected abstract boolean isAdEligible(AdData item);

    protected abstract void openAd(AdData item);

    protected abstract AdListAdapter createAdapter(Context context);

    /**
     * Reads the server's rewarded indices, the locally saved join records and the installed
     * package list once, then keeps, in their original order, the ads that pass each check. An ad
     * whose join record points to an installed package stays in the list but is marked selected.
     */
    private ArrayList<AdData> filterAds(ArrayList<AdData> ads) {
        List<String> rewardedAdsFromServer = SdkSettings.getInstance().getRewardedIndices();

        AdJoinDataList adJoinDataList = new AdJoinDataList();
        adJoinDataList.loadFromPrefs(getContext());

        List<String> rewardedAdsFromInstall = adJoinDataList.getCompletedAdIndices();

        List<AdJoinData> adJoinDatas = adJoinDataList.getJoinAds();
        List<String> installedJoinIndices = collectInstalledJoinIndices(adJoinDatas);

        List<String> installedPackages = DeviceUtils.getInstalledPackages(getContext());
        String myCountryCode = SdkSettings.getInstance().getCountryCode(getContext());

        ArrayList<AdData> adList = new ArrayList<>();
        for (int i = 0; i < ads.size(); i++) {
            AdData ad = ads.get(i);

            if (rewardedAdsFromServer.contains(ad.getIndex())) {
                Logger.log(AbsAdListFragment.class.getSimpleName(), "[rewarded remote] ----- " + ad.getIndex());
                continue;
            }

            if (rewardedAdsFromInstall.contains(ad.getIndex())) {
                Logger.log(AbsAdListFragment.class.getSimpleName(), "[rewarded local] ----- " + ad.getIndex());
                continue;
            }

            // An empty country means the ad is shown everywhere; otherwise it must equal the
            // device country exactly, so an ad for "KR" is dropped on a device reporting "US".
            if (!TextUtils.isEmpty(ad.getCountry()) && !myCountryCode.equals(ad.getCountry())) {
                Logger.log(AbsAdListFragment.class.getSimpleName(), "[country filter] ----- " + ad.getIndex());
                continue;
            }

            if (!isAdEligible(ad)) {
                continue;
            }

            // every required package must be installed
            boolean packageCheck = true;
            List<String> intPackages = ad.getInstallPackages();
            if (intPackages.size() > 0) {
                for (String pkgName : intPackages) {
                    if (!installedPackages.contains(pkgName)) {
                        packageCheck = false;
                        break;
                    }
                }
                if (!packageCheck) {
                    Logger.log(AbsAdListFragment.class.getSimpleName(), "[int package filter] ----- " + ad.getIndex());
                    continue;
                }
            }

            // no excluded package may be installed
            List<String> extPackages = ad.getExtPackages();
            // packageCheck is still true here, because a failed required-package check has already
            // skipped this ad.
            if (extPackages.size() > 0) {
                for (String pkgName : extPackages) {
                    if (installedPackages.contains(pkgName)) {
                        packageCheck = false;
                        break;
                    }
                }
                if (!packageCheck) {
                    Logger.log(AbsAdListFragment.class.getSimpleName(), "[ext package filter] ----- " + ad.getIndex());
                    continue;
                }
            }

            // installedJoinIndices holds ad indices, so it is compared with getIndex(). A
            // selected ad opens the run-package dialog on click instead of the ad.
            if (installedJoinIndices.contains(ad.getIndex())) {
                ad.setSelected(true);
            }

            adList.add(ad);
        }
        return adList;
    }

    /**
     * Called from the load button, the swipe gesture and onStart. The config load and the list
     * load are started one after the other without waiting for each other, and the permission
     * layout and load button stay hidden while loading.
     */
    final void refreshAds() {
        progressBar.setVisibility(View.VISIBLE);
        permissionLayout.setVisibility(View.GONE);
        adLoadButton.setVisibility(View.GONE);

        ConfigLoader configLoader = new ConfigLoader();
        configLoader.load(getContext(), new ListInitCallback(this));

        loadAdsInBackground();
    }

    /**
     * Subclasses may override this to change the gap between rows.
     */
    protected int getDividerHeight() {
        return getResources().getDimensionPixelOffset(R.dimen.kr_mibemex_offerwall_sdk_listview_divider_height);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.log(AbsAdListFragment.class.getSimpleName(), "onActivityResult() requestCode = " + requestCode);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.goto_app_setting_button) {
            PermissionUtils.openAppSettings(getContext());
        } else if (v.getId() == R.id.ad_load_button) {
            refreshAds();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view is looked up and wired here; the list is only shown or hidden later by
        // updateEmptyView once a response or failure arrives.
        View rootLayout = inflater.inflate(R.layout.kr_mibemex_offerwall_sdk_fragment_ads, container, false);

        progressBar = (ProgressBar) rootLayout.findViewById(R.id.progressbar);
        permissionLayout = rootLayout.findViewById(R.id.permission_layout);
        appSettingButton = (Button) rootLayout.findViewById(R.id.goto_app_setting_button);
        appSettingButton.setOnClickListener(this);
        adLoadButton = (Button) rootLayout.findViewById(R.id.ad_load_button);
        adLoadButton.setOnClickListener(this);

        // The values read from PrefStore are passed to styleButton as the text and background
        // colors of both buttons.
        int textColor = PrefStore.getResourceId(getContext(), "kr.mibemex.offerwall_sdk.style.button_text");
        int bgColor = PrefStore.getResourceId(getContext(), "kr.mibemex.offerwall_sdk.style.button_bg");
        styleButton(appSettingButton, textColor, bgColor);
        styleButton(adLoadButton, textColor, bgColor);

        swipeRefreshLayout = (SwipeRefreshLayout) rootLayout.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        listView = (ListView) rootLayout.findViewById(R.id.list_view);
        listView.setOnScrollListener(new AdScrollListener(this));
        listView.setOnItemClickListener(this);
        listView.setDividerHeight(getDividerHeight());

        // A new adapter is made each time the view is created, so rows from an earlier view are
        // not carried over.
        adapter = createAdapter(getContext());
        listView.setAdapter(adapter);

        progressBar.setVisibility(View.GONE);
        permissionLayout.setVisibility(View.GONE);
        adLoadButton.setVisibility(View.GONE);

        return rootLayout;
    }

    @Override
    public void onDestroy() {
        // Recycles all image loaders and unregisters both receivers if they were registered in
        // onViewCreated.
        super.onDestroy();

        for (AdImageLoader adImageLoader : adItems) {
            adImageLoader.recycle();
        }

        if (permissionReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(permissionReceiver);
        }

        if (adCompleteReceiver != null) {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(adCompleteReceiver);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // View type 0 rows hold an AdData and open either the run-package dialog or the ad; type 1
        // opens the inquiry screen; any other type is ignored.
        int itemViewType = adapter.getItemViewType(position);

        switch (itemViewType) {
            case 0:
                AdData item = (AdData) adapter.getItem(position);
                if (item.isSelected()) {
                    showRunPackageDialog(item);
                } else {
                    openAd(item);
                }
                break;
            case 1:
                openInquiry();
                break;
        }
    }

    @Override
    public void onIveApiFail(ApiRequest request, ApiResponse response) {
        progressBar.setVisibility(View.GONE);

        if ("/sdk/ad/list".equals(request.getPath())) {
            loading = false;
        }

        if (response.hasServerMessage()) {
            DialogUtils.show(getContext(), response.code, response.message, R.string.kr_mibemex_offerwall_sdk_ok, null);
        } else {
            DialogUtils.show(getContext(), R.string.kr_mibemex_offerwall_sdk_alert_server_error, R.string.kr_mibemex_offerwall_sdk_ok);
        }

        updateEmptyView();
    }

    @Override
    public void onIveApiSuccess(ApiRequest request, ApiResponse response) {
        // Only list responses are handled; the point name is set on the adapter before the ads are
        // added, and loading is cleared last.
        progressBar.setVisibility(View.GONE);

        if ("/sdk/ad/list".equals(request.getPath())) {
            JSONObject data = response.getData();
            updatePointName(data);
            appendAds(data);
            updateEmptyView();
            loading = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        for (AdImageLoader adImageLoader : adItems) {
            adImageLoader.pause();
        }
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is stopped at once because refreshAds shows the progress bar instead.
        refreshAds();
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        for (AdImageLoader adImageLoader : adItems) {
            adImageLoader.setPaused(false);
        }
    }

    @Override
    public void onStart() {
        // Without the permissions nothing loads here. With them, a list that already has rows is
        // only redrawn through adapter.refresh, while an empty or missing adapter triggers a full
        // reload.
        super.onStart();

        if (PermissionUtils.hasPermissions(getContext(), SdkConfig.permissions)) {
            if (adapter != null && adapter.getCount() != 0) {
                adapter.refresh();
            } else {
                refreshAds();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both receivers are registered once for the fragment, though its view may be made again,
        // and are unregistered in onDestroy.
        if (permissionReceiver == null) {
            // The ad-complete receiver is created under the same check, so a non-null
            // permissionReceiver means both are registered.
            permissionReceiver = new PermissionCheckReceiver(this);
            adCompleteReceiver = new AdCompleteReceiver(this);

            LocalBroadcastManager.getInstance(getContext()).registerReceiver(permissionReceiver, new IntentFilter("kr.mibemex.action.permission_check"));
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(adCompleteReceiver, new IntentFilter("kr.mibemex.action.ad_complete"));
        }

        // An optional message passed in the arguments is shown in a dialog each time the view is
        // created.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String message = bundle.getString("bundle_key_message");
            if (!TextUtils.isEmpty(message)) {
                DialogUtils.show(getContext(), message, R.string.kr_mibemex_offerwall_sdk_ok);
            }
        }

        // Starts PermissionActivity when permissions are missing; it does nothing when they are
        // granted.
        requestPermission();
    }

    /**
     * A missing list_data key gives an empty list; if an item fails to parse as a JSON object, the
     * ads read before it are kept and the rest are skipped.
     */
    private ArrayList<AdData> parseAds(JSONObject data) {
        ArrayList<AdData> ads = new ArrayList<AdData>();

        try {
            JSONArray listData = data.getJSONArray("list_data");
            for (int i = 0; i < listData.length(); i++) {
                JSONObject item = listData.getJSONObject(i);
                ads.add(new AdData(item));
            }
        } catch (JSONException e) {
            Logger.log(AbsAdListFragment.class.getSimpleName(), e.getMessage());
        }

        return ads;
    }

    /**
     * Returns null when the package has no launchable activity.
     */
    Intent getLaunchIntent(String packageName) {
        return getContext().getPackageManager().getLaunchIntentForPackage(packageName);
    }

    /**
     * Each call starts a fresh thread; nothing here stops a second load from running alongside an
     * earlier one.
     */
    private void loadAdsInBackground() {
        new Thread(new ListLoadTask(this)).start();
    }

    private void showRunPackageDialog(AdData item) {
        DialogUtils.show(getContext(), R.string.kr_mibemex_offerwall_sdk_alert_run_package, new RunPackageDialogListener(this, item));
    }

    private void openInquiry() {
        Intent intent = new Intent(getContext(), InquiryActivity.class);
        startActivity(intent);
    }

    /**
     * When the list has no rows, the list area is hidden and the load button is shown so the user
     * can retry; otherwise the reverse.
     */
    private void updateEmptyView() {
        if (listView.getCount() == 0) {
            swipeRefreshLayout.setVisibility(View.GONE);
            adLoadButton.setVisibility(View.VISIBLE);
        } else {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            adLoadButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the ad indices of saved join records whose package is installed, without duplicates,
     * so two records for ad "12" give "12" once.
     */
    private List<String> collectInstalledJoinIndices(List<AdJoinData> adJoinDatas) {
        List<String> adIndices = new ArrayList<>();

        for (AdJoinData adJoinData : adJoinDatas) {
            if (DeviceUtils.isPackageInstalled(getContext(), adJoinData.getPackageName())) {
                String adIndex = adJoinData.getAdIndex();
                if (!adIndices.contains(adIndex)) {
                    adIndices.add(adIndex);
                }
            }
        }

        return adIndices;
    }

    /**
     * A missing key or an empty value both lead to the default point name.
     */
    private void updatePointName(JSONObject data) {
        pointName = "";

        try {
            pointName = data.getString("point_name");
        } catch (JSONException e) {
            Logger.log(AbsAdListFragment.class.getSimpleName(), e.getMessage());
        }

        if (TextUtils.isEmpty(pointName)) {
            pointName = getString(R.string.kr_mibemex_offerwall_sdk_default_point_name);
        }

        adapter.setPointName(pointName);
    }

    /**
     * offset counts raw server items, not filtered ones, so the next request continues where the
     * server stopped. For example, starting at 0 with 100 items of which 30 are filtered out,
     * offset becomes 100, endReached stays false and 70 rows replace the list. A next page of 40
     * items moves offset to 140, sets endReached and appends the survivors.
     */
    private void appendAds(JSONObject data) {
        ArrayList<AdData> ads = parseAds(data);

        // Checked before offset is increased; otherwise the first page would be treated as an
        // appended one.
        boolean first = (offset == 0);
        offset += ads.size();
        if (ads.size() < 100) {
            endReached = true;
        }

        ArrayList<AdData> filteredAds = filterAds(ads);

        if (first) {
            adapter.setAds(filteredAds);
        } else {
            adapter.appendAds(filteredAds);
        }
    }

    /**
     * Images are cached as PNG at quality 100 with a size ratio of 0.2, and the loader is started
     * on the activity's fragment manager, so the fragment must be attached when this is called.
     */
    protected AdImageLoader createImageLoader(int maxWidth, int maxHeight) {
        AdImageLoader imageLoader = new AdImageLoader(getActivity(), maxWidth, maxHeight);

        ImageLoaderOptions.ImageLoaderOptionsBuilder builder = new ImageLoaderOptions.ImageLoaderOptionsBuilder(getActivity(), "kr.mibemex.offerwall_sdk.images");
        builder.compressFormat = Bitmap.CompressFormat.PNG;
        builder.quality = 100;
        builder.setSizeRatio(0.2f);

        imageLoader.start(getActivity().getSupportFragmentManager(), builder);

        adItems.add(imageLoader);

        return imageLoader;
    }

    /**
     * Toggles only whether loading is paused, separate from the pause() and setPaused calls made
     * in onPause and onResume.
     */
    void setImageLoadersPaused(boolean paused) {
        for (AdImageLoader adImageLoader : adItems) {
            adImageLoader.setLoadingPaused(paused);
        }
    }

    /**
     * Returns at once if every permission in SdkConfig.permissions is granted; otherwise it hides
     * the progress and permission views and opens PermissionActivity.
     */
    public void requestPermission() {
        if (PermissionUtils.hasPermissions(getContext(), SdkConfig.permissions)) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        permissionLayout.setVisibility(View.GONE);

        Intent i = new Intent(getActivity(), PermissionActivity.class);
        startActivity(i);
    }

    /**
     * Sets loading, offset and endReached before sending, so the paging state is in place before
     * any callback arrives. The limit of 100 matches the short-page threshold in appendAds, and an
     * age of 0 or less is sent as an empty string.
     */
    void fetchAds(int offset) {
        loading = true;
        this.offset = offset;
        this.endReached = false;

        int age = SdkSettings.getInstance().getAge(getContext());
        String sex = SdkSettings.getInstance().getSex(getContext());

        ApiClient apiClient = new ApiClient(getContext());
        ApiRequest apiRequest = new ApiRequest.ApiRequestBuilder("/sdk/ad/list", ApiRequest.HttpMethod.GET)
                .param("appcode", SdkSettings.getInstance().getAppCode(getContext()))
                .param("offset", String.valueOf(offset))
                .param("limit", String.valueOf(100))
                .param("age", age > 0 ? String.valueOf(age) : "")
                .param("sex", sex)
                .build();
        apiClient.send(apiRequest, this);
    }

    /**
     * Only a GradientDrawable background is recolored; mutate() keeps the change from reaching
     * other views that share the same drawable. Other background types keep their look and only
     * get the text color.
     */
    private void styleButton(Button button, int textColor, int bgColor) {
        button.setTextColor(textColor);

        Drawable bg = button.getBackground();
        if (bg instanceof GradientDrawable) {
            GradientDrawable background = (GradientDrawable) bg.mutate();
            background.setColor(bgColor);
            background.setStroke(0, bgColor);
            ButtonStyler.applyBackground(button, background);
        }
    }

    /**
     * Passes the given string to AdJoinService as its package-name extra.
     */
    void startAdJoinService(String message) {
        Intent i = new Intent(getContext(), AdJoinService.class);
        i.putExtra("bundle_key_package_name", message);
        getContext().startService(i);
    }

    @Override
    public void removeAd(AdData ad) {
        if (adapter != null) {
            adapter.removeByIndex(ad.getIndex());
        }
    }

    @Override
    public void removeAdIfRewarded(AdData ad, boolean rewarded) {
        if (rewarded && adapter != null) {
            adapter.removeByIndex(ad.getIndex());
        }
    }

}
