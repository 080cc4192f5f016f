package com.teldezo.electronics;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The customer's orders.
 */
public class MyOrders extends AppCompatActivity {
}
