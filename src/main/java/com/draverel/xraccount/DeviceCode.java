/*
 * Gson data model of the account server's device-code reply: the device code, the user code the
 * user confirms, its lifetime in seconds and the polling interval in seconds.
 */
package com.draverel.xraccount;

import com.google.gson.annotations.SerializedName;

public class DeviceCode {
    @SerializedName("device_code")
    private String deviceCode;
    @SerializedName("user_code")
    private String userCode;
    @SerializedName("expires_in")
    private int expiresIn;
    @SerializedName("interval")
    private int interval;

    public String getDeviceCode() {
        return deviceCode;
    }

    public String getUserCode() {
        return userCode;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public int getInterval() {
        return interval;
    }
}
