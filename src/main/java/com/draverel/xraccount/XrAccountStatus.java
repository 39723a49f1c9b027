/*
 * Integer connection states held in XrAccount's mStatus field.
 */
package com.draverel.xraccount;

public class XrAccountStatus {
	public static final int DISCONNECTED = 0;
	public static final int CONNECTING = 1;
	public static final int AUTOSIGN = 2;
	public static final int CONNECTED = 3;
}
