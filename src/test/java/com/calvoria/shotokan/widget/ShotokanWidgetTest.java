/*
 * Drives the ShotokanWidget plugin through execute, the entry point Cordova's bridge uses, then
 * inspects the stored preferences, the placed widget's views and the URL the web view last loaded.
 * Each test starts a fresh MainActivity and places one widget through Robolectric's shadow
 * AppWidgetManager, so plugin updates render onto that widget. Every plugin call goes through
 * call(), which keeps the callback's result and drains the main looper, so queued widget updates
 * have been applied before any assertion.
 */
package com.calvoria.shotokan.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvoria.shotokan.MainActivity;
import com.calvoria.shotokan.R;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

/** The plugin called as Cordova's bridge does, and a widget placed on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class ShotokanWidgetTest {

    /**
     * Single quotes let call() wrap this text in a double-quoted JSON string without escaping. The
     * plugin's parser has to accept the single-quoted keys.
     */
    private static final String KATA = "{'id':'3','name':'Heian Sandan'}";

    private MainActivity activity;
    private CordovaWebView web;
    private ShadowAppWidgetManager widgets;
    private int widgetId;
    /**
     * Holds the result from the most recent call's callback, and stays null until a plugin call
     * sends one.
     */
    private PluginResult result;

    @Before
    public void startAppAndPlaceWidget() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        web = ReflectionHelpers.getField(activity, "appView");
        widgets = shadowOf(AppWidgetManager.getInstance(activity));
        // createWidget inflates layout_widget for this provider and returns the id that the
        // shadow's views are looked up by.
        widgetId = widgets.createWidget(ShotokanWidgetProvider.class, R.layout.layout_widget);
    }

    /** What PluginManager.exec does with a call from JavaScript, keeping the callback's result. */
    private boolean call(String action, String payload) throws JSONException {
        // The args are a JSON array with the payload as its only string element. A payload holding
        // a double quote would break that array text.
        boolean handled = web.getPluginManager().getPlugin("ShotokanWidget").execute(action,
                "[\"" + payload + "\"]",
                new CallbackContext("ShotokanWidget1", web) {
                    @Override
                    public void sendPluginResult(PluginResult pluginResult) {
                        result = pluginResult;
                    }
                });
        // Runs tasks queued on the main thread, such as widget view updates, so the views reflect
        // this call.
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    private View widget(int id) {
        return widgets.getViewFor(widgetId).findViewById(id);
    }

    private String shownName() {
        return ((TextView) widget(R.id.widget_kata_name)).getText().toString();
    }

    private SharedPreferences prefs() {
        // The file name "prefs" and mode 0 (MODE_PRIVATE) must match what the plugin writes, or
        // these reads return null.
        return activity.getSharedPreferences("prefs", 0);
    }

    @Test
    public void updateStoresKataAndShowsItOnTheWidget() throws JSONException {
        assertTrue(call("update", KATA));
        // getStatus returns an int, so it is compared with the enum's ordinal.
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals("3", prefs().getString("id", null));
        assertEquals("Heian Sandan", prefs().getString("name", null));
        assertEquals("Heian Sandan", shownName());
        assertEquals(View.VISIBLE, widget(R.id.widget_button).getVisibility());
    }

    @Test
    public void lastKataDoneShowsAllDoneAndHidesNext() throws JSONException {
        // An id of -1 marks the last kata as done. The widget then shows all_done instead of the
        // name and hides the next button.
        assertTrue(call("update", "{'id':'-1','name':'Unsu'}"));
        assertEquals(activity.getString(R.string.all_done), shownName());
        assertEquals(View.GONE, widget(R.id.widget_button).getVisibility());
    }

    @Test
    public void badCallsAnswerFalseAndKeepTheStoredKata() throws JSONException {
        // init with an empty payload still answers true.
        assertTrue(call("init", ""));
        call("update", KATA);
        // An empty name, a missing id and a payload that is not JSON each answer false, as does
        // the unknown action "delete".
        assertFalse(call("update", "{'id':'4','name':''}"));
        assertFalse(call("update", "{'name':'Heian Yondan'}"));
        assertFalse(call("update", "Heian Yondan"));
        assertFalse(call("delete", ""));
        assertEquals("3", prefs().getString("id", null));
        assertEquals("Heian Sandan", prefs().getString("name", null));
    }

    @Test
    public void widgetKeepsItsLayoutUntilAKataIsStoredAndOpensTheApp() throws JSONException {
        // Before any update, the widget still shows the app_name text from its layout.
        assertEquals(activity.getString(R.string.app_name), shownName());
        call("update", KATA);
        // Clicking the kata area should queue a start of MainActivity, which the shadow
        // application records.
        widget(R.id.widget_kata_container).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nextButtonFiresCheckKataInTheWebApp() throws JSONException {
        call("update", KATA);
        widget(R.id.widget_button).performClick();
        // The click's broadcast is delivered on the main looper, so the looper is drained before
        // the loaded URL is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:cordova.fireDocumentEvent('checkKata');",
                shadowOf((WebView) web.getView()).getLastLoadedUrl());
    }
}
