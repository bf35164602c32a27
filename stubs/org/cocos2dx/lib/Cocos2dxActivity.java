// Stand-in for the cocos2d-x engine's activity (org.cocos2dx.lib), whose engine and native game are
// not on these machines. It keeps the game's activity as the engine context and hands GL-thread work
// to the stand-in GL view; it loads no native library and runs no renderer.
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    /** The engine's view; the subclass sets it before any key or GL-thread work arrives. */
    protected Cocos2dxGLSurfaceView mGLSurfaceView;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only records the context; the engine's onCreate also builds the layout and GL view
        // itself.
        sContext = this;
    }

    public void runOnGLThread(final Runnable runnable) {
        mGLSurfaceView.queueEvent(runnable);
    }

    /** True on the SDK's emulator images, whose GL drivers lack the 16-bit depth and stencil configs. */
    protected static boolean isAndroidEmulator() {
        return Build.PRODUCT.contains("sdk") || Build.FINGERPRINT.startsWith("generic")
                || Build.MODEL.contains("Emulator");
    }

    /**
     * Picks the first config the display offers with RGB565, 16-bit depth and 8-bit stencil, and
     * without stencil when none has it.
     */
    public static class FallbackConfigChooser implements GLSurfaceView.EGLConfigChooser {
        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            EGLConfig config = choose(egl, display, 8);
            return config != null ? config : choose(egl, display, 0);
        }

        private static EGLConfig choose(EGL10 egl, EGLDisplay display, int stencil) {
            int[] attribs = {
                    EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5,
                    EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_STENCIL_SIZE, stencil, EGL10.EGL_NONE };
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            if (!egl.eglChooseConfig(display, attribs, configs, 1, count) || count[0] == 0) {
                return null;
            }
            return configs[0];
        }
    }
}
