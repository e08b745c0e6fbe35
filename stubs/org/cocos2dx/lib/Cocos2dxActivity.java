/*
 * Stand-in for the cocos2d-x engine's Activity, which is not rebuilt here. It keeps only the member
 * that the project calls: there is no GL thread, so runOnGLThread runs the runnable at once.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    public void runOnGLThread(final Runnable runnable) {
        runnable.run();
    }
}
