/*
 * Integer codes that identify account operations, plus next-step codes for multi-step flows.
 */
package com.draverel.xraccount;

public class Event {
    static final int IS_SIGNED_IN = 1; // check if signed in
    static final int IS_USER_VERIFIED = 2; // check if user is verified
    static final int GET_USER_ID = 3;
    static final int GET_USER_UUID = 4;
    static final int GET_USER_ATTRIBUTE = 5;
    static final int UPDATE_ATTRIBUTE = 6;
    static final int SIGN_IN = 7; // authing sign in
    static final int SIGN_UP = 8; // authing sign up
    static final int SIGN_OUT = 9; // authing sign out
    static final int RESEND_VERIFY_MAIL = 10; // resend verify mail
    static final int CHANGE_PASSWORD = 11;
    static final int RESTORE_CACHE_USER = 12;
    /**
     * Stands apart from the 1 to 12 run, so a new operation code must avoid it.
     */
    static final int DELETE_USER = 100;

    /**
     * Public, unlike the operation codes, and a separate numbering that overlaps them: 1 means
     * signup confirm only as a next-step value.
     */
    public static final int NEXT_STEP_SIGNUP_CONFIRM = 1;
    public static final int NEXT_STEP_SIGNIN_CONFIRM = 2;
    public static final int NEXT_STEP_CONFIRM_RESET_PASSWORD = 3;
}
