package com.teldezo.electronics;

import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sign-up screen. The login screens hand it the number to prefill in "phone".
 */
public class Registration extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText mobile = new EditText(this);
        mobile.setHint(R.string.mobile_hint);
        mobile.setText(getIntent().getStringExtra("phone"));
        setContentView(mobile);
    }
}
