/*
 * Extends Device with one mutable string naming an update action, read and written through plain
 * accessors.
 */
package com.draverel.xraccount.service.model;

import com.draverel.xraccount.Device;

public class DeviceAction extends Device {
    private String updateAction;

    public String getUpdateAction() {
        return updateAction;
    }

    public void setUpdateAction(String updateAction) {
        this.updateAction = updateAction;
    }
}
