package com.draverel.sketchfabauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import com.draverel.sketchfabauth.credentials.Credentials;
import com.draverel.sketchfabauth.credentials.CredentialsAgent;
import com.draverel.sketchfabauth.util.Env;
import com.google.gson.Gson;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.sketchfab.SketchfabStandIn;

@RunWith(RobolectricTestRunner.class)
public class SketchfabAuthTest {
  /**
   * The same Application backs auth, CredentialsAgent and Browser, so credentials saved by the
   * tests are the ones auth reads.
   */
  private final Application context = RuntimeEnvironment.getApplication();
  /**
   * Records every state the listener reports, from construction on.
   */
  private final List<Integer> states = new ArrayList<>();
  private SketchfabStandIn standIn;
  private SketchfabAuth auth;

  @Before
  public void setUp() throws Exception {
    standIn = new SketchfabStandIn().addUser("ada", "analytical");
    auth = new SketchfabAuth(context, Env.QA, (state, message) -> states.add(state));
  }

  @After
  public void tearDown() {
    // close unregisters auth from the default EventBus, as the last test checks.
    auth.close();
    standIn.close();
  }

  /** Starts the sign-in and returns the browser showing the authorize page. */
  private Browser.Result<String> login(Browser browser) {
    Browser.Result<String> result = new Browser.Result<>();
    // This records the start of LoginSketchfabActivity, which browser.open then runs; the result
    // is left unawaited so the caller decides how the sign-in ends.
    auth.loginByAuthorizationCode(result);
    browser.open();
    return result;
  }

  private Browser.Result<String> signIn() throws Exception {
    Browser browser = new Browser(context);
    Browser.Result<String> result = login(browser);
    // submit returns the authorize page's 302 Location, and redirect hands it to AppAuth and
    // returns to the app before the answer is awaited.
    browser.redirect(browser.submit("ada", "analytical", true));
    return result.await();
  }

  private void saveCredentials(String json) {
    // Goes through Gson and CredentialsAgent so tests can plant exact JSON fields such as
    // access_token, expires_at and refresh_token.
    new CredentialsAgent(context).saveCredentials(new Gson().fromJson(json, Credentials.class));
  }

  private <T> Browser.Result<T> error(Browser.Result<T> result, int code) throws InterruptedException {
    result.await();
    assertNull(result.value);
    // The error's message doubles as the assertion message, so a wrong code shows why.
    assertEquals(result.message, code, result.code);
    return result;
  }

  @Test
  public void startConnectsAndEnvPicksGameDomain() {
    // Constructing auth alone reports states 1 then 2.
    assertEquals(List.of(1, 2), states);
    Env[] envs = {Env.PROD, Env.QA, Env.DEV, Env.UNKNOWN};
    // UNKNOWN falls back to the dev domain.
    int[] domains = {R.string.prod_game_domain, R.string.qa_game_domain, R.string.dev_game_domain, R.string.dev_game_domain};
    for (int i = 0; i < envs.length; i++) {
      SketchfabAuth other = new SketchfabAuth(context, envs[i], (state, message) -> {});
      other.loginByAuthorizationCode(new Browser.Result<>());
      // Closing each extra instance unregisters it from the EventBus; the redirect URI is then
      // read from the intent it started.
      other.close();
      String redirect = shadowOf(context).getNextStartedActivity().getStringExtra("redirect_uri");
      assertEquals("https://" + context.getString(domains[i]) + "/sketchfab/oauth/callback", redirect);
    }
  }

  @Test
  public void signInExchangesCodeAndSavesCredentials() throws Exception {
    long before = System.currentTimeMillis();
    String token = signIn().value;
    assertNotNull(token);
    assertEquals(token, auth.getAccessToken());
    Credentials saved = new CredentialsAgent(context).loadCredentials();
    assertNotNull(saved.refreshToken);
    // expiresAt is 36,000,000 ms, ten hours, past sign-in, bounded by the clock before and after.
    assertTrue(saved.expiresAt >= before + 36_000_000L && saved.expiresAt <= System.currentTimeMillis() + 36_000_000L);
    Browser.Result<String> valid = new Browser.Result<>();
    // A fresh token comes back unchanged, with no renewal.
    auth.tryGetValidToken(valid);
    assertEquals(token, valid.await().value);
  }

