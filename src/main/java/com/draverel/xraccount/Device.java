/*
 * Gson data model for one device entry. Each field is bound to a JSON key by @SerializedName and
 * has a plain getter and setter.
 */
package com.draverel.xraccount;

import com.google.gson.annotations.SerializedName;

public class Device {
    @SerializedName("devicePin")
    private String devicePin;
    /**
     * Defaults to "0". Because a no-argument constructor exists, Gson runs it, so this default
     * survives when the JSON omits isHide.
     */
    @SerializedName("isHide")
    private String isHide = "0";
    @SerializedName("localName")
    private String localName;
    @SerializedName("updateDate")
    private String updateDate;

    public Device() {

    }

    public String getDevicePin() {
        return devicePin;
    }

    public void setDevicePin(String devicePin) {
        this.devicePin = devicePin;
    }

    public String getIsHide() {
        return isHide;
    }

    public void setIsHide(String isHide) {
        this.isHide = isHide;
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }
}
