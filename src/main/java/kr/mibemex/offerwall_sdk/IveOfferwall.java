package kr.mibemex.offerwall_sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Base64;

import androidx.fragment.app.Fragment;

import java.util.Calendar;

import kr.mibemex.offerwall_sdk.model.SdkSettings;
import kr.mibemex.offerwall_sdk.util.HashUtil;
import kr.mibemex.offerwall_sdk.util.PrefStore;
import kr.mibemex.offerwall_sdk.api.ApiCallbacks;
import kr.mibemex.offerwall_sdk.api.ApiClient;
import kr.mibemex.offerwall_sdk.api.ApiRequest;
import kr.mibemex.offerwall_sdk.api.ApiResponse;
import kr.mibemex.offerwall_sdk.screens.ads.AdActivity;
import kr.mibemex.offerwall_sdk.screens.ads.list.AdFragment;
import kr.mibemex.offerwall_sdk.screens.ads.big.BigAdFragment;

/**
 * Static entry points for the offerwall. Every call taking a uid or UserData stores it in
 * SdkSettings first, so values read back from SdkSettings afterwards reflect it.
 */
public final class IveOfferwall {
    public static final String TAG = "IveOfferWall";

    public enum Op {
        /**
         * 포인트조회.
         */
                GET_POINT,
        /**
         * 포인트 차감.
         */
                USE_POINT
    }

    public interface GetPointListener {
        /**
         * 포인트 조회완료를 알리는 리스너
         *
         * @param success 조회성공여부
         * @param point   조회된 포인트
         * @param msg     errorcode가 내려온다
         * @param verify  추정값의 검증값(유저아이디 + 조회포인트 + transaction_key)
         */
        void onGetPointComplete(boolean success, long point, String msg, String verify);
    }

    public interface UsePointListener {
        /**
         * 포인트 차감완료를 알리는 리스너
         *
         * @param success 차감성공여부
         * @param point   차감결과 포인트
         * @param msg     errorcode가 내려온다
         * @param verify  추정값의 검증값(유저아이디 + 차감포인트 + transaction_key)
         */
        void onUsePointComplete(boolean success, long point, String msg, String verify);
    }

    /**
     * 성별옵션
     */
    public enum Sex {
        NONE, MALE, FEMALE
    }

    /**
     * 사용자 정보를 담는 클래스
     */
    public static class UserData {
        private String mUserId;
        private int mAge;
        private Sex mSex;

        public UserData(String userId) {
            mAge = 0;
            mSex = Sex.NONE;
            mUserId = userId;
        }

        public int getAge() {
            return mAge;
        }

        public Sex getSex() {
            return mSex;
        }

        public String getUserId() {
            return mUserId;
        }

        public void setAge(int age) {
            this.mAge = age;
        }

        public void setSex(Sex sex) {
            this.mSex = sex;
        }
    }

    /**
     * 서명 만들기
     *
     * @param uid   유저 id
     * @param point 서명할 포인트값
     * @return 서명된 토큰
     */
    private static String signTransaction(String uid, long point, String key) {
        // There is no separator between the parts. Uid "ab" with point 12 and key "k" gives
        // "ab12k", the same as uid "ab1" with point 2. Any verifier must build the value the same
        // way.
        String rawValue = uid + point + key;
        try {
            return HashUtil.hash(rawValue);
        } catch (Exception e) {
            // If hashing throws, the raw value is Base64-encoded instead. Base64.DEFAULT ends its
            // output with a line break, so the two forms never compare equal.
            return Base64.encodeToString(rawValue.getBytes(), Base64.DEFAULT);
        }
    }

    /**
     * 포인트적립 Fragment를 만들어 돌려줍니다.
     *
     * @param context 이 함수가 호출되는 컨텍스트
     * @param userData  추가정보
     * @return {@link Fragment} 포인트적립 Fragment
     */
    public static Fragment createFragment(Context context, UserData userData) {
        return createFragment(context, userData, defaultStyle(context));
    }

