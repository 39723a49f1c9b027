/*
 * Reports whether the device's Build brand and model both exactly match the fixed values, with
 * case counting.
 */
package com.draverel.xraccount;

import android.os.Build;

public class ProductUtil {
    private static final String XR_MODEL = "XR00V1";
    private static final String XR_BRAND = "DRAVEREL";

    public static boolean isDraverelHmd() {
        return Build.BRAND.equals(XR_BRAND) && Build.MODEL.equals(XR_MODEL);
    }
}
