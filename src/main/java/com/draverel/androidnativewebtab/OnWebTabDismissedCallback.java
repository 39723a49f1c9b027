/*
 * An activity that opens the Uri from its starting intent in a Custom Tab and notifies the stored
 * dismissal callback when the tab goes away. The launcher is registered as a field, so
 * registration happens during construction, before the activity starts. Either a cancelled result
 * from the tab or the destruction of this activity, other than for a configuration change, fires the
 * callback. The static field is cleared after each firing, so whichever path runs first notifies
 * once. An activity recreated after a configuration change finds its tab already open.
 */
package com.draverel.androidnativewebtab;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;

public class OnWebTabDismissedCallback extends AppCompatActivity {
  public static final String LOGTAG = "OnWebTabDismissedCallback";
  /**
   * Set by NativeWebTabPlugin just before it starts this activity, and read by whichever dismissal
   * path runs first.
   */
  public static NativeWebTabPlugin.WebTabDismissedCallback webTabDismissedCallback = null;
  Uri uri;
        
  ActivityResultLauncher<Intent> customTabsActivityResultLauncher = registerForActivityResult(
    new ActivityResultContracts.StartActivityForResult(),
    new ActivityResultCallback<ActivityResult>() {
      @Override
      public void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_CANCELED) {
          onActivityFinished();
        }
      }
    }
  );

  void onActivityFinished() {
    Log.i(LOGTAG, "onActivityFinished");
    if (webTabDismissedCallback != null) {
      webTabDismissedCallback.onWebTabDismissed();
    }
    // Clearing here stops onDestroy, which the finish call later triggers, from notifying a second
    // time.
    webTabDismissedCallback = null;
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    if (intent != null) {
      uri = (Uri)getIntent().getExtras().get(Intent.EXTRA_STREAM);
      Log.i(LOGTAG, "Uri: " + uri);
    }
    if (savedInstanceState == null && intent != null && uri != null) {
      try {
        // Show ChromeCustomTab
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.intent.setData(uri);
        customTabsActivityResultLauncher.launch(customTabsIntent.intent);
      }
      catch (Exception e) {
        e.printStackTrace();
        Log.i(LOGTAG, "error: " + e.getLocalizedMessage());
      }
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    Log.i(LOGTAG, "onDestroy");
    if (isChangingConfigurations()) {
      return;
    }
    if (webTabDismissedCallback != null) {
      webTabDismissedCallback.onWebTabDismissed();
    }
    webTabDismissedCallback = null;
  }
}
