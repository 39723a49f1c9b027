/*
 * Callback reporting whether the speech service is connected, with a message.
 */
package io.draverel.voice;

public interface GoogleSttServiceStateListener {
    void onStateChanged(boolean connected, String message);
}
