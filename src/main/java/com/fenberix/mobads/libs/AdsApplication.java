package com.fenberix.mobads.libs;

import android.app.Application;

/**
 * 应用启动时加载
 *
 */
public final class AdsApplication extends Application {

}
