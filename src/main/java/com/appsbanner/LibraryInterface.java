/*
 * The four calls a host app makes on the SDK. Each takes a Context, and initSDK also takes the
 * credentials and the banner's gravity.
 */
package com.appsbanner;

import android.content.Context;

/**
 * What a host app calls on the SDK. LibraryProvider implements it.
 */
public interface LibraryInterface {
    void showBanner(Context context);

    void initSDK(Context context, String appId, String appSecret, int gravity);

    void closePop(Context context);

    void closeBanner(Context context);
}
