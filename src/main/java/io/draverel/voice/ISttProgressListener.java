/*
 * Callback receiving recognized text with finality and confidence, listening state and logs.
 */
package io.draverel.voice;

public interface ISttProgressListener {
    void onRecognized(String text, boolean finalResult, float confidence);
    void onListening(boolean isListening);
    void onGetBugLog(String log);
}