  @Test
  public void signInFailures() throws Exception {
    // One Browser serves three sign-ins, since each login opens the authorize page anew.
    Browser browser = new Browser(context);
    Browser.Result<String> closed = login(browser);
    // Returning to the app without a redirect fails with 2021.
    browser.close();
    error(closed, 2021);

    Browser.Result<String> refused = login(browser);
    String redirect = browser.submit("ada", "analytical", false);
    assertTrue(redirect, redirect.contains("error=access_denied"));
    browser.redirect(redirect);
    error(refused, 2022);

    Browser.Result<String> badCode = login(browser);
    browser.redirect(browser.submit("ada", "analytical", true).replaceFirst("code=[^&]+", "code=forged"));
    assertEquals("invalid or expired authorization code", error(badCode, 2023).message);
    assertNull(auth.getAccessToken());
  }

  @Test
  public void savedTokenChecks() throws Exception {
    assertNull(auth.getAccessToken());
    Browser.Result<String> none = new Browser.Result<>();
    auth.tryGetValidToken(none);
    error(none, 2012);

    // A token of one space counts as blank even with a future expiry.
    saveCredentials("{\"access_token\":\" \",\"expires_at\":" + (System.currentTimeMillis() + 60_000) + "}");
    Browser.Result<String> blank = new Browser.Result<>();
    auth.tryGetValidToken(blank);
    error(blank, 2013);

    saveCredentials("{\"access_token\":\"old\",\"expires_at\":" + (System.currentTimeMillis() - 1) + "}");
    // getAccessToken returns the saved token without checking its expiry, while tryGetValidToken
    // does check it.
    assertEquals("old", auth.getAccessToken());
    Browser.Result<String> expired = new Browser.Result<>();
    auth.tryGetValidToken(expired);
    error(expired, 2011);
  }

  @Test
  public void renewTokenSavesNewCredentials() throws Exception {
    String first = signIn().value;
    Browser.Result<String> renewed = new Browser.Result<>();
    auth.renewToken(renewed);
    String second = renewed.await().value;
    // If renewal failed, its message explains the null.
    assertNotNull(renewed.message, second);
    assertNotEquals(first, second);
    assertEquals(second, auth.getAccessToken());
  }

  @Test
  public void renewTokenFailures() throws Exception {
    Browser.Result<String> none = new Browser.Result<>();
    auth.renewToken(none);
    error(none, 2012);

    saveCredentials("{\"access_token\":\"a\",\"refresh_token\":\"\"}");
    Browser.Result<String> blank = new Browser.Result<>();
    auth.renewToken(blank);
    error(blank, 2014);

    saveCredentials("{\"access_token\":\"a\",\"refresh_token\":\"unknown\"}");
    Browser.Result<String> refused = new Browser.Result<>();
    auth.renewToken(refused);
    assertTrue(error(refused, 2024).message.contains("invalid_grant"));

    standIn.close();
    Browser.Result<String> offline = new Browser.Result<>();
    auth.renewToken(offline);
    error(offline, 2032);
    assertEquals("a", auth.getAccessToken());
  }

  @Test
  public void logoutClearsCredentialsAndCloseUnregisters() throws Exception {
    saveCredentials("{\"access_token\":\"a\",\"refresh_token\":\"r\"}");
    assertEquals("a", auth.getAccessToken());
    Browser.Result<Boolean> logout = new Browser.Result<>();
    auth.logout(logout);
    assertEquals(true, logout.await().value);
    assertNull(auth.getAccessToken());

    // auth registers itself on the default EventBus when built.
    assertTrue(EventBus.getDefault().isRegistered(auth));
    auth.close();
    assertFalse(EventBus.getDefault().isRegistered(auth));
  }
}
