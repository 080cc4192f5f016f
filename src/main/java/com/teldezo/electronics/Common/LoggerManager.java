package com.teldezo.electronics.Common;

import android.util.Log;

public class LoggerManager {
    /** Logs a failed API call with its address and the answer, if any. */
    public static void reportCrash(Exception e, String api, String response) {
        Log.e("LoggerManager", "Call to " + api + " failed; answer: " + response, e);
    }
}
