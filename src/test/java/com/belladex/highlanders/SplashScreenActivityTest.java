/*
 * Robolectric tests of the splash screen against RestaurantServer. The main test waits until the
 * restaurant settings are saved in "Settings" and the session values in the session preferences.
 * It then advances the main looper 3000 ms and checks that the menu opened and the splash is
 * finishing. Other tests cover a kept login key, an unknown restaurant, a failed request and both
 * buttons of the offline dialog.
 */
package com.belladex.highlanders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest extends StandInTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Two preference files, one for restaurant settings and one for the user session.
     */
    private final SharedPreferences settings = app.getSharedPreferences("Settings", 0);
    private final SharedPreferences session = app.getSharedPreferences("SilverSpoon", 0);

    @Test
    public void savesSettingsThenOpensMenu() throws Exception {
        SplashScreenActivity activity = Robolectric.setupActivity(SplashScreenActivity.class);
        // Polls on RestaurantName because the settings answer arrives asynchronously.
        waitFor(() -> settings.contains("RestaurantName"));

        assertEquals("Highlanders", settings.getString("RestaurantName", null));
        assertEquals(15000f, settings.getFloat("MinimumDeliveryAmount", 0), 0);
        assertEquals(2, settings.getInt("OTPVerificationTimeLimit", 0));
        assertEquals(1, settings.getInt("DefaultOrderType", 0));
        assertEquals("7c1e4d2a-194", session.getString("AuthenticationKey", null));
        // No activity has started yet when the settings are stored, because the move to the menu
        // waits for the delay below.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Both the logo and the splash image must be fetched from the image server during
        // start-up.
        waitFor(() -> server.served.contains("GET http://203.0.113.10:83//images/logo.png")
                && server.served.contains("GET http://203.0.113.10:83//images/splash.png"));

        // Advancing the main looper's clock by 3000 ms fires the delayed move, after which the
        // menu intent exists and the splash is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The menu is expected to take the saved restaurant name as its title.
        assertEquals("Highlanders", Robolectric.buildActivity(MenuListActivity.class, next).setup().get().getTitle());
        // The settings request carried the restaurantId query parameter.
        assertTrue(server.served.contains("GET http://203.0.113.10:82/api/GetRestaurantSettingsForMobile?restaurantId=194"));
    }

    @Test
    public void loggedInUserKeepsAuthenticationKey() throws Exception {
        // With stayloggedin set, the stored key must survive the settings load. In the first test,
        // where the flag is not set, a new key is written instead.
        session.edit().putBoolean("stayloggedin", true).putString("AuthenticationKey", "mine").commit();
        Robolectric.setupActivity(SplashScreenActivity.class);
        waitFor(() -> settings.contains("RestaurantName"));

        assertEquals("mine", session.getString("AuthenticationKey", null));
    }

    @Test
    public void unknownRestaurantToastsAndStays() throws Exception {
        // An empty restaurants list leaves the settings request with no matching restaurant.
        server.data.put("restaurants", new JSONArray());
        SplashScreenActivity activity = Robolectric.setupActivity(SplashScreenActivity.class);
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(app.getString(R.string.settings_notload), ShadowToast.getTextOfLatestToast());
        // Even after the delay, the splash neither finishes nor starts the menu.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedRequestToastsAndFinishes() throws Exception {
        // With the server stopped the request fails, so the generic error toast appears and the
        // splash finishes. The server is restarted because teardown stops it again.
        server.stop();
        SplashScreenActivity activity = Robolectric.setupActivity(SplashScreenActivity.class);
        waitFor(activity::isFinishing);

        assertEquals(app.getString(R.string.somrthingwentwrong), ShadowToast.getTextOfLatestToast());
        server.start();
    }

    @Test
    public void offlineDialogRetriesOnlyWhenOnline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that the same network can be restored later.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Robolectric.setupActivity(SplashScreenActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // While offline, Try again only shows a toast and leaves the dialog open, without sending
        // any request.
        dialog.findViewById(R.id.btnTryagainnet).performClick();
        assertEquals(" Check your network connection !!", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertTrue(server.served.isEmpty());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Once back online, Try again closes the dialog and the settings load runs.
        dialog.findViewById(R.id.btnTryagainnet).performClick();
        assertFalse(dialog.isShowing());
        waitFor(() -> settings.contains("RestaurantName"));
    }

    @Test
    public void offlineDialogOkClosesApp() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashScreenActivity activity = Robolectric.setupActivity(SplashScreenActivity.class);

        // OK on the offline dialog finishes the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkNet).performClick();
        assertTrue(activity.isFinishing());
    }
}
