/*
 * Receives calls from the JavaScript side of a Cordova app, saves a kata id and name into the
 * private preferences file "prefs", and then broadcasts a widget update so ShotokanWidgetProvider
 * redraws from those same preferences. The "init" action only logs. The "update" action parses its
 * first argument as JSON, stores the two fields, triggers the refresh and reports success. The
 * file name and the keys "id" and "name" are shared with the provider, so both classes need to use
 * the same strings.
 */
package com.calvoria.shotokan.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin that stores the current kata sent from JavaScript and refreshes the home screen widget.
 */
public class ShotokanWidget extends CordovaPlugin {

    private SharedPreferences prefs;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext)
            throws JSONException {

        // Fetched on every call from the application context, which is the same file the provider
        // opens with its own context.
        prefs = cordova.getActivity().getApplicationContext()
                .getSharedPreferences("prefs", Context.MODE_PRIVATE);

        if (action.equals("init")) {
            Log.d("Shotokan", "INIT call got");
            // Returning true tells Cordova the action is known, even though no callback result is
            // sent.
            return true;
        }

        if (action.equals("update")) {
            Log.d("Shotokan", "UPDATE call got");

            // getString(0) throws JSONException when the argument is missing, and that exception
            // leaves execute.
            final String jsonText = args.getString(0);

            String name = null;
            String id = null;
            // Malformed JSON is only logged, so id and name stay null and the update is skipped. A
            // well-formed value can still miss a field: "{\"id\":\"3\"}" leaves name null.
            try {
                final JSONObject json = new JSONObject(jsonText);
                id = json.optString("id", null);
                name = json.optString("name", null);
            } catch (JSONException e) {
                Log.d("Shotokan", "JSONException: " + jsonText);
            }

            Log.d("Shotokan", "JSON data got. name: " + name +", id: " + id);

            // Both fields must be non-empty; otherwise nothing is stored and execution falls
            // through to return false.
            if (id != null && id.length() > 0 && name != null && name.length() > 0) {

                // For id "-1", the stored name becomes the string resource "all_done", looked up
                // by name at runtime, and the name that was sent is discarded.
                Log.d("Shotokan","---------------id: " + id);
                // An id of "-1" means every kata is finished
                name = (id.equals("-1")) ? cordova.getActivity().getString(
                        cordova.getActivity().getResources().getIdentifier(
                                "all_done", "string", cordova.getActivity().getPackageName()
                        )
                ) : name;

                // commit writes synchronously, so the values are saved before the broadcast below
                // makes the provider read them.
                prefs.edit()
                        .putString("id", id)
                        .putString("name", name)
                        .commit();

                updateWidget();
                callbackContext.success("Update finished");
                return true;


            } else {
                Log.d("Shotokan", "JSON data not available");
            }

        }

        // Reached for unknown actions and for rejected update data; no error callback is sent.
        return false;
    }

    /**
     * Sends ACTION_APPWIDGET_UPDATE straight to the provider with the ids of all its placed
     * widgets, which AppWidgetProvider dispatches to onUpdate.
     */
    public void updateWidget() {

        Context context = cordova.getActivity().getApplicationContext();
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        ComponentName provider = new ComponentName(context, ShotokanWidgetProvider.class);

        Log.d("Shotokan", "Updating widget");

        Intent intent = new Intent(context, ShotokanWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // With no widgets placed, the id array is empty and the loop in onUpdate does nothing.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetManager.getAppWidgetIds(provider));

        context.sendBroadcast(intent);

    }

}
