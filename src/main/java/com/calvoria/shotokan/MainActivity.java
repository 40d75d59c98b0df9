/*
 * Hosts the Cordova web app and relays the in-process "checkKata" broadcast into the page as a
 * document event. onCreate loads the launch page first and then registers the receiver. onDestroy
 * unregisters it before the superclass runs its own teardown, so a late broadcast is not handed to
 * an activity that is being destroyed.
 */
package com.calvoria.shotokan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {

    // Hands the widget's next button on to the web app as the "checkKata" document event.
    private final BroadcastReceiver checkKata = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Loading a javascript: URL runs the script in the page already shown, so this fires
            // the event without navigating away.
            appView.loadUrl("javascript:cordova.fireDocumentEvent('checkKata');");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
        // LocalBroadcastManager only delivers broadcasts sent inside this app's process, and only
        // to an Intent whose action is exactly "checkKata".
        LocalBroadcastManager.getInstance(this).registerReceiver(checkKata, new IntentFilter("checkKata"));
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(checkKata);
        super.onDestroy();
    }
}
