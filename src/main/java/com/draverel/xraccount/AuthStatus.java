/*
 * Codes 1 to 6 for successive remote sign-in stages, each named for the app side or the device
 * side.
 */
package com.draverel.xraccount;

public class AuthStatus {
    public static final int REMOTE_APP_SIGNIN_INIT = 1;
    public static final int REMOTE_DEVICE_ASK_CODE = 2;
    public static final int REMOTE_APP_ACTIVATE_CODE = 3;
    public static final int REMOTE_DEVICE_QUERY_TOKEN = 4;
    public static final int REMOTE_DEVICE_END_QUERY = 5;
    public static final int REMOTE_APP_END_BROWSER = 6;
}
