/*
 * Stand-in for the Baidu statistics SDK, whose real library reports to its maker's servers, which
 * these machines must never contact: it records nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public final class StatService {

    private StatService() {
    }

    public static void setOn(Context context, int exceptionLog) {
    }
}
