/*
 * Listener for account service connection changes and automatic sign-in.
 */
package com.draverel.xraccount.callback;

public interface IXrAccountStatusListener {
    void onServiceConnected();
    void onServiceDisconnected();
    void onAutoSign();
}
