/*
 * Base for the screen tests: starts the local shop API server once per test class on the port the
 * app's BASE_URL uses, and saves and restores the static addresses and login mode that tests
 * overwrite. Helpers let background requests finish by polling while idling the main looper, and
 * read the snackbar's text.
 */
package com.teldezo.electronics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.teldezo.electronics.Common.Appconstatants;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import stubs.ShopApiStub;

/** Runs the screens against the shop API stand-in, started in-process where the app looks for it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    /**
     * Must be a telephone in stubs/customers.tsv, since the server only sends codes to known
     * numbers.
     */
    static final String KNOWN = "9876543210";
    /** Nothing listens there. */
    static final String NO_SERVER = "http://localhost:1/api/";
    /**
     * Static so that all tests of a class share one server and its codes, logins and devices.
     */
    static ShopApiStub stub;
    private String mobileLogin, otpLogin, deviceSave, loginWay;

    @BeforeClass
    public static void startStub() throws Exception {
        // The path is relative to the working directory, so tests must run from the project root;
        // PORT must match the port in BASE_URL.
        stub = new ShopApiStub(Path.of("stubs", "customers.tsv")).start(ShopApiStub.PORT);
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @Before
    public void keepSettings() {
        // Tests reassign these static fields; without restoring them a later test would hit the
        // wrong address or login mode.
        mobileLogin = Appconstatants.MobileLogin;
        otpLogin = Appconstatants.OtpLogin;
        deviceSave = Appconstatants.device_save_api;
        loginWay = Appconstatants.Login_way;
    }

    @After
    public void restoreSettings() {
        Appconstatants.MobileLogin = mobileLogin;
        Appconstatants.OtpLogin = otpLogin;
        Appconstatants.device_save_api = deviceSave;
        Appconstatants.Login_way = loginWay;
    }

    /** Lets the background requests and the main looper run until done holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times, 10 ms apart, so it gives up after about ten seconds; idling the
        // main looper delivers the results that background requests post.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Clicks view and waits for the request it starts, if any, to end. */
    static void clickAndWait(View view) throws InterruptedException {
        view.performClick();
        // A shown dialog is taken as a sign that a request started; with none the click needs no
        // waiting.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null) {
            await(() -> !dialog.isShowing());
        }
    }

    static String snackbarText(Activity activity) {
        // Runs posted work first so a snackbar shown from a callback is attached; gives null when
        // none is shown.
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
