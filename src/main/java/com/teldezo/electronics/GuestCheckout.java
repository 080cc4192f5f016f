package com.teldezo.electronics;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Guest checkout; LoginMobileActivity hands it "has_ship".
 */
public class GuestCheckout extends AppCompatActivity {
}
