/*
 * Pads the activity's content view from window insets so the game's 800:480 area avoids system
 * bars and cutouts. It also switches between full-screen mode, which hides all bars, and a mode
 * that hides only the status bar. init() must run first, because it stores the activity and
 * installs the insets listener that reads sIsFullScreenMode. setFullScreenMode updates that flag
 * on the UI thread, changes bar visibility and then requests insets again so the listener
 * recomputes the padding. getSafeAreaInsets separately reports per-side safe insets as floats.
 */
package com.veldevik.lib;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Point;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class ScreenMode {

    /**
     * Set by init(); setFullScreenMode and getSafeAreaInsets return early while it is null.
     */
    private static Activity sActivity = null;
    /**
     * Read by the insets listener on every pass and written only inside the UI-thread runnable in
     * setFullScreenMode.
     */
    private static boolean sIsFullScreenMode = false;

    /**
     * Together with GAME_HEIGHT, gives the aspect ratio used to compute the width the game needs
     * for a given height.
     */
    private static final int GAME_WIDTH = 800;
    private static final int GAME_HEIGHT = 480;

    public static void init(Activity activity) {
        sActivity = activity;

        View contentView = sActivity.findViewById(android.R.id.content);

        contentView.setBackgroundColor(Color.BLACK);
        ViewCompat.setOnApplyWindowInsetsListener(contentView, (v, insets) -> {
            // 전체화면 모드면 모든 인셋을 무시 (네비게이션 바 포함)
            androidx.core.graphics.Insets systemBars;
            // In full-screen mode the top and bottom padding become 0 as well, because systemBars
            // also supplies the vertical padding below.
            if (sIsFullScreenMode) {
                systemBars = androidx.core.graphics.Insets.NONE;  // 전체화면 모드에서는 인셋 0
            } else {
                systemBars = insets.getInsets(
                        WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.statusBars()
                );
            }

            // 전체화면 모드면 DisplayCutout도 무시
            androidx.core.graphics.Insets cutout = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
            // A bottom cutout also selects the cutout branch, and in full-screen mode this flag is
            // always false.
            boolean hasLeftOrRightCutout = !sIsFullScreenMode &&
                    (cutout.left > 0 || cutout.right > 0 || cutout.bottom > 0);

            // 전체화면 모드면 좌우 패딩 0
            int leftPadding = 0;
            int rightPadding = 0;

            if (sIsFullScreenMode) {
                // 전체화면 모드 - 모든 인셋 무시, 화면 전체 사용
                leftPadding = 0;
                rightPadding = 0;
            } else if (hasLeftOrRightCutout) {
                // 좌우 또는 하단에 컷아웃이 있는 경우
                leftPadding = systemBars.left;
                rightPadding = systemBars.right;

                // 원본 시스템 바 정보 필요
                androidx.core.graphics.Insets systemBarsOriginal = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                androidx.core.graphics.Insets statusBarsOriginal = insets.getInsets(WindowInsetsCompat.Type.statusBars());

                // contentView의 실제 크기 사용
                int contentWidth = v.getWidth() > 0 ? v.getWidth() : getScreenSize().x;
                int contentHeight = v.getHeight() > 0 ? v.getHeight() : getScreenSize().y;

                // 게임 비율에 맞는 폭을 contentHeight로 계산
                int availableWidth = contentWidth - systemBarsOriginal.left - systemBarsOriginal.right;
                int availableHeight = contentHeight - systemBars.top - systemBars.bottom;
                // For example, an availableHeight of 1080 gives expectedWidth 1080*800/480 = 1800.
                // With availableWidth 2200, usedWidth is 1800, horizontalDiff is 400 and
                // horizontalPadding is 200 per side.
                int expectedWidth = (availableHeight * GAME_WIDTH) / GAME_HEIGHT;
                int usedWidth = Math.min(availableWidth, expectedWidth);
                int horizontalDiff = availableWidth - usedWidth;
                int horizontalPadding = horizontalDiff / 2;

                // systemBarsOriginal과 statusBarsOriginal 사용
                if ((systemBarsOriginal.left + horizontalPadding) >= statusBarsOriginal.left &&
                        (systemBarsOriginal.right + horizontalPadding) >= statusBarsOriginal.right) {
                    leftPadding = systemBarsOriginal.left;
                    rightPadding = systemBarsOriginal.right;
                }
            } else {
                // 좌우 대칭 패딩
                leftPadding = Math.max(systemBars.left, systemBars.right);
                rightPadding = leftPadding;
            }

            // Vertical padding always follows systemBars, which holds the bar insets or 0 in
            // full-screen mode.
            v.setPadding(leftPadding, systemBars.top, rightPadding, systemBars.bottom);
            return insets;
        });
    }

    public static void reapplyScreenMode() {
        // Runs setFullScreenMode again with the stored flag, which re-hides the bars and triggers
        // a new insets pass.
        setFullScreenMode(sIsFullScreenMode);
    }

    public static void setFullScreenMode(boolean isFullScreen) {
        if (sActivity == null) return;

        // The flag update, the bar changes and the insets request all run on the UI thread, so the
        // listener sees the new flag when it runs again.
        sActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sIsFullScreenMode = isFullScreen;

                if (isFullScreen) {
                    hideSystemUI();
                } else {
                    hideStatusBarOnly();
                }

                // 인셋 리스너 다시 트리거
                View contentView = sActivity.findViewById(android.R.id.content);
                // Without this request, the padding would keep the values from the previous mode
                // until the insets next change.
                ViewCompat.requestApplyInsets(contentView);
            }
        });
    }

    private static void hideSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and above, content draws behind the bars, so the padding set by the insets
            // listener is what keeps the game clear of them.
            sActivity.getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController controller = sActivity.getWindow().getInsetsController();
            // BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE lets a swipe bring the bars back only briefly
            // before they hide again.
            if (controller != null) {
                // 상태 바와 네비게이션 바 모두 숨기기
                controller.hide(
                        WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars()
                );

                // 스와이프 시에만 나타나도록 설정
                controller.setSystemBarsBehavior(
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                );
            }
        } else {
            // Android 10 이하 (Deprecated)
            View decorView = sActivity.getWindow().getDecorView();
            // IMMERSIVE_STICKY re-hides the bars after a swipe shows them. The LAYOUT flags lay
            // out content as if the bars were absent, so it does not shift when they appear.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    private static void hideStatusBarOnly() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            sActivity.getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController controller = sActivity.getWindow().getInsetsController();
            if (controller != null) {
                // 상태 바만 숨기기 (네비게이션 바는 보임)
                controller.hide(WindowInsets.Type.statusBars());
                // The navigation bar is shown explicitly so that leaving full-screen mode brings
                // it back.
                controller.show(WindowInsets.Type.navigationBars());
            }
        } else {
            // Android 10 이하 (Deprecated)
            View decorView = sActivity.getWindow().getDecorView();
            // No IMMERSIVE or HIDE_NAVIGATION flag is set here, so the navigation bar stays
            // visible while the layout still extends behind it.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    private static Point getScreenSize() {
        Point size = new Point();
        // getRealSize includes the areas covered by system bars.
        sActivity.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }

    /**
     * Returns {top, left, bottom, right} in pixels, each the larger of the bar inset and the
     * cutout inset on that side. The result is all zeros before init() or when the root insets are
     * null.
     */
    public static float[] getSafeAreaInsets() {
        float[] insets = new float[4];

        if (sActivity == null) return insets;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsets windowInsets = sActivity.getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                // The systemBars type covers both status and navigation bars, whatever the
                // variable name says.
                Insets statusBarInsets = windowInsets.getInsets(WindowInsets.Type.systemBars());
                Insets cutoutInsets = windowInsets.getInsets(WindowInsets.Type.displayCutout());

                insets[0] = Math.max(statusBarInsets.top, cutoutInsets.top);
                insets[1] = Math.max(statusBarInsets.left, cutoutInsets.left);
                insets[2] = Math.max(statusBarInsets.bottom, cutoutInsets.bottom);
                insets[3] = Math.max(statusBarInsets.right, cutoutInsets.right);
            }
        } else {
            WindowInsets windowInsets = sActivity.getWindow().getDecorView().getRootWindowInsets();
            if (windowInsets != null) {
                // On this path cutout safe insets are read first and then raised to the system
                // window insets; for example, cutout top 80 and status bar 60 give 80.
                DisplayCutout cutout = windowInsets.getDisplayCutout();
                if (cutout != null) {
                    insets[0] = cutout.getSafeInsetTop();
                    insets[1] = cutout.getSafeInsetLeft();
                    insets[2] = cutout.getSafeInsetBottom();
                    insets[3] = cutout.getSafeInsetRight();
                }

                insets[0] = Math.max(insets[0], windowInsets.getSystemWindowInsetTop());
                insets[1] = Math.max(insets[1], windowInsets.getSystemWindowInsetLeft());
                insets[2] = Math.max(insets[2], windowInsets.getSystemWindowInsetBottom());
                insets[3] = Math.max(insets[3], windowInsets.getSystemWindowInsetRight());
            }
        }

        return insets;
    }
}
