/*
 * A singleton that hands a URL to OnWebTabDismissedCallback, which shows the page and reports when
 * it closes. ShowWebTab parses the URL on the UI thread of the static mainActivity. It stores the
 * caller's callback in that activity's static field, then starts the activity with an explicit
 * intent that carries the Uri as EXTRA_STREAM. mainActivity must be assigned before the first
 * ShowWebTab call. Only one callback is held at a time, so a second call made before the first tab
 * closes replaces it.
 */
package com.draverel.androidnativewebtab;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class NativeWebTabPlugin {
    protected static final String LOGTAG = "NativeWebTabPlugin";
    public static Activity mainActivity;
    private static final NativeWebTabPlugin instance =
            new NativeWebTabPlugin();

    public static NativeWebTabPlugin getInstance() {
        return instance;
    }

    private NativeWebTabPlugin() {
        Log.i(LOGTAG, "Created NativeWebTabPlugin");
    }

    public interface WebTabDismissedCallback {
        void onWebTabDismissed();
    }

    public void ShowWebTab(String urlToShow, WebTabDismissedCallback webTabDismissedCallback) {
        mainActivity.runOnUiThread(
            new Runnable() {
                // Holds the URL that init copies in before the Runnable is posted.
                private String url;

                @Override
                public void run() {
                    try {
                        Uri uri = Uri.parse(url);
                        if (uri != null) {
                            Log.i(LOGTAG, "Uri: " + uri);
                            try {
                                Intent webTabIntent = new Intent();
                                webTabIntent.setAction(Intent.ACTION_SEND);
                                // The explicit class set below picks the target, so the action and
                                // MIME type only travel along as intent data. Parse and launch
                                // errors are logged and reported to the callback as a dismissal.
                                webTabIntent.setDataAndType(uri, mainActivity.getContentResolver().getType(uri));
                                webTabIntent.putExtra(Intent.EXTRA_STREAM, uri);
                                webTabIntent.setClass(mainActivity, OnWebTabDismissedCallback.class);
                                OnWebTabDismissedCallback.webTabDismissedCallback = webTabDismissedCallback;
                                mainActivity.startActivity(webTabIntent);
                            } 
                            catch (Exception e) {
                                e.printStackTrace();
                                Log.i(LOGTAG, "error show web tab intent: " + e);
                                if (webTabDismissedCallback != null) {
                                    webTabDismissedCallback.onWebTabDismissed();
                                }
                            }
                        }
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        Log.i(LOGTAG, "Error getting Uri: " + e);
                        if (webTabDismissedCallback != null) {
                            webTabDismissedCallback.onWebTabDismissed();
                        }
                    }
                }

                private Runnable init(String url) {
                    this.url = url;
                    return this;
                }
            }.init(urlToShow)
        );
    }
}
