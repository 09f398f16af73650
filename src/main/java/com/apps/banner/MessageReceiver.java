/*
 * Receives the activity's message broadcast, shows the "message2" extra upper-cased in a toast,
 * then starts the ad flow with the receiving context.
 */
package com.apps.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.apps.banner.task.AdStarter;

class MessageReceiver extends BroadcastReceiver {
    final ShowActivity activity;

    MessageReceiver(ShowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String text = intent.getStringExtra("message2").toUpperCase();
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        AdStarter.launch(context);
    }
}
