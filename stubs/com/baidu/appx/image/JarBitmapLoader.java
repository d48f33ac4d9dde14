/*
 * Stand-in for a class of the Baidu ad SDK, which cannot be reached here and is not rebuilt; only
 * the members that the app's copy of the SDK (src/main/java/com/baidu/appx) calls. Loads an image
 * shipped beside the given object's class.
 */
package com.baidu.appx.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public final class JarBitmapLoader {

    private JarBitmapLoader() {
    }

    public static Bitmap loadBitmap(String name, Object loaderContext, Resources resources) {
        InputStream in = loaderContext.getClass().getClassLoader().getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inTargetDensity = resources.getDisplayMetrics().densityDpi;
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            FileUtil.closeQuietly(in);
        }
    }
}
