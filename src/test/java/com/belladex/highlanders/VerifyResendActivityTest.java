/*
 * Robolectric tests of VerifyResendActivity against RestaurantServer, with user id 501 stored
 * before each start. The verify helper types a code, taps Verify and waits for a new toast.
 * assertLeftToMenu checks that the menu was started as a new, cleared task and that the screen is
 * finishing.
 */
package com.belladex.highlanders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VerifyResendActivityTest extends StandInTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private VerifyResendActivity activity;
    private EditText otp;

    @Before
    public void openScreen() {
        app.getSharedPreferences("SilverSpoon", 0).edit().putLong("FrontUserId", 501).commit();
        activity = Robolectric.setupActivity(VerifyResendActivity.class);
        otp = (EditText) activity.findViewById(R.id.edtOtp);
    }

    private void verify(String code) throws Exception {
        ShadowToast.reset();
        otp.setText(code);
        activity.findViewById(R.id.btnVerify).performClick();
        // Because of the reset above, this waits for the toast produced by this tap rather than an
        // earlier one.
        waitFor(() -> ShadowToast.getLatestToast() != null);
    }

    private void assertLeftToMenu() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MenuListActivity.class.getName(), next.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // The mask checks that all three flags are set and allows any others.
        assertEquals(flags, next.getFlags() & flags);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rightCodeOpensMenu() throws Exception {
        // 4821 is the code the server accepts before any resend.
        verify("4821");
        assertEquals("OTP verified", ShadowToast.getTextOfLatestToast());
        assertLeftToMenu();
    }

    @Test
    public void wrongOrEmptyCodeStays() throws Exception {
        activity.findViewById(R.id.btnVerify).performClick();
        assertEquals(app.getString(R.string.empty_field), otp.getError().toString());
        // The pause lets a wrongly sent request reach the server before the test checks that
        // nothing was served.
        Thread.sleep(200);
        assertTrue(server.served.isEmpty());

        verify("1111");
        assertEquals("Invalid OTP, please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void resendReplacesCode() throws Exception {
        activity.findViewById(R.id.btnResend).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("A new OTP has been sent", ShadowToast.getTextOfLatestToast());
        // The new code is read from the server's first user, because a resend replaces the code
        // there.
        String code = server.data.getJSONArray("users").getJSONObject(0).getString("OTP");

        // After a resend the old code is refused, and only the new one opens the menu.
        verify("4821");
        assertFalse(activity.isFinishing());
        verify(code);
        assertLeftToMenu();
    }

    @Test
    public void closeOpensMenu() {
        assertEquals("Verify OTP", activity.getSupportActionBar().getTitle());
        // The home button leads to the menu in the same way a verified code does.
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertLeftToMenu();
    }
}
