/*
 * Replacement for the SimpleToast library, which no package registry serves: each call shows the
 * message as a plain toast. Only the members that the app calls.
 */
package com.github.pierry.simpletoast;

import android.content.Context;
import android.widget.Toast;

public final class SimpleToast {

    private SimpleToast() {
    }

    public static void ok(Context context, String msg) {
        show(context, msg);
    }

    public static void info(Context context, String msg) {
        show(context, msg);
    }

    public static void warning(Context context, String msg) {
        show(context, msg);
    }

    public static void error(Context context, String msg) {
        show(context, msg);
    }

    private static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
