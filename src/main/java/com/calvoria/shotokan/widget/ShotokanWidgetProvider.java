/*
 * Draws the home screen widget from the kata id and name that ShotokanWidget saved in the "prefs"
 * preferences, and turns a tap on its button into an in-process broadcast. For each widget id,
 * onUpdate reads the stored values and builds a RemoteViews layout. In that layout, a tap on the
 * container opens MainActivity and a tap on the button sends a broadcast back to this provider.
 * onReceive first lets the base class dispatch update events, then answers the button action with
 * a synchronous local "checkKata" broadcast.
 */
package com.calvoria.shotokan.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calvoria.shotokan.MainActivity;
import com.calvoria.shotokan.R;

public class ShotokanWidgetProvider extends AppWidgetProvider {

    /**
     * Assigned in onUpdate from the same "prefs" file that ShotokanWidget writes.
     */
    private SharedPreferences prefs;

    /**
     * The button's PendingIntent uses this action string, and onReceive uses it to recognise the
     * tap, so both places depend on the same value.
     */
    public static String ACTION_APPWIDGET_BUTTON = "android.appwidget.action.APPWIDGET_BUTTON";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // Get all ids
        int N = appWidgetIds.length;
        prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i=0; i<N; i++) {
            int appWidgetId = appWidgetIds[i];
            Log.d("Shotokan", "Reloading widget...");

            // Read inside the loop, although the values are the same for every widget; they stay
            // null until the plugin first stores a valid update.
            String id = prefs.getString("id", null);
            String name = prefs.getString("name", null);
            Log.d("Shotokan", "Widget data. name: " + name + ", id: " + id );

            // Create an Intent to launch MainActivity
            Intent launchIntent = new Intent(context, MainActivity.class);
            // Request code 0 is used for every widget, so all of them share one PendingIntent that
            // launches MainActivity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);


            // Get the layout for the App Widget and attach an on-click listener
            // to the container
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_widget);
            views.setOnClickPendingIntent(R.id.widget_kata_container, pendingIntent);

            // Without stored data, updateAppWidget is never called, so the widget keeps its
            // initial layout and the click handlers set above are not applied.
            if (id != null && name != null) {

                views.setTextViewText(R.id.widget_kata_name, name);

                // Id "-1" marks all kata as done, so the button is hidden and only the stored
                // name, the all_done text, is shown.
                if (id.equals("-1")) {
                    views.setViewVisibility(R.id.widget_button, View.GONE);
                } else {
                    views.setViewVisibility(R.id.widget_button, View.VISIBLE);

                }

                // Create the button pendingintent
                Intent button = new Intent(context, ShotokanWidgetProvider.class);
                button.setAction(ACTION_APPWIDGET_BUTTON);

                // Also request code 0 with no extras, so every widget's button sends the same
                // broadcast and onReceive cannot tell which widget was tapped.
                PendingIntent buttonPendingIntent = PendingIntent.getBroadcast(context,
                        0 /* no requestCode */, button, 0 /* no flags */);
                views.setOnClickPendingIntent(R.id.widget_button, buttonPendingIntent);

                // Tell the AppWidgetManager to perform an update on the current app widget
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }

        }

    }

    @Override
    public void onReceive(Context context, final Intent intent) {
        // The base class dispatches standard widget actions to onUpdate, including the update
        // broadcast sent by ShotokanWidget.
        super.onReceive(context, intent);

        if (intent.getAction().equals(ACTION_APPWIDGET_BUTTON)) {
            Log.d("Shotokan", ShotokanWidgetProvider.ACTION_APPWIDGET_BUTTON);

            Intent appIntent = new Intent("checkKata");
            // sendBroadcastSync runs the receivers registered for "checkKata" with
            // LocalBroadcastManager in this process before it returns; if none is registered, the
            // tap has no effect.
            LocalBroadcastManager.getInstance(context).sendBroadcastSync(appIntent);

        }


    }
}