    /**
     * 특정유저의 포인트를 조회하는 작업
     *
     * @param context 이 함수가 호출되는 컨텍스트
     * @param uid  사용자 Id
     * @param listener  조회된 포인트를 넘겨주는 리스너
     * @return transaction_key
     */
    public static String getPoint(final Context context, final String uid, final GetPointListener listener) {
        // Made before the request so it can be returned at once. Both callbacks sign with this
        // same key.
        final String transactionKey = createTransactionKey(uid, Op.GET_POINT);

        // The uid param below is read back from SdkSettings, so it is saved first.
        SdkSettings.getInstance().saveUserId(context, uid);
        final ApiRequest request = new ApiRequest.ApiRequestBuilder("/sdk/media_user/get_point", ApiRequest.HttpMethod.GET)
                .addParam("appcode", SdkSettings.getInstance().getAppCode(context))
                .addParam("uid", SdkSettings.getInstance().getUserId(context))
                .addParam("dvc", SdkSettings.getInstance().getDeviceId())
                .build();
        final ApiClient client = new ApiClient(context);
        client.send(request, new ApiCallbacks.ApiCallback() {
            @Override
            public void onIveApiSuccess(ApiRequest request, ApiResponse response) {
                // The response's "point" must parse as a decimal long. Parsing happens before the
                // listener is called.
                long point = Long.parseLong(response.getString("point"));
                // Stored so that a later failed usePoint call reports this balance.
                SdkSettings.getInstance().setPoint(point);
                String verify = signTransaction(uid, point, transactionKey);
                if (listener != null) {
                    listener.onGetPointComplete(true, point, "", verify);
                }
            }

            @Override
            public void onIveApiFail(ApiRequest request, ApiResponse response) {
                // A failed lookup clears the stored point and reports 0. That 0 is still signed,
                // so callers can check it with isValidTransaction.
                SdkSettings.getInstance().setPoint(0L);

                long point = 0;
                String verify = signTransaction(uid, point, transactionKey);
                if (listener != null) {
                    listener.onGetPointComplete(false, point, response.errorMessage, verify);
                }
            }
        });

        // Returned before the request completes. The callbacks may arrive later, with this key
        // inside their verify value.
        return transactionKey;
    }


    /**
     * 유저 서명과 비교해서 어뷰징과 해킹을 판별.
     *
     * @param uid         유저 id
     * @param point       서명할 포인트값
     * @param key         서명된 결과를 받기위한 key
     * @param signed_data 측정된 서명
     * @return boolean 판단결과
     */
    public static boolean isValidTransaction(String uid, long point, String key, String signed_data) {
        // Recomputes the signature on this side. It matches only when uid, point and key are
        // exactly those the verify value was made from.
        final String my_signed_data = signTransaction(uid, point, key);
        return my_signed_data.equals(signed_data);
    }

    /**
     * 포인트 차감기능.
     *
     * @param context    이 함수가 호출되는 컨텍스트
     * @param uid 요청할 사용자의 id값
     * @param use        차감할 포인트값
     * @param listener   차감된 포인트를 비동기로 넘겨주는 리스너
     * @return transaction_key
     */
    public static String usePoint(final Context context, final String uid, final int use, final UsePointListener listener) {
        // Made before the request so it can be returned at once. Both callbacks sign with this
        // same key.
        final String transactionKey = createTransactionKey(uid, Op.USE_POINT);

        SdkSettings.getInstance().saveUserId(context, uid);
        // The amount is sent as a decimal string. The uid param is read back from SdkSettings,
        // which is why it is saved just above.
        final ApiRequest request = new ApiRequest.ApiRequestBuilder("/sdk/media_user/use_point", ApiRequest.HttpMethod.POST)
                .addParam("appcode", SdkSettings.getInstance().getAppCode(context))
                .addParam("uid", SdkSettings.getInstance().getUserId(context))
                .addParam("dvc", SdkSettings.getInstance().getDeviceId())
                .addParam("point", String.valueOf(use))
                .build();
        final ApiClient client = new ApiClient(context);
        client.send(request, new ApiCallbacks.ApiCallback() {
            @Override
            public void onIveApiSuccess(ApiRequest request, ApiResponse response) {
                long balance = Long.parseLong(response.getString("point"));
                // Stored so that a later failed call can still report the last known balance.
                SdkSettings.getInstance().setPoint(balance);

                String verify = signTransaction(uid, balance, transactionKey);
                if (listener != null) {
                    listener.onUsePointComplete(true, balance, "", verify);
                }
            }

            @Override
            public void onIveApiFail(ApiRequest request, ApiResponse response) {
                // Reports the balance from the last successful getPoint or usePoint call, or 0 after
                // a failed getPoint.
                // It is signed with this call's key.
                long point = SdkSettings.getInstance().getPoint();

                String verify = signTransaction(uid, point, transactionKey);
                if (listener != null) {
                    listener.onUsePointComplete(false, point, response.errorMessage, verify);
                }
            }
        });
        return transactionKey;
    }


