/*
 * Listener for events forwarded by HKHuman; only onScreenshot and onAnimationComplete arrive on
 * the main thread.
 */
package com.pelrivo.humansdk;

import android.graphics.Bitmap;

public interface HKHumanInterface {
    void onModuleLoaded();
    void onObjectSelected(String objectId);
    void onObjectDeselected(String objectId);
    void onAnimationComplete();
    void onChapterTransition(String chapterId);
    void onScreenshot(Bitmap screenshot);
}
