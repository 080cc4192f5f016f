/*
 * Collects a mobile number, checks it, and posts it to the mobile-login endpoint in a background
 * task to decide where the user goes next. A success flag of 1 opens LoginOtpActivity with the
 * trimmed number. Any other flag opens Registration with the number prefilled and closes this
 * screen. The from and has_ship intent extras are read once in onCreate and passed on to the OTP
 * and registration screens. onActivityResult maps the from value returned by a child screen to the
 * next destination. When the login-way constant is "3", a sign-up link is shown, and a guest
 * checkout entry can also appear.
 */
package com.teldezo.electronics;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.teldezo.electronics.Common.Appconstatants;
import com.teldezo.electronics.Common.CommonFunctions;
import com.teldezo.electronics.Common.DBController;

import org.json.JSONArray;
import org.json.JSONObject;

import stutzen.co.network.Connection;

public class LoginMobileActivity extends AppCompatActivity {
    /**
     * Created fresh in each MobLoginTask.onPreExecute and dismissed in its onPostExecute, so it
     * only refers to the most recent request's dialog.
     */
    private ProgressDialog pDialog;
    private DBController db;
    /**
     * Holds the trimmed number from the last submit that passed validation; it is sent to the OTP
     * screen as the mob extra.
     */
    private String resend_mob = "";
    private LinearLayout fullayout;
    private FrameLayout submit;
    /**
     * from defaults to 0 and has_ship to 1 when the launching intent lacks them; both are
     * forwarded unchanged to later screens.
     */
    private int from,has_ship;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_login);

        db = new DBController(this);
        CommonFunctions.updateAndroidSecurityProvider(this);
        // Session, language and currency are copied into the shared Appconstatants fields; Lang
        // and CUR are passed with the login request below.
        Appconstatants.sessiondata = db.getSession();
        Appconstatants.Lang = db.get_lang_code();
        Appconstatants.CUR = db.getCurCode();

        final TextView goLoginText = findViewById(R.id.gologin);
        final LinearLayout onlyMobileLayout = findViewById(R.id.only_mobile);
        final LinearLayout fbAboveLayout = findViewById(R.id.fb_above_layout);
        submit = findViewById(R.id.submit);
        final EditText mobile_number = findViewById(R.id.mobile_number);
        fullayout = findViewById(R.id.fullayout);
        from = getIntent().getIntExtra("from",0);
        has_ship = getIntent().getIntExtra("has_ship",1);

        // Default action for the link is going back; when the login way is "3" this listener is
        // replaced at the block below.
        goLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        final LinearLayout guestLayout = findViewById(R.id.guest);

        if (Appconstatants.Login_way.equalsIgnoreCase("3")) {
            onlyMobileLayout.setVisibility(View.VISIBLE);
            // The guest entry appears only when from is 2 and the stored guest value is "1"; a
            // null stored value hides it the same as any other value.
            if(from == 2){
                String guestValue = db.get_guestvalue();
                if (guestValue!=null && guestValue.equalsIgnoreCase("1")) {
                    guestLayout.setVisibility(View.VISIBLE);
                    fbAboveLayout.setVisibility(View.VISIBLE);
                } else {
                    guestLayout.setVisibility(View.GONE);
                    fbAboveLayout.setVisibility(View.GONE);
                }
            }else{
                guestLayout.setVisibility(View.GONE);
                fbAboveLayout.setVisibility(View.GONE);
            }
            goLoginText.setText(getResources().getString(R.string.sign));
            goLoginText.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Both branches start Registration with the same extras and request code 1;
                    // only from == 10 keeps this screen open, every other value closes it right
                    // after launching.
                    if(from == 10){
                        Intent in = new Intent(getApplicationContext(), Registration.class);
                        Log.i("dfmdfmdf", from + " ---");
                        in.putExtra("from", from);
                        in.putExtra("has_ship", has_ship);
                        startActivityForResult(in, 1);

                    }else{
                        Intent in = new Intent(getApplicationContext(), Registration.class);
                        Log.i("dfmdfmdf", from + " ---");
                        in.putExtra("from", from);
                        in.putExtra("has_ship", has_ship);
                        startActivityForResult(in, 1);
                        finish();
                    }
                }
            });
        } else {
            onlyMobileLayout.setVisibility(View.GONE);
        }

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                    // The first failing check sets the error: empty_field for an empty field,
                    // else mobl_error. Length and pattern both use the trimmed text that is sent.
                    if (mobile_number.getText().toString().length()==0){
                        // A field holding only spaces has nonzero length, so it passes this check
                        // and then fails the trimmed length check with mobl_error.
                        mobile_number.setError(getResources().getString(R.string.empty_field));
                    } else if (mobile_number.getText().toString().trim().length() < 7 || mobile_number.getText().toString().trim().length() > 15) {
                        mobile_number.setError(getResources().getString(R.string.mobl_error));
                    } else if (!Patterns.PHONE.matcher(mobile_number.getText().toString().trim()).matches()) {
                        mobile_number.setError(getResources().getString(R.string.mobl_error));
                    } else {
                        new MobLoginTask().execute(mobile_number.getText().toString().trim());
                        // Set in the same click handler that started the task; onPostExecute runs
                        // later on this same thread, so the value is already in place when the
                        // success branch reads it.
                        resend_mob = mobile_number.getText().toString().trim();
                    }
            }
        });

        // Opens guest checkout with only has_ship; this screen stays in the back stack.
        guestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginMobileActivity.this, GuestCheckout.class);
                intent.putExtra("has_ship", has_ship);
                startActivity(intent);
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent i) {
        super.onActivityResult(requestCode, responseCode, i);
        // Only request code 1 is handled, which is the code used when starting Registration and
        // LoginOtpActivity from this screen.
        if (requestCode == 1) {
            if (i != null) {
                if (i.getExtras() != null) {
                    // getInt gives 0 when the key is missing, and 0, 6 or any other unlisted value
                    // matches no branch, so this screen stays open.
                    int status = i.getExtras().getInt("from");
                    Log.i("tag", "fdshfdsgh11-->" + status);
                    if (status == 10) {
                        startActivity(new Intent(this, MainActivity.class));
                        finish();
                    } else if (status == 2) {
                        // For example, a child returning from = 2 makes this screen return result
                        // code 3 with an empty intent to its own caller.
                        setResult(3, new Intent());
                        finish();
                    } else if (status == 1) {
                        finish();
                    } else if (status == 3) {
                        startActivity(new Intent(getApplicationContext(), MyOrders.class));
                        finish();
                    } else if (status == 4) {
                        finish();
                    } else if (status == 5) {
                        // finish() only marks the activity for closing, so the MyProfile start on
                        // the next line still runs.
                        finish();
                        startActivity(new Intent(getApplicationContext(), MyProfile.class));
                    } else if (status == 7) {
                        startActivity(new Intent(getApplicationContext(), ReturnlistActivity.class));
                        finish();
                    }
                }
            }
        }
    }

    /**
     * Takes the trimmed number as its single argument and returns the raw response body, or null
     * when building or sending the request throws.
     */
    private class MobLoginTask extends AsyncTask<String, Void, String> {
        /**
         * Set on the background thread from the argument; the failure branch sends it as the phone
         * extra, while the success branch uses resend_mob, which holds the same trimmed text.
         */
        String mob = "";
        @Override
        protected void onPreExecute() {
            Log.d("Login", "started");
            pDialog = new ProgressDialog(LoginMobileActivity.this);
            pDialog.setMessage(getResources().getString(R.string.loading_wait));
            // The dialog cannot be dismissed by the user, so input is blocked until onPostExecute
            // dismisses it.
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
                mob = args[0];
                // The session is read again from the database here rather than taken from
                // Appconstatants.sessiondata.
                return connection.sendHttpPostjson(Appconstatants.MobileLogin, postData, db.getSession(), Appconstatants.key1, Appconstatants.key, Appconstatants.value,Appconstatants.Lang,Appconstatants.CUR,LoginMobileActivity.this);

            } catch (Exception e) {
                e.printStackTrace();

            }

            // A null result leads onPostExecute to the network-error snackbar.
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            pDialog.dismiss();
            Log.i("Login", "Login--?" + result);
            Log.d("login_ss", "" + result);
            if (result != null) {
                try {
                    JSONObject jo = new JSONObject(result);
                    int success = jo.getInt("success");
                    // Any success value other than 1 is treated as an unknown number and sends the
                    // user to registration.
                    if (success == 1) {
                        Intent i = new Intent(LoginMobileActivity.this, LoginOtpActivity.class);
                        i.putExtra("from", from);
                        i.putExtra("has_ship",has_ship);
                        i.putExtra("mob", resend_mob);
                        startActivityForResult(i, 1);
                    } else {
                        pDialog.dismiss();
                        Intent intent = new Intent(LoginMobileActivity.this, Registration.class);
                        intent.putExtra("phone", mob);
                        intent.putExtra("from",from);
                        intent.putExtra("has_ship",has_ship);
                        startActivity(intent);
                        finish();
                        // If the error array is absent, getJSONArray throws after Registration has
                        // already started, and the catch branch below shows its snackbar as well.
                        JSONArray ja = jo.getJSONArray("error");
                        Toast.makeText(LoginMobileActivity.this, "" + ja.getString(0), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    pDialog.dismiss();
                    e.printStackTrace();
                    Snackbar.make(fullayout, R.string.error_msg, Snackbar.LENGTH_LONG).setActionTextColor(getResources().getColor(R.color.colorAccent)).setAction(R.string.retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submit.performClick();

                        }
                    }).show();

                }
            } else {
                pDialog.dismiss();
                // Retry here also goes through the submit click, so the field is checked again
                // before a new request.
                Snackbar.make(fullayout, R.string.error_net, Snackbar.LENGTH_LONG).setActionTextColor(getResources().getColor(R.color.colorAccent)).setAction(R.string.retry, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submit.performClick();

                    }
                }).show();

            }


        }
    }
}
