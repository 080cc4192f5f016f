package com.teldezo.electronics;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The customer's returns.
 */
public class ReturnlistActivity extends AppCompatActivity {
}
