// Stand-in for the cocos2d-x engine's GL view (org.cocos2dx.lib). No renderer thread runs here: the
// main looper stands for the engine's GL thread, so queued events run there in order.
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static Cocos2dxGLSurfaceView sInstance;

    private final Handler mGLThread = new Handler(Looper.getMainLooper());
    private Cocos2dxRenderer mRenderer;
    private Cocos2dxEditText mEditText;

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
        // The engine's view takes the keys; the edit text gets focus only while text is typed.
        setFocusableInTouchMode(true);
        sInstance = this;
    }

    public static Cocos2dxGLSurfaceView getInstance() {
        return sInstance;
    }

    @Override
    public void queueEvent(Runnable r) {
        mGLThread.post(r);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        // Only keeps the renderer; the engine's view also passes it to setRenderer, which starts
        // the GL thread.
        mRenderer = renderer;
    }

    public void setCocos2dxEditText(Cocos2dxEditText editText) {
        mEditText = editText;
    }
}
