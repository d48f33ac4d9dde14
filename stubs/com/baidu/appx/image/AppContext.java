/*
 * Stand-in for a class of the Baidu ad SDK, which cannot be reached here and is not rebuilt; only
 * the members that the app's copy of the SDK (src/main/java/com/baidu/appx) calls. The host app
 * hands the SDK no context here, so there is none and no permission is held.
 */
package com.baidu.appx.image;

import android.content.Context;
import android.content.pm.PackageManager;

public final class AppContext {

    private AppContext() {
    }

    public static Context getContext() {
        return null;
    }

    public static boolean hasPermission(String permission) {
        Context context = getContext();
        return context != null
                && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
