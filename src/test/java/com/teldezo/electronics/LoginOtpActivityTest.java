/*
 * Exercises the four-box code screen against the local shop API server. Tests get a real code by
 * posting the same login request the previous screen sends, type it one digit per box, press send
 * or resend and wait for the request, then check the result handed back, the stored customer and
 * the saved device. Failure paths cover a wrong or short code, an unknown number, and unreachable
 * or unreadable answers with retry.
 */
package com.teldezo.electronics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import com.teldezo.electronics.Common.Appconstatants;
import com.teldezo.electronics.Common.DBController;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stutzen.co.network.Connection;

public class LoginOtpActivityTest extends ScreenTest {
    /**
     * The box ids in order; index i in box() and type() maps to these.
     */
    private static final int[] BOXES = {R.id.otp_edit_box1, R.id.otp_edit_box2, R.id.otp_edit_box3, R.id.otp_edit_box4};

    private LoginOtpActivity open(String mob) {
        // Opens with from 5 and has_ship 1; assertLoggedIn expects the same from to come back in
        // the result.
        Intent intent = new Intent().putExtra("from", 5).putExtra("has_ship", 1).putExtra("mob", mob);
        return Robolectric.buildActivity(LoginOtpActivity.class, intent).setup().get();
    }

    /** Asks for a code as the login screen does, and returns the one the stand-in sent. */
    private String requestCode() throws Exception {
        // Sent without a session header, so the server files the code under the session-less
        // entry, as for the screen's own requests here.
        new Connection().sendHttpPostjson(Appconstatants.MobileLogin, new JSONObject().put("mobile", KNOWN).put("mode", 1),
                null, Appconstatants.key1, Appconstatants.key, Appconstatants.value, null, null, null);
        return stub.codeFor("");
    }

    private EditText box(LoginOtpActivity activity, int i) {
        return activity.findViewById(BOXES[i]);
    }

    /**
     * Fills box i with the i-th character; each setText fires the box's watcher, which moves the
     * focus on.
     */
    private void type(LoginOtpActivity activity, String code) {
        for (int i = 0; i < code.length(); i++) {
            box(activity, i).setText(code.substring(i, i + 1));
        }
    }

    private void click(LoginOtpActivity activity, int id) throws InterruptedException {
        clickAndWait(activity.findViewById(id));
    }

    /**
     * A login is expected to finish the screen with result code 1, hand back the original from and
     * show the server-side success toast.
     */
    private void assertLoggedIn(LoginOtpActivity activity) {
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(5, shadowOf(activity).getResultIntent().getIntExtra("from", -1));
        assertEquals("User Logged In", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boxesMoveTheFocus() {
        LoginOtpActivity activity = open(KNOWN);
        // The header is expected to be status_otp, a space, the number and a trailing space.
        assertEquals(activity.getString(R.string.status_otp) + " " + KNOWN + " ",
                ((TextView) activity.findViewById(R.id.header_text)).getText().toString());
        box(activity, 0).requestFocus();
        for (int i = 0; i < 3; i++) {
            box(activity, i).setText(String.valueOf(i + 1));
            assertTrue(box(activity, i + 1).isFocused());
        }
        box(activity, 3).setText("4");
        // Clearing the last box sends the focus back to the third.
        box(activity, 3).setText("");
        assertTrue(box(activity, 2).isFocused());
    }

    @Test
    public void rightCodeSavesTheCustomerAndDevice() throws Exception {
        // The server object lives for the whole class, so earlier tests may already have saved a
        // device.
        stub.devices.clear();
        LoginOtpActivity activity = open(KNOWN);
        type(activity, requestCode());
        click(activity, R.id.send_otp);
        assertLoggedIn(activity);
        try (Cursor c = new DBController(activity).getReadableDatabase().rawQuery("SELECT id, name, email, mobile FROM user", null)) {
            assertTrue(c.moveToFirst());
            // The stored row must match the customers.tsv row whose telephone is KNOWN.
            assertEquals("1|Asha Nair|asha.nair@example.com|" + KNOWN, c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3));
        }
        // Device ids are keyed by customer_id, which is "1" for that customer.
        assertTrue(stub.devices.containsKey("1"));
    }

    @Test
    public void wrongOrIncompleteCodeStays() throws Exception {
        LoginOtpActivity activity = open(KNOWN);
        String code = requestCode();
        // With only three digits filled, the screen is expected to send nothing, so no progress
        // dialog appears.
        type(activity, code.substring(0, 3));
        click(activity, R.id.send_otp);
        assertNull(ShadowDialog.getLatestDialog());
        // Picks a four-digit code that cannot equal the real one: its first digit differs from the
        // real code's.
        type(activity, code.charAt(0) == '9' ? "0000" : "9999");
        click(activity, R.id.send_otp);
        assertEquals("The code is wrong or has expired", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resendClearsTheBoxesAndSendsANewCode() throws Exception {
        LoginOtpActivity activity = open(KNOWN);
        String old = requestCode();
        type(activity, old);
        // Resend is expected to empty all four boxes and ask the server for a new code.
        click(activity, R.id.resend_otp);
        for (int i = 0; i < 4; i++) {
            assertEquals("", box(activity, i).getText().toString());
        }
        String fresh = stub.codeFor("");
        assertNotEquals(null, fresh);
        type(activity, fresh);
        click(activity, R.id.send_otp);
        assertLoggedIn(activity);

        // A number with no customer; the resend is expected to show the server's error text.
        LoginOtpActivity unknown = open("1234567");
        click(unknown, R.id.resend_otp);
        assertEquals("No account uses this mobile number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failuresOfferRetry() throws Exception {
        LoginOtpActivity activity = open(KNOWN);
        type(activity, requestCode());
        // Only the code check fails to connect; the retry then uses the real address.
        Appconstatants.OtpLogin = NO_SERVER + "otp_login";
        click(activity, R.id.send_otp);
        assertEquals(activity.getString(R.string.error_net), snackbarText(activity));
        Appconstatants.OtpLogin = Appconstatants.BASE_URL + "otp_login";
        // With device saving unreachable the login is still expected to complete, with the failure
        // logged under LoggerManager.
        Appconstatants.device_save_api = NO_SERVER + "device_save";
        activity.getWindow().getDecorView().findViewById(R.id.snackbar_action).performClick();
        // The retry click is not followed by clickAndWait, so the test polls until the screen
        // finishes.
        await(activity::isFinishing);
        assertLoggedIn(activity);
        assertTrue(ShadowLog.getLogsForTag("LoggerManager").size() > 0);

        LoginOtpActivity other = open(KNOWN);
        // Resend goes through MobileLogin, which now answers 404 with plain text, so error_msg is
        // expected.
        Appconstatants.MobileLogin = Appconstatants.BASE_URL + "no_such_api";
        click(other, R.id.resend_otp);
        assertEquals(other.getString(R.string.error_msg), snackbarText(other));
    }

    @Test
    public void backpressCloses() {
        LoginOtpActivity activity = open(KNOWN);
        activity.findViewById(R.id.backpress).performClick();
        assertTrue(activity.isFinishing());
    }
}
