/*
 * Checks that starting MainActivity under Robolectric gives Cordova a plugin manager holding a
 * ShotokanWidget instance under the name "ShotokanWidget".
 */
package com.calvoria.shotokan;

import static org.junit.Assert.assertTrue;

import com.calvoria.shotokan.widget.ShotokanWidget;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Starts the app in its host: MainActivity under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsCordovaWithThePlugin() {
        // setup() drives the activity through create, start and resume, so onCreate has built
        // appView.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // appView is a field CordovaActivity inherits, so it is read by reflection.
        CordovaWebView web = ReflectionHelpers.getField(activity, "appView");
        assertTrue(web.getPluginManager().getPlugin("ShotokanWidget") instanceof ShotokanWidget);
    }
}
