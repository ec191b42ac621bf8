/*
 * Lets a caller receive a loaded bitmap and report whether it is ready.
 */
package app.image;

import android.graphics.Bitmap;

public interface BitmapCallback {

    void onBitmapLoaded(Bitmap bitmap);

    boolean isReady();
}
