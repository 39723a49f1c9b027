/*
 * Throttles debug logging to at most one message per three seconds, prefixed with the bracketed
 * topic; messages inside that window are dropped, not queued.
 */
package io.draverel.voice;

import android.util.Log;

class LowFrequencyLogger {
    long lastLogTimeMillis = 0;
    String mTopic;
    String mTag;

    public LowFrequencyLogger(String tag, String topic) {
        mTag = tag;
        mTopic = topic;
    }

    public void log(String message) {
        long curTimeMillis = System.currentTimeMillis();
        if (curTimeMillis - lastLogTimeMillis > 3000) {
            Log.d(mTag, "[" + mTopic + "] "  + message);
            lastLogTimeMillis = curTimeMillis;
        }
    }

    /**
     * Zero makes the next log call print at once.
     */
    public void reset() {
        lastLogTimeMillis = 0L;
    }
}
