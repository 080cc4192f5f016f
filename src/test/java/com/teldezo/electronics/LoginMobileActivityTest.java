/*
 * Drives the mobile-number login screen against the local shop API server started by ScreenTest.
 * Each test opens the screen with a chosen "from" value, types a number, clicks submit and waits
 * for the request, then reads which activity was started and with which extras. Also covers input
 * checks, network and parse failures with retry, the mobile-only layout, and how results from the
 * code screen are routed by "from".
 */
package com.teldezo.electronics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.teldezo.electronics.Common.Appconstatants;
import com.teldezo.electronics.Common.DBController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginMobileActivityTest extends ScreenTest {

    /**
     * Every screen opened here gets has_ship 0, so tests can check that the value is passed on
     * unchanged.
     */
    private LoginMobileActivity open(int from) {
        Intent intent = new Intent().putExtra("from", from).putExtra("has_ship", 0);
        return Robolectric.buildActivity(LoginMobileActivity.class, intent).setup().get();
    }

    /**
     * Returns null when the click started no activity, which the failure tests rely on.
     */
    private Intent submit(LoginMobileActivity activity, String number) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.mobile_number)).setText(number);
        clickAndWait(activity.findViewById(R.id.submit));
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void knownNumberOpensTheOtpScreen() throws Exception {
        LoginMobileActivity activity = open(2);
        // The padding around the number is expected to be trimmed before it is sent and passed on
        // as "mob".
        Intent next = submit(activity, " " + KNOWN + " ");
        assertEquals(LoginOtpActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(KNOWN, next.getStringExtra("mob"));
        assertEquals(2, next.getIntExtra("from", -1));
        assertEquals(0, next.getIntExtra("has_ship", -1));
        // A code was recorded for requests without a session header, which shows the login request
        // reached the server.
        assertTrue(stub.codeFor("") != null);
    }

    @Test
    public void badNumbersShowAnErrorAndSendNothing() throws Exception {
        LoginMobileActivity activity = open(0);
        EditText field = activity.findViewById(R.id.mobile_number);
        // Each pair is an input and the field error it must show: empty input gives empty_field,
        // and the others (too short, 16 digits, letters) give mobl_error.
        String[][] cases = {{"", activity.getString(R.string.empty_field)}, {"  12345 ", activity.getString(R.string.mobl_error)},
                {"1234567890123456", activity.getString(R.string.mobl_error)}, {"call me now", activity.getString(R.string.mobl_error)}};
        for (String[] c : cases) {
            assertNull(submit(activity, c[0]));
            // The input is the assertion message, so a failure names the case.
            assertEquals(c[0], c[1], String.valueOf(field.getError()));
        }
        // No progress dialog was ever shown, meaning no request went out for any bad input.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unknownNumberOpensRegistration() throws Exception {
        LoginMobileActivity activity = open(4);
        // Seven digits pass the screen's own check, but no customer has this number, so the server
        // answers with an error.
        Intent next = submit(activity, "1234567");
        assertEquals(Registration.class.getName(), next.getComponent().getClassName());
        assertEquals("1234567", next.getStringExtra("phone"));
        assertEquals(4, next.getIntExtra("from", -1));
        assertEquals(0, next.getIntExtra("has_ship", -1));
        assertTrue(activity.isFinishing());
        // The toast is expected to show the server's error text as sent.
        assertEquals("No account uses this mobile number", ShadowToast.getTextOfLatestToast());
        // Opens Registration with the very intent the login screen built, to check the number
        // arrives prefilled.
        Activity registration = Robolectric.buildActivity(Registration.class, next).setup().get();
        assertEquals("1234567", ((EditText) ((ViewGroup) registration.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
    }

    @Test
    public void noAnswerOffersRetry() throws Exception {
        // Points the login address at a port where nothing listens, so the connection fails and
        // the retry snackbar appears.
        Appconstatants.MobileLogin = NO_SERVER + "mobile_login";
        LoginMobileActivity activity = open(0);
        assertNull(submit(activity, KNOWN));
        assertEquals(activity.getString(R.string.error_net), snackbarText(activity));
        // Restores the real address before the retry, so the retried request succeeds and opens
        // the code screen.
        Appconstatants.MobileLogin = Appconstatants.BASE_URL + "mobile_login";
        clickAndWait(activity.getWindow().getDecorView().findViewById(R.id.snackbar_action));
        assertEquals(LoginOtpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreadableAnswerShowsErrorMsg() throws Exception {
        // The server answers this path with status 404 and a plain-text body, which is not JSON,
        // so the screen is expected to show error_msg.
        Appconstatants.MobileLogin = Appconstatants.BASE_URL + "no_such_api";
        LoginMobileActivity activity = open(0);
        assertNull(submit(activity, KNOWN));
        assertEquals(activity.getString(R.string.error_msg), snackbarText(activity));
    }

    @Test
    public void mobileOnlyModeOffersSignUpAndGuestCheckout() {
        // Stores guest as "1" directly in settings, since DBController offers no setter; the guest
        // checkout button is then expected to show.
        new DBController(RuntimeEnvironment.getApplication()).getWritableDatabase()
                .execSQL("INSERT INTO settings (name, value) VALUES (?, ?)", new Object[]{"guest", "1"});
        LoginMobileActivity activity = open(2);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.only_mobile).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guest).getVisibility());
        activity.findViewById(R.id.guest).performClick();
        Intent guest = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuestCheckout.class.getName(), guest.getComponent().getClassName());
        assertEquals(0, guest.getIntExtra("has_ship", -1));
        TextView goLogin = activity.findViewById(R.id.gologin);
        assertEquals(activity.getString(R.string.sign), goLogin.getText().toString());
        goLogin.performClick();
        assertEquals(Registration.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // From 10 the link is expected to start Registration for a result with request code 1 and
        // keep the login screen open.
        LoginMobileActivity fromHome = open(10);
        fromHome.findViewById(R.id.gologin).performClick();
        assertEquals(1, shadowOf(fromHome).getNextStartedActivityForResult().requestCode);
        assertFalse(fromHome.isFinishing());
        // From 1 the guest button is expected to be hidden even though guest is "1".
        assertEquals(View.GONE, open(1).findViewById(R.id.guest).getVisibility());
    }

    @Test
    public void otherLoginWayHidesMobileOnlyAndGoesBack() {
        // Any Login_way other than "3" is expected to hide the mobile-only block and make the link
        // simply close the screen.
        Appconstatants.Login_way = "1";
        LoginMobileActivity activity = open(0);
        assertEquals(View.GONE, activity.findViewById(R.id.only_mobile).getVisibility());
        activity.findViewById(R.id.gologin).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void otpResultIsRoutedByFrom() {
        // Expected routing per "from": 10, 3, 5 and 7 open a follow-up screen; the rest open none.
        Object[][] routes = {{10, MainActivity.class}, {3, MyOrders.class}, {5, MyProfile.class}, {7, ReturnlistActivity.class},
                {1, null}, {4, null}, {2, null}, {0, null}, {6, null}};
        for (Object[] route : routes) {
            int from = (Integer) route[0];
            LoginMobileActivity activity = open(from);
            // Calls the result callback directly with request code 1 and result code 1, as the
            // code screen returns them.
            activity.onActivityResult(1, 1, new Intent().putExtra("from", from));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals("from " + from, route[1] == null ? null : ((Class<?>) route[1]).getName(),
                    next == null ? null : next.getComponent().getClassName());
            // The screen is expected to finish for every "from" except 0 and 6.
            assertEquals("from " + from, from != 0 && from != 6, activity.isFinishing());
        }
        LoginMobileActivity checkout = open(2);
        checkout.onActivityResult(1, 1, new Intent().putExtra("from", 2));
        // From 2 the screen is expected to pass result code 3 back to its caller.
        assertEquals(3, shadowOf(checkout).getResultCode());
    }
}
