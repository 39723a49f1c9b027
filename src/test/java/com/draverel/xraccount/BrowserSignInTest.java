/*
 * Tests the browser-based account flows. Each test starts an async call on a freshly connected
 * XrAccount, then drives the activity that call starts through a Browser that opens, submits,
 * redirects, views and closes pages. It then waits on an Answer for the callback. Setup gives
 * every test its own harness, account and browser, and teardown closes the harness. The checks
 * cover the page paths and redirect_uri parameters the activities open, and whether the account's
 * signed-in state, user id, attributes and token match the answer.
 */
package com.draverel.xraccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import com.draverel.sketchfabauth.Browser;
import com.draverel.xraccount.AccountHarness.Answer;
import com.draverel.xraccount.service.authing.AppAuthActivity;
import com.draverel.xraccount.service.authing.AuthingLogoutActivity;
import com.draverel.xraccount.service.authing.RedirectUriActivity;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A9 signInUser / signUpUser through the browser, A10 signOutAsync through the logout page, A11 changePasswordWebAsync. */
@RunWith(RobolectricTestRunner.class)
public class BrowserSignInTest {
  /**
   * The reset-password page expects this value as its redirect_uri, and the logout page expects it
   * with ".logout" appended.
   */
  private static final String CALLBACK = "https://localhost:8443/authing/authn/android/com.draverel.xrexpo.mobile";
  private AccountHarness host;
  private XrAccount account;
  private Browser browser;

  @Before
  public void connect() throws Exception {
    host = new AccountHarness();
    account = host.connect();
    // The browser is built on the harness application so it can pick up the activities the account
    // starts; its second argument is null.
    browser = new Browser(host.app, null);
  }

  @After
  public void close() {
    host.close();
  }

  @Test
  public void signsInThroughTheBrowserAndSignsOutThroughTheLogoutPage() throws Exception {
    Answer in = new Answer();
    // signInUser only starts the browser activity, and nothing is answered until the browser
    // submits and redirects.
    account.signInUser(1, in);
    browser.open(AppAuthActivity.class);
    assertEquals("/oidc/auth", browser.page.getPath());
    // submit posts Ann's credentials with true, which allows the sign-in, and RedirectUriActivity
    // takes the returned redirect to complete it.
    browser.redirect(browser.submit("ann", AccountHarness.PASSWORD, true), RedirectUriActivity.class);
    assertTrue(in.await().msg, in.ok());
    // The answer carries back the request code that was passed to signInUser.
    assertEquals(1, in.requestCode);
    assertTrue(account.isSignedIn());
    assertEquals(host.ann.id, account.getUserId());
    assertEquals("Ann", account.getUserAttribute("nickname"));

    Answer out = new Answer();
    account.signOutAsync(2, out);
    // Sign-out opens the logout page in a tab, so openTab returns its URI instead of loading it.
    Uri logout = browser.openTab(AppAuthActivity.class);
    assertEquals("/login/profile/logout", logout.getPath());
    assertEquals(CALLBACK + ".logout", logout.getQueryParameter("redirect_uri"));
    // No answer arrives while the logout page is only opened; it comes after the page is viewed
    // and the tab closes.
    assertTrue(out.answers.isEmpty());
    browser.view(browser.load(logout, null), AuthingLogoutActivity.class);
    // closeTab returns null because sign-out opens no further page, unlike changePasswordWebAsync,
    // which goes on to the reset page.
    assertNull(browser.closeTab());
    // Exactly one answer, "success", arrives, and after it the account is signed out and its
    // access token is gone.
    assertEquals(List.of("success"), out.await().answers);
    assertFalse(account.isSignedIn());
    assertNull(account.getAccessToken());
  }

  @Test
  public void answersAClosedBrowserAndARefusedSignIn() throws Exception {
    Answer closed = new Answer();
    account.signUpUser(1, closed);
    // Closing the browser activity without submitting ends the sign-up with failure 51.
    browser.open(AppAuthActivity.class).close();
    assertEquals(51, closed.await().failure());

    Answer refused = new Answer();
    account.signInUser(2, refused);
    browser.open(AppAuthActivity.class);
    // Submitting with false refuses the sign-in; the redirect then answers 529 and the account
    // stays signed out.
    browser.redirect(browser.submit("ann", AccountHarness.PASSWORD, false), RedirectUriActivity.class);
    assertEquals(529, refused.await().failure());
    assertFalse(account.isSignedIn());
  }

  @Test
  public void opensTheLogoutThenTheResetPasswordPage() throws Exception {
    // Changing the password opens the logout page first, and the reset-password page only after
    // that tab closes.
    account.changePasswordWebAsync(AccountHarness.EMAIL, 1, new Answer());
    Uri logout = browser.openTab(AppAuthActivity.class);
    assertEquals("/login/profile/logout", logout.getPath());
    browser.view(browser.load(logout, null), AuthingLogoutActivity.class);
    Uri reset = browser.closeTab();
    assertEquals("/reset-password", reset.getPath());
    assertEquals(CALLBACK, reset.getQueryParameter("redirect_uri"));

    // the user resets the password there with the code mailed to them
    assertNull(browser.load(reset, "email=" + Uri.encode(AccountHarness.EMAIL)));
    // The code is the last six characters of the newest mail sent to Ann, and the form posts
    // email, code and the new password together.
    String mail = host.ann.mails.get(host.ann.mails.size() - 1);
    String form = "email=" + Uri.encode(AccountHarness.EMAIL) + "&code=" + mail.substring(mail.length() - 6) + "&password=renewed-7";
    // A completed reset redirects to CALLBACK, and signing in with the new password shows that it
    // took effect.
    assertEquals(CALLBACK, browser.load(reset, form));
    assertTrue(host.signIn(AccountHarness.EMAIL, "renewed-7").ok());
  }

  @Test
  public void opensTheLogoutPageOnceWhenTheTabReturns() {
    Answer out = new Answer();
    account.signOutAsync(2, out);
    // Builds AppAuthActivity by hand from the intent sign-out started, so that its lifecycle can
    // be stepped one call at a time.
    ActivityController<AppAuthActivity> activity =
        Robolectric.buildActivity(AppAuthActivity.class, shadowOf(host.app).getNextStartedActivity()).setup();
    // Keeps the tab intent the activity started for result, so it can be fed back as the result
    // later.
    Intent tab = shadowOf(activity.get()).getNextStartedActivityForResult().intent;
    shadowOf(host.app).clearNextStartedActivities();
    activity.pause().stop().restart(); // back from the tab: onRestart, onStart, then the result
    // After onRestart and onStart, the activity must not start the logout tab a second time.
    assertNull(shadowOf(activity.get()).getNextStartedActivityForResult());
    // A canceled tab result still finishes sign-out with "success".
    shadowOf(activity.get()).receiveResult(tab, Activity.RESULT_CANCELED, null);
    assertEquals(List.of("success"), out.await().answers);
  }
}
