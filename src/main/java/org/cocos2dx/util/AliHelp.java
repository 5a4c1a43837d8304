/*
 * Declares a static charge entry point that takes an order string, signature and signature type.
 */
package org.cocos2dx.util;

import android.app.Activity;

public class AliHelp {

    public static void charge(final Activity mActivity, final String orderInfo, final String sign, final String signType) {
    }

}
