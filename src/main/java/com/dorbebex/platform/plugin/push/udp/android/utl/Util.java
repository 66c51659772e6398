/*
 * Thin static pass-throughs: md5 calls EncryptUtil.md5 and isTopActivity calls
 * NotificationReceiver.isTopActivity. Their results, including for unusual input, are whatever
 * those methods return.
 */
package com.dorbebex.platform.plugin.push.udp.android.utl;

import android.content.Context;

import com.dorbebex.common.utils.EncryptUtil;
import com.dorbebex.platform.plugin.push.NotificationReceiver;

public class Util {

    public static String md5(String text) {
        return EncryptUtil.md5(text);
    }

    public static boolean isTopActivity(Context context) {
        return NotificationReceiver.isTopActivity(context);
    }
}
