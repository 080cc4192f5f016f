/*
 * Verifies a code entered in four boxes for the number passed in as the mob extra. On success, it
 * saves the customer locally and posts the push id to the device-save endpoint before returning to
 * the caller. The send button joins the boxes into one string and posts it to the OTP endpoint.
 * The resend link clears the boxes and posts the number to the mobile-login endpoint again. After
 * a successful check, MobLoginOtpTask stores the user and starts deviceTask, and deviceTask's
 * onPostExecute dismisses the shared progress dialog, sets result code 1 with the from extra and
 * finishes. That leaves the next screen to the caller's onActivityResult. Session, language and
 * currency are loaded into Appconstatants in onCreate before any request.
 */
package com.teldezo.electronics;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.teldezo.electronics.Common.Appconstatants;
import com.teldezo.electronics.Common.CommonFunctions;
import com.teldezo.electronics.Common.DBController;
import com.teldezo.electronics.Common.GenericTextWatcher1;
import com.teldezo.electronics.Common.LoggerManager;
import com.onesignal.OSDeviceState;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;

import stutzen.co.network.Connection;

public class LoginOtpActivity extends AppCompatActivity {
    private DBController db;
    /**
     * pushid holds the OneSignal user id, or null when no device state is available; it is sent as
     * device_id after login.
     */
    private String mobile,pushid = "";
    private int from,has_ship;
    /**
     * cus_id is set from a successful login response, and OTP from a successful resend response,
     * with a null otp stored as an empty string.
     */
    private String cus_id,OTP;
    /**
     * Shared by MobLoginOtpTask and deviceTask: the login task shows it and on success leaves it
     * open, so it stays visible until deviceTask's onPostExecute dismisses it.
     */
    private ProgressDialog pDialog;
    private LinearLayout fullayout;
    private LinearLayout send_otp;
    private TextView resend_otp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_verify);
        CommonFunctions.updateAndroidSecurityProvider(this);
        db = new DBController(this);
        Appconstatants.sessiondata = db.getSession();
        Appconstatants.Lang = db.get_lang_code();
        Appconstatants.CUR = db.getCurCode();
        // Defaults match the mobile-entry flow: from 0 and has_ship 1 when absent.
        from = getIntent().getIntExtra("from",0);
        has_ship = getIntent().getIntExtra("has_ship",1);

        // getExtras() is used directly, so the launching intent must carry extras; the mob value
        // is shown in the header and reused for every resend.
        mobile = getIntent().getExtras().getString("mob");

        final EditText otp_textbox_one = findViewById(R.id.otp_edit_box1);
        final EditText otp_textbox_two = findViewById(R.id.otp_edit_box2);
        final EditText otp_textbox_three = findViewById(R.id.otp_edit_box3);
        final EditText otp_textbox_four = findViewById(R.id.otp_edit_box4);
        TextView header_Text = findViewById(R.id.header_text);
        resend_otp = findViewById(R.id.resend_otp);
        TextView headers = findViewById(R.id.headers);
        fullayout = findViewById(R.id.fullayout);
        send_otp = findViewById(R.id.send_otp);
        LinearLayout backpress = findViewById(R.id.backpress);
        header_Text.setText(getResources().getString(R.string.status_otp)+" "+mobile+" ");

        OSDeviceState device = OneSignal.getDeviceState();
        // A null device state gives a null pushid, which deviceTask still sends as device_id.
        pushid = device!=null?device.getUserId():null;
        Log.i("pushid",""+pushid);

        backpress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed(); 
            }
        });

        // Each box gets its own watcher that is also given the full ordered array of the four
        // boxes.
        EditText[] edit = {otp_textbox_one,otp_textbox_two,otp_textbox_three,otp_textbox_four};

        otp_textbox_one.addTextChangedListener(new GenericTextWatcher1(otp_textbox_one,edit));
        otp_textbox_two.addTextChangedListener(new GenericTextWatcher1(otp_textbox_two,edit));
        otp_textbox_three.addTextChangedListener(new GenericTextWatcher1(otp_textbox_three,edit));
        otp_textbox_four.addTextChangedListener(new GenericTextWatcher1(otp_textbox_four,edit));

        send_otp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The request is sent only when every box has text; if any box is empty the click
                // does nothing and shows no error.
                if (otp_textbox_one.getText().toString().length() != 0 && !otp_textbox_one.getText().toString().isEmpty() &&
                        otp_textbox_two.getText().toString().length() != 0 && !otp_textbox_two.getText().toString().isEmpty() &&
                        otp_textbox_three.getText().toString().length() != 0 && !otp_textbox_three.getText().toString().isEmpty() &&
                        otp_textbox_four.getText().toString().length() != 0 && !otp_textbox_four.getText().toString().isEmpty())
                {
                    // Box texts are joined in order, so boxes holding "1", "2", "3" and "4" send
                    // "1234".
                    String otp_value = otp_textbox_one.getText().toString()+otp_textbox_two.getText().toString()+otp_textbox_three.getText().toString()+otp_textbox_four.getText().toString();
                    new MobLoginOtpTask().execute(otp_value);

                }
            }
        });

        resend_otp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Boxes are cleared before resending, so the next send uses only digits typed
                // after the resend.
                otp_textbox_one.setText(""); otp_textbox_two.setText(""); otp_textbox_three.setText(""); otp_textbox_four.setText("");
                new ResendOTP().execute(mobile);

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sends the same body and endpoint as the first mobile-login request. Its own pDialog field
     * shadows the activity's, so the login dialog is not touched here.
     */
    private class ResendOTP extends AsyncTask<String, Void, String> {

        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            Log.d("Login", "started");
            pDialog = new ProgressDialog(LoginOtpActivity.this);
            pDialog.setMessage(getResources().getString(R.string.loading_wait));
            pDialog.setCancelable(false);
            pDialog.show();

        }
        protected String doInBackground(String... args) {
            Connection connection = new Connection();
            try {
                JSONObject postData = new JSONObject();
                postData.put("mobile", args[0]);
                postData.put("mode", 1);
                Log.d("MobileLogin_format", postData.toString());
                Log.d("MobileLogin", Appconstatants.MobileLogin);

                // The session is read fresh from the database for this request, as in the other
                // tasks.
                return connection.sendHttpPostjson(Appconstatants.MobileLogin, postData, db.getSession(), Appconstatants.key1, Appconstatants.key, Appconstatants.value,Appconstatants.Lang,Appconstatants.CUR,LoginOtpActivity.this);

            } catch (Exception e) {
                e.printStackTrace();

            }

            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            Log.i("Login", "ResendOTP--?" + result);
            Log.d("login_ss", "" + result);
            if (result != null) {
                try {
                    JSONObject jo = new JSONObject(result);
                    int success = jo.getInt("success");
                    if (success == 1) {
                        // On success the screen stays as it is, with the boxes already cleared;
                        // only the OTP field changes.
                        OTP = jo.isNull("otp")? "":jo.getString("otp");

                    } else {
                        // The first entry of the error array is shown; a missing array throws and
                        // falls into the catch branch below.
                        pDialog.dismiss();
                        JSONArray ja = jo.getJSONArray("error");
                        Toast.makeText(LoginOtpActivity.this, "" + ja.getString(0), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    pDialog.dismiss();
                    e.printStackTrace();
                    // Retry re-clicks the resend link, which clears the boxes again before
                    // sending.
                    Snackbar.make(fullayout, R.string.error_msg, Snackbar.LENGTH_LONG).setActionTextColor(getResources().getColor(R.color.colorAccent)).setAction(R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resend_otp.performClick();

                        }
                    }).show();


                }
            } else {
                pDialog.dismiss();
                Snackbar.make(fullayout, R.string.error_net, Snackbar.LENGTH_LONG).setActionTextColor(getResources().getColor(R.color.colorAccent)).setAction(R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resend_otp.performClick();

                    }
                }).show();

            }


        }
    }

    /**
     * Runs only after a successful code check. It shows no dialog of its own, and its
     * onPostExecute returns to the caller whether or not the device request succeeded.
     */
    private class deviceTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            Log.d("Login", "started");

        }

        protected String doInBackground(String... args) {

            Connection connection = new Connection();
            try {
                JSONObject postData = new JSONObject();
                postData.put("device_id", args[0]);
                Log.d("device_format", "" + postData.toString());
                Log.d("device_ses", "" + Appconstatants.device_save_api);
                return connection.sendHttpPostjson(Appconstatants.device_save_api, postData, db.getSession(), Appconstatants.key1, Appconstatants.key, Appconstatants.value,Appconstatants.Lang,Appconstatants.CUR,LoginOtpActivity.this);

            } catch (Exception e) {
                e.printStackTrace();

                // The crash report carries the endpoint and a null response, since no response was
                // received.
                LoggerManager.reportCrash(e, Appconstatants.device_save_api, null);

            }

            return null;

        }

        @Override
        protected void onPostExecute(String result) {

            Log.i("Login", "Login--?" + result);
            if (result != null) {
                try {
                    JSONObject jo = new JSONObject(result);
                    // The value is read only so that a malformed body or missing success key
                    // throws and is reported below with the raw response.
                    jo.getInt("success");
                } catch (Exception e) {
                    LoggerManager.reportCrash(e, Appconstatants.device_save_api, result);

                    e.printStackTrace();

                }
            }
            // This is the dialog left open by MobLoginOtpTask; the null check covers the case
            // where none was ever created.
            if (pDialog != null) {
                pDialog.dismiss();

            }
            Intent i = new Intent();
            i.putExtra("from", from);
            // Result code 1 carries from, so a caller such as LoginMobileActivity routes on that
            // value in onActivityResult.
            setResult(1, i);
            finish();
        }
    }

    /**
     * Posts the joined code. On success it saves the user and hands off to deviceTask; on failure
     * it dismisses the dialog and keeps the screen open.
     */
    private class MobLoginOtpTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            Log.d("Login", "started");
            pDialog = new ProgressDialog(LoginOtpActivity.this);
            pDialog.setMessage(getResources().getString(R.string.loading_wait));
            pDialog.setCancelable(false);
            pDialog.show();

        }

        protected String doInBackground(String... args) {

            Connection connection = new Connection();
            try {
                JSONObject postData = new JSONObject();
                // Only the code and mode 1 go in the body; the number itself is not included, and
                // the session header goes with the request.
                postData.put("otp", args[0]);
                postData.put("mode",1);
                Log.d("MobileLogin", Appconstatants.OtpLogin);
                return connection.sendHttpPostjson(Appconstatants.OtpLogin, postData, db.getSession(), Appconstatants.key1, Appconstatants.key, Appconstatants.value,Appconstatants.Lang,Appconstatants.CUR,LoginOtpActivity.this);

            } catch (Exception e) {
                e.printStackTrace();

            }

            return null;

        }

        @Override
        protected void onPostExecute(String result) {

            Log.i("Login", "Login--?" + result);
            Log.d("login_ss", "" + result);
            if (result != null) {
                try {
                    JSONObject jo = new JSONObject(result);
                    int success = jo.getInt("success");
                    if (success == 1) {
                        // data is read with getString and parsed again, so a nested object value
                        // or a JSON text string both work here.
                        JSONObject data = new JSONObject(jo.getString("data"));
                        cus_id = data.isNull("customer_id")?"":data.getString("customer_id");
                        String customer_group_id = data.isNull("customer_group_id")?"":data.getString("customer_group_id");
                        String store_id = data.isNull("store_id")?"":data.getString("store_id");
                        String language_id = data.isNull("language_id")?"":data.getString("language_id");
                        String firstname = data.isNull("firstname")?"":data.getString("firstname");
                        String lastname = data.isNull("lastname")?"":data.getString("lastname");
                        String email_id = data.isNull("email")?"":data.getString("email");
                        String telephone = data.isNull("telephone")?"":data.getString("telephone");
                        String address_id = data.isNull("address_id")?"":data.getString("address_id");
                        String wishlist_total = data.isNull("wishlist_total")?"":data.getString("wishlist_total");
                        String message = data.isNull("message")?"":data.getString("message");
                        // cart_count_products has no null check, so if it is missing the catch
                        // branch runs before the user is saved.
                        int cart_count_products = data.getInt("cart_count_products");

                        Toast.makeText(LoginOtpActivity.this,"User Logged In",Toast.LENGTH_SHORT).show();
                        // The name is first and last joined by a space, so "Ann" with an empty
                        // last name is stored as "Ann ".
                        db.user_data(cus_id, firstname + " " + lastname, email_id, telephone);
                        Log.i("tag", "fdshfdsgh-->" + from);
                        // The progress dialog is not dismissed here; deviceTask closes it and then
                        // finishes this screen.
                        new deviceTask().execute(pushid);
                    } else {
                        // The screen stays open with the entered boxes unchanged, and the first
                        // server error is shown as a toast.
                        pDialog.dismiss();
                        JSONArray ja = jo.getJSONArray("error");
                        Toast.makeText(LoginOtpActivity.this, "" + ja.getString(0), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    pDialog.dismiss();
                    e.printStackTrace();
                    // Retry re-clicks send, which checks that all four boxes still have text
                    // before posting again.
                    Snackbar.make(fullayout, R.string.error_msg, Snackbar.LENGTH_LONG).setActionTextColor(getResources().getColor(R.color.colorAccent)).setAction(R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            send_otp.performClick();

                        }
                    }).show();

                }
            } else {
                pDialog.dismiss();
                // Retry here also goes through the send click, so the boxes are checked again
                // before a new request.
                Snackbar.make(fullayout, R.string.error_net, Snackbar.LENGTH_LONG).setActionTextColor(getResources().getColor(R.color.colorAccent)).setAction(R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        send_otp.performClick();
                    }
                }).show();
            }
        }
    }
}