    /**
     * The key is built from uid, current time in ms and the op name. For example, uid "ab" at 1000
     * ms for GET_POINT hashes "ab1000GET_POINT". Two calls for the same uid and op in the same
     * millisecond get the same key.
     */
    private static String createTransactionKey(String uid, Op op) {
        long time = Calendar.getInstance().getTimeInMillis();
        String rawValue = uid + time + op;
        try {
            return HashUtil.hash(rawValue);
        } catch (Exception e) {
            // Same fallback as signTransaction.
            return Base64.encodeToString(rawValue.getBytes(), Base64.DEFAULT);
        }
    }

    /**
     * '{@link IveOfferwallStyle}'과 같이 포인트적립 Fragment를 만들어 돌려줍니다.
     *
     * @param context   이 함수가 호출되는 컨텍스트
     * @param userData  추가정보
     * @param style     SDK UI에 적용할 테마값
     * @return {@link Fragment} 포인트적립 Fragment
     */
    public static Fragment createFragment(Context context, UserData userData, IveOfferwallStyle style) {
        // User data and style are stored first, so they are in place before the fragment exists.
        SdkSettings.getInstance().setUserData(context, userData);
        applyStylePrefs(context, style);

        // Exact, case-sensitive match. Any other type, including null, gives the list fragment.
        if ("BIG".equals(style.getType())) {
            return BigAdFragment.newInstance("");
        } else {
            return AdFragment.newInstance("");
        }
    }

    /**
     * 포인트적립 Fragment가 들어간 Activity을 호출한다.
     *
     * @param callingActivity 이 함수가 호출되는 Activity
     * @param userData        사용자의 유저 데이터
     */
    public static void openActivity(Activity callingActivity, UserData userData) {
        openActivity(callingActivity, userData, defaultStyle(callingActivity));
    }

    /**
     * '{@link IveOfferwallStyle}'과 같이 포인트적립 화면을 노출시킨다.
     *
     * @param callingActivity 이 함수가 호출되는 Activity
     * @param userData        사용자의 유저 데이터
     * @param style           SDK UI에 적용할 테마값
     */
    public static void openActivity(Activity callingActivity, UserData userData, IveOfferwallStyle style) {
        SdkSettings.getInstance().setUserData(callingActivity, userData);
        applyStylePrefs(callingActivity, style);

        // Settings are written before the activity starts.
        callingActivity.startActivity(new Intent(callingActivity, AdActivity.class));
    }

    /**
     * 포인트적립 Fragment가 들어간 Activity을 호출한다.
     *
     * @param callingActivity 이 함수가 호출되는 Activity
     * @param userData        사용자의 유저 데이터
     * @param requestCode     요청코드
     */
    public static void openActivityForResult(Activity callingActivity, UserData userData, int requestCode) {
        openActivityForResult(callingActivity, userData, requestCode, defaultStyle(callingActivity));
    }

