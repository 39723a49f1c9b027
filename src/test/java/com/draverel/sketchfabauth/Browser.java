package com.draverel.sketchfabauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Looper;
import com.draverel.sketchfabauth.activity.LoginSketchfabActivity;
import com.draverel.sketchfabauth.activity.RedirectUriActivity;
import com.draverel.sketchfabauth.callback.SDKResultCallback;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import net.openid.appauth.AuthorizationManagementActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Does what Android and the user's browser do in a Sketchfab sign-in under Robolectric: a browser
 * is installed, the activities started are created from the recorded intents, and the browser
 * sends the authorize page's requests to the stand-in (as a hosts entry would) and hands the
 * redirect to the app.
 */
public final class Browser {
  private final Context context;
  private ActivityController<AuthorizationManagementActivity> appAuth;
  /** The authorize page AppAuth opened in the browser. */
  public Uri page;

  /** A device with a browser; the sign-in activity that SketchfabAuth started is then run. */
  public Browser(Context context) {
    this.context = context;
    ShadowPackageManager pm = shadowOf(context.getPackageManager());
    ComponentName browser = new ComponentName("org.mozilla.firefox", "org.mozilla.firefox.App");
    pm.addActivityIfNotPresent(browser);
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addCategory(Intent.CATEGORY_DEFAULT);
    filter.addCategory(Intent.CATEGORY_BROWSABLE);
    filter.addDataScheme("http");
    filter.addDataScheme("https");
    pm.addIntentFilterForActivity(browser, filter);
    pm.getInternalMutablePackageInfo(browser.getPackageName()).signatures = new Signature[] {new Signature("0a")};
  }

  /** Runs the activity SketchfabAuth started, then AppAuth's, which opens the authorize page. */
  public Browser open() {
    Intent login = shadowOf((android.app.Application) context.getApplicationContext()).getNextStartedActivity();
    ActivityController<LoginSketchfabActivity> activity = Robolectric.buildActivity(LoginSketchfabActivity.class, login).setup();
    Intent start = shadowOf(activity.get()).getNextStartedActivity();
    activity.pause().stop().destroy();
    appAuth = Robolectric.buildActivity(AuthorizationManagementActivity.class, start).setup();
    page = shadowOf(appAuth.get()).getNextStartedActivity().getData();
    appAuth.pause().stop();
    return this;
  }

  /**
   * The user signs in on the page (allow) or refuses (deny): returns where the page redirects,
   * or null when it refuses the name and password.
   */
  public String submit(String user, String password, boolean allow) throws IOException {
    String url = page.buildUpon().encodedAuthority("localhost:8441").build().toString();
    HttpURLConnection get = (HttpURLConnection) new URL(url).openConnection();
    assertEquals(url, 200, get.getResponseCode());
    get.getInputStream().readAllBytes();
    HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
    post.setInstanceFollowRedirects(false);
    post.setDoOutput(true);
    try (OutputStream out = post.getOutputStream()) {
      out.write(("username=" + URLEncoder.encode(user, StandardCharsets.UTF_8) + "&password="
          + URLEncoder.encode(password, StandardCharsets.UTF_8) + "&action=" + (allow ? "allow" : "deny"))
          .getBytes(StandardCharsets.UTF_8));
    }
    return post.getResponseCode() == 302 ? post.getHeaderField("Location") : null;
  }

  /** The browser opens the redirect: Android starts the app's activity that catches it. */
  public void redirect(String url) {
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
        .setPackage(context.getPackageName());
    ResolveInfo catcher = context.getPackageManager().resolveActivity(view, 0);
    assertEquals(RedirectUriActivity.class.getName(), catcher.activityInfo.name);
    ActivityController<RedirectUriActivity> redirect = Robolectric.buildActivity(RedirectUriActivity.class, view).setup();
    appAuth.newIntent(shadowOf(redirect.get()).getNextStartedActivity());
    redirect.pause().stop().destroy();
    close();
  }

  /** Back in the app (without a redirect when the user closed the browser). */
  public void close() {
    appAuth.restart().resume();
    shadowOf(Looper.getMainLooper()).idle();
    appAuth.pause().stop().destroy();
  }

  /** An SDKResultCallback to wait on. */
  public static final class Result<T> implements SDKResultCallback<T> {
    private final CountDownLatch done = new CountDownLatch(1);
    public T value;
    public int code;
    public String message;

    @Override
    public void onSuccess(T result) {
      value = result;
      done.countDown();
    }

    @Override
    public void onError(int errorCode, String message) {
      code = errorCode;
      this.message = message;
      done.countDown();
    }

    public Result<T> await() throws InterruptedException {
      assertTrue("no answer", done.await(30, TimeUnit.SECONDS));
      return this;
    }
  }
}
