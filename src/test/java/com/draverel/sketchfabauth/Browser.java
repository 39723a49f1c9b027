package com.draverel.sketchfabauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Does what Android and the user's browser do in a browser sign-in under Robolectric (Sketchfab's
 * by default; the account service's with the other forms): a browser is installed, the activities
 * started are created from the recorded intents, and the browser sends the authorize page's
 * requests to the stand-in (as a hosts entry would) and hands the redirect to the app. Pages the
 * app opens in a Custom Tab are loaded the same way, and closing the tab returns to the activity.
 */
public final class Browser {
  private final Context context;
  private final String standIn;
  private ActivityController<AuthorizationManagementActivity> appAuth;
  private ActivityController<? extends Activity> tabOpener;
  private Intent tab;
  /** The authorize page AppAuth opened in the browser. */
  public Uri page;

  /** A device with a browser; the sign-in activity that SketchfabAuth started is then run. */
  public Browser(Context context) {
    this(context, "localhost:8441");
  }

  /** The same, sending the pages' requests to the stand-in at host:port (null: where they are). */
  public Browser(Context context, String standIn) {
    this.context = context;
    this.standIn = standIn;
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
    return open(LoginSketchfabActivity.class);
  }

  /** Runs the activity the app started (of the class given), then AppAuth's, which opens the authorize page. */
  public Browser open(Class<? extends Activity> starter) {
    ActivityController<? extends Activity> activity = Robolectric.buildActivity(starter, nextStarted()).setup();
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
    String url = standIn == null ? page.toString() : page.buildUpon().encodedAuthority(standIn).build().toString();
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
    redirect(url, RedirectUriActivity.class);
  }

  /** The same, where an activity of the class given catches the redirect and hands it to AppAuth. */
  public void redirect(String url, Class<? extends Activity> catcher) {
    ActivityController<? extends Activity> redirect = view(url, catcher);
    appAuth.newIntent(shadowOf(redirect.get()).getNextStartedActivity());
    redirect.pause().stop().destroy();
    close();
  }

  /** The browser opens the url: Android runs the app's activity (of the class given) that catches it. */
  public <T extends Activity> ActivityController<T> view(String url, Class<T> catcher) {
    Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE)
        .setPackage(context.getPackageName());
    ResolveInfo resolved = context.getPackageManager().resolveActivity(view, 0);
    assertEquals(catcher.getName(), resolved.activityInfo.name);
    return Robolectric.buildActivity(catcher, view).setup();
  }

  /** Runs the activity the app started (of the class given), which opens a page in a Custom Tab: returns the page. */
  public Uri openTab(Class<? extends Activity> starter) {
    tabOpener = Robolectric.buildActivity(starter, nextStarted()).setup();
    tab = shadowOf(tabOpener.get()).getNextStartedActivityForResult().intent;
    return tab.getData();
  }

  /** The tab loads the page, posting the form unless it is null: returns where it redirects, null when it does not. */
  public String load(Uri page, String form) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(page.toString()).openConnection();
    connection.setInstanceFollowRedirects(false);
    if (form != null) {
      connection.setDoOutput(true);
      try (OutputStream out = connection.getOutputStream()) {
        out.write(form.getBytes(StandardCharsets.UTF_8));
      }
    }
    return connection.getResponseCode() == 302 ? connection.getHeaderField("Location") : null;
  }

  /** The user closes the tab: the activity that opened it gets its result; returns the page of a next tab it opens, or null. */
  public Uri closeTab() {
    shadowOf(tabOpener.get()).receiveResult(tab, Activity.RESULT_CANCELED, null);
    shadowOf(Looper.getMainLooper()).idle();
    ShadowActivity.IntentForResult next = shadowOf(tabOpener.get()).getNextStartedActivityForResult();
    tab = next == null ? null : next.intent;
    return tab == null ? null : tab.getData();
  }

  private Intent nextStarted() {
    return shadowOf((android.app.Application) context.getApplicationContext()).getNextStartedActivity();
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
