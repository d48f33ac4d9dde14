/*
 * Stand-in for the Baidu auto-update SDK, which cannot be reached here and is not rebuilt: no
 * update is ever offered.
 */
package com.baidu.autoupdatesdk;

import android.content.Context;

public final class BDAutoUpdateSDK {

    private BDAutoUpdateSDK() {
    }

    public static void silenceUpdateAction(Context context) {
    }
}
