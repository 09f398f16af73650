/*
 * Demo screen with one button. Creation initializes the SDK with placeholder credentials and top
 * gravity, and the button shows a banner through the provider. A receiver for MESSAGE_ACTION is
 * registered for the activity's lifetime.
 */
package com.apps.banner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

public class ShowActivity extends Activity {
    /**
     * The action that messageReceiver is registered for.
     */
    public static final String MESSAGE_ACTION = "com.apps.banner.MESSAGE";
    private final BroadcastReceiver messageReceiver = new
            MessageReceiver(this);
    /**
     * Package-visible so BannerClickListener can reach it. It is set in onCreate before the
     * listener is attached.
     */
    LibraryProvider provider;

    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        this.setContentView(container);

        Button showBanner = new Button(this);
        showBanner.setText("show banner");

        provider = new LibraryProvider();
        // Must run before the listener can fire. Gravity.TOP becomes AppConfig.bannerGravity.
        provider.initSDK(this, "YOUR_APP_ID", "YOUR_APP_SECRET",
                Gravity.TOP);


        showBanner.setOnClickListener(new BannerClickListener(this));


        container.addView(showBanner);
        registerReceiver(messageReceiver, new IntentFilter(MESSAGE_ACTION));
    }

    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(messageReceiver);
        super.onDestroy();
    }

}