    /**
     * '{@link IveOfferwallStyle}'과 같이 포인트적립 화면을 노출시킨다.
     *
     * @param callingActivity 이 함수가 호출되는 Activity
     * @param userData        사용자의 유저 데이터
     * @param requestCode     요청코드
     * @param style           SDK UI에 적용할 테마값
     */
    public static void openActivityForResult(Activity callingActivity, UserData userData, int requestCode, IveOfferwallStyle style) {
        SdkSettings.getInstance().setUserData(callingActivity, userData);
        applyStylePrefs(callingActivity, style);

        callingActivity.startActivityForResult(new Intent(callingActivity, AdActivity.class), requestCode);
    }

    /**
     * Colors used when the caller gives no style. The keys match those applyStylePrefs writes.
     */
    private static IveOfferwallStyle defaultStyle(Context context) {
        Resources res = context.getResources();
        IveOfferwallStyle style = new IveOfferwallStyle();

        style.setColor("kr.mibemex.offerwall_sdk.style.status_bar", res.getColor(R.color.kr_mibemex_offerwall_sdk_colorPrimaryDark));
        style.setColor("kr.mibemex.offerwall_sdk.style.tool_bar_bg", res.getColor(R.color.kr_mibemex_offerwall_sdk_colorPrimary));
        style.setColor("kr.mibemex.offerwall_sdk.style.tool_bar_text", res.getColor(R.color.kr_mibemex_offerwall_sdk_colorIndex01));
        style.setColor("kr.mibemex.offerwall_sdk.style.button_bg", res.getColor(R.color.kr_mibemex_offerwall_sdk_colorIndex03));
        style.setColor("kr.mibemex.offerwall_sdk.style.button_text", res.getColor(R.color.kr_mibemex_offerwall_sdk_colorIndex01));
        style.setColor("kr.mibemex.offerwall_sdk.style.accent_text", res.getColor(R.color.kr_mibemex_offerwall_sdk_colorIndex03));

        return style;
    }

    /**
     * Copies each style color into prefs, with the resource color as the fallback argument for
     * every key. Also stores the list type under "pref_key_list_type".
     */
    private static void applyStylePrefs(Context context, IveOfferwallStyle style) {
        Resources res = context.getResources();
        SharedPreferences.Editor prefs = PrefStore.edit(context);
        prefs.putInt("kr.mibemex.offerwall_sdk.style.status_bar",
                style.getColor("kr.mibemex.offerwall_sdk.style.status_bar", res.getColor(R.color.kr_mibemex_offerwall_sdk_colorPrimaryDark)));
        prefs.putInt("kr.mibemex.offerwall_sdk.style.tool_bar_bg",
                style.getColor("kr.mibemex.offerwall_sdk.style.tool_bar_bg", res.getColor(R.color.kr_mibemex_offerwall_sdk_colorPrimary)));
        prefs.putInt("kr.mibemex.offerwall_sdk.style.tool_bar_text",
                style.getColor("kr.mibemex.offerwall_sdk.style.tool_bar_text", res.getColor(R.color.kr_mibemex_offerwall_sdk_colorIndex01)));
        prefs.putInt("kr.mibemex.offerwall_sdk.style.button_bg",
                style.getColor("kr.mibemex.offerwall_sdk.style.button_bg", res.getColor(R.color.kr_mibemex_offerwall_sdk_colorIndex03)));
        prefs.putInt("kr.mibemex.offerwall_sdk.style.button_text",
                style.getColor("kr.mibemex.offerwall_sdk.style.button_text", res.getColor(R.color.kr_mibemex_offerwall_sdk_colorIndex01)));
        prefs.putInt("kr.mibemex.offerwall_sdk.style.accent_text",
                style.getColor("kr.mibemex.offerwall_sdk.style.accent_text", res.getColor(R.color.kr_mibemex_offerwall_sdk_colorIndex03)));

        prefs.putString("pref_key_list_type", style.getType());
        // apply() updates the in-memory prefs at once and writes to disk in the background.
        prefs.apply();
    }
}
