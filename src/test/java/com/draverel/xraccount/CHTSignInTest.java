/*
 * Tests sign-in in region cht. Setup switches the harness meta-data to cht and adds a CHT member,
 * chen, before any test connects. The signIn helper starts signInUser, checks that the browser is
 * on CHT's auth page and returns the redirect after chen allows or refuses. The tests send that
 * redirect to RedirectUriActivity, some after editing it, to reach each success or failure.
 */
package com.draverel.xraccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import com.draverel.sketchfabauth.Browser;
import com.draverel.xraccount.AccountHarness.Answer;
import com.draverel.xraccount.callback.XrAccountRequestProxy;
import com.draverel.xraccount.service.authing.RedirectUriActivity;
import com.draverel.xraccount.service.cht.CHTAuthingHelper;
import com.draverel.xraccount.service.cht.CHTLoginActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A17: in region cht, signInUser through CHT's OAuth page, the account server's account, then Authing. */
@RunWith(RobolectricTestRunner.class)
public class CHTSignInTest {
  private AccountHarness host;
  private Browser browser;

  @Before
  public void start() throws Exception {
    host = new AccountHarness();
    // The region is set here, before any test calls connect, because the service reads it when it
    // binds.
    host.metaData().putString("com.draverel.xraccount.config.region", "cht");
    host.standIns.cht.add("chen", "cht-pass", "chen@cht.example");
    browser = new Browser(host.app, null);
  }

  @After
  public void close() {
    host.close();
  }

  /** signInUser; the member signs in on CHT's page, allowing or refusing; returns the redirect. */
  private String signIn(Answer answer, boolean allow) throws Exception {
    // This uses host.account, which the tests fill by calling connect before signIn; the request
    // code is always 1.
    host.account.signInUser(1, answer);
    browser.open(CHTLoginActivity.class);
    assertEquals("/CHTAccount/Auth", browser.page.getPath());
    return browser.submit("chen", "cht-pass", allow);
  }

  @Test
  public void signsInACHTMemberAndSignsOutOnThePlainPath() throws Exception {
    XrAccount account = host.connect();
    Answer in = new Answer();
    // On success the account is both signed in to CHT and holds a CHT user, whose email comes from
    // chen's CHT record.
    browser.redirect(signIn(in, true), RedirectUriActivity.class);
    assertTrue(in.await().msg, in.ok());
    assertTrue(account.isCHTSignedIn());
    assertTrue(account.isCHTUserExist());
    assertEquals("chen@cht.example", account.getUserAttribute("email"));

    Answer out = new Answer();
    account.signOutAsync(2, out);
    // CHT sign-out answers "Sign out done." with no browser, and the signed-out flags are awaited
    // because they can settle after the answer.
    assertEquals("Sign out done.", out.await().msg);
    assertFalse(account.isCHTUserExist());
    AccountHarness.await(() -> !account.isSignedIn() && !account.isCHTSignedIn());
  }

  @Test
  public void answersRefusedAuthorizationsAndARefusedAccount() throws Exception {
    XrAccount account = host.connect();
    Answer denied = new Answer();
    // A refused authorization answers 785.
    browser.redirect(signIn(denied, false), RedirectUriActivity.class);
    assertEquals(785, denied.await().failure());
    Answer serverError = new Answer();
    // If error=2008 in the refused redirect is replaced with server_error, the answer is 784
    // instead.
    browser.redirect(signIn(serverError, false).replace("error=2008", "error=server_error"), RedirectUriActivity.class);
    assertEquals(784, serverError.await().failure());
    Answer forged = new Answer();
    // An allowed redirect whose code is swapped for an unknown one answers 786, and none of the
    // three failures signs anyone in.
    browser.redirect(signIn(forged, true).replaceFirst("code=[^&]+", "code=forged"), RedirectUriActivity.class);
    assertEquals(786, forged.await().failure());
    assertFalse(account.isCHTUserExist() || account.isSignedIn());
  }

  @Test
  public void refusesACodeWithoutACHTClientId() {
    // The CHT client id is removed before connect, so the helper has no client id when the code
    // arrives.
    host.metaData().remove("com.draverel.xraccount.config.cht.prod.cht_client_id");
    host.connect();
    Bundle code = new Bundle();
    code.putInt("requestCode", 3);
    code.putString("responseStatus", "Success");
    code.putString("responseMsg", "a-cht-code");
    Answer answer = new Answer();
    ((CHTAuthingHelper) host.binder).getResult(4101, code, new XrAccountRequestProxy(answer));
    assertEquals(81, answer.await().failure());
    assertEquals(3, answer.requestCode);
  }
}
