package com.veldevik.games.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 로컬정보 관리 클래스
 */
public class VeldevikShared {

    /**
     * 공유 설정 처리 메소드.
     *
     * @param context the context
     * @param name    the name
     */
    @SuppressLint("SimpleDateFormat")
    public static void setSharedToday(Context context, String name) {
        // The stored value is today's local date in the "yyyy-MM-dd" format, so a "hidden today"
        // mark expires at local midnight.
        String sCurrentDate = "";
        try {
            Date today = new Date();
            sCurrentDate = new SimpleDateFormat("yyyy-MM-dd").format(today);
        } catch (Exception e) {
        }
        // Each URL or name is its own key, so marks are per item.
        final SharedPreferences pref = context.getSharedPreferences("VeldevikPref", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.putString(name, sCurrentDate);
        editor.commit();
    }

    /**
     * 공유 설정 초기화 메소드.
     *
     * @param context the context
     */
    public static void setClear(Context context) {
        // Removes every key, including all "hidden today" marks; signout calls this.
        final SharedPreferences pref = context.getSharedPreferences("VeldevikPref", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * 공유 설정 확인 메소드.
     *
     * @param context the context
     * @param name    the name
     * @return shared today
     */
    @SuppressLint("SimpleDateFormat")
    public static boolean getSharedToday(Context context, String name) {
        String sCurrentDate = "";
        try {
            Date today = new Date();
            sCurrentDate = new SimpleDateFormat("yyyy-MM-dd").format(today);
        } catch (Exception e) {
        }
        SharedPreferences pref = context.getSharedPreferences("VeldevikPref", Context.MODE_PRIVATE);
        String sToday = pref.getString(name, "");
        if (sToday.length() == 0) {
            // 설정값 없음 매일 표시
            return false;
        }
        // True only when the stored date is exactly today. A mark from an earlier day counts as
        // not hidden.
        return sCurrentDate.compareToIgnoreCase(sToday) == 0;
    }

}
