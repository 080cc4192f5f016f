package com.teldezo.electronics;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The customer's profile.
 */
public class MyProfile extends AppCompatActivity {
}
