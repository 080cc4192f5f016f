package com.teldezo.electronics;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The shop's home screen.
 */
public class MainActivity extends AppCompatActivity {
}
