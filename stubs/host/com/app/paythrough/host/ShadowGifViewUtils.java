// Host-side stand-in for android-gif-drawable's native GIF decoder (absent on the JVM): GifImageView falls back to plain ImageView behaviour.
package com.app.paythrough.host;

import android.net.Uri;
import android.widget.ImageView;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** No native GIF decoder on the JVM: make GifImageView/GifImageButton fall back to plain ImageView behaviour. */
@Implements(className = "pl.droidsonroids.gif.GifViewUtils", isInAndroidSdk = false)
public class ShadowGifViewUtils {
    @Implementation
    protected static boolean setResource(ImageView view, boolean isSrc, int resId) {
        return false;
    }

    @Implementation
    protected static boolean setGifImageUri(ImageView view, Uri uri) {
        return false;
    }
}
