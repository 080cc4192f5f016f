package com.teldezo.electronics.Common;

/**
 * The API addresses and the values that the screens share. Every address is built from BASE_URL,
 * which points at this machine, where the shop API stand-in in stubs/ listens by default.
 */
public class Appconstatants {
    public static String BASE_URL = "http://localhost:8089/api/";
    public static String MobileLogin = BASE_URL + "mobile_login";
    public static String OtpLogin = BASE_URL + "otp_login";
    public static String device_save_api = BASE_URL + "device_save";

    /** key1 and key name the session and API key headers; value is the API key. */
    public static final String key1 = "X-Session", key = "X-Api-Key", value = "teldezo-android";

    public static String sessiondata, Lang, CUR;
    /** "3" is mobile-only login, the only login screen this app holds. */
    public static String Login_way = "3";
}
