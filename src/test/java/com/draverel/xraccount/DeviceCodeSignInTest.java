/*
 * Tests device-code sign-in and the remote sign-in calls. Setup shortens the harness account
 * server's poll interval to one second before connecting. apiDeviceCodeSignIn answers its first
 * Answer with the device-code JSON, then polls and answers the second when the code is confirmed
 * or expires. The confirm helper acts as the user's phone, posting the user code with a bearer
 * token issued for Ann. Other tests read the state of a started device auth, set up another
 * environment remotely, replay a device update held back before setup, and check the remote calls
 * that answer failure 3.
 */
package com.draverel.xraccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import com.auth0.android.jwt.JWT;
import com.draverel.xraccount.AccountHarness.Answer;
import com.draverel.xraccount.callback.XrAccountRequestProxy;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device-code sign-in (A12) and the remote sign-in calls (A13). */
@RunWith(RobolectricTestRunner.class)
public class DeviceCodeSignInTest {
  private AccountHarness host;
  private XrAccount account;

  @Before
  public void connect() throws Exception {
    host = new AccountHarness();
    // A poll interval of 1 makes the device code report "interval" 1, which keeps the polling
    // tests short.
    host.standIns.accountServer.pollSeconds = 1;
    account = host.connect();
  }

  @After
  public void close() {
    host.close();
  }

  @Test
  public void pollsUntilThePhoneConfirmsTheCode() throws Exception {
    Answer code = new Answer();
    Answer signedIn = new Answer();
    // Two answers are used: code receives the device code under request code 1, and signedIn
    // receives the result under request code 2.
    account.apiDeviceCodeSignIn(1, code, 2, signedIn);
    JsonObject deviceCode = new Gson().fromJson(code.await().msg, JsonObject.class);
    assertEquals(1, deviceCode.get("interval").getAsInt());
    // 1.5 seconds allows at least one poll at the one-second interval, and with no confirmation
    // yet there is still no answer.
    Thread.sleep(1500);
    assertTrue(signedIn.answers.isEmpty());

    confirm(deviceCode.get("user_code").getAsString());
    assertTrue(signedIn.await().ok());
    assertEquals(2, signedIn.requestCode);
    assertTrue(account.isSignedIn());
    assertEquals(host.ann.id, account.getUserId());
  }

  @Test
  public void pollingEndsWhenTheCodeExpires() {
    // With a one-second lifetime the code expires before anyone confirms it, so polling ends with
    // failure 530.
    host.standIns.accountServer.deviceCodeSeconds = 1;
    Answer code = new Answer();
    Answer signedIn = new Answer();
    account.apiDeviceCodeSignIn(1, code, 2, signedIn);
    assertTrue(code.await().ok());
    assertEquals(530, signedIn.await().failure());
    assertFalse(account.isSignedIn());
  }

  @Test
  public void readsTheStateOfAStartedDeviceAuth() throws Exception {
    Answer code = new Answer();
    // apiStartDeviceAuth only issues the code; its state is read later through
    // getCurrentDeviceAuthState.
    account.apiStartDeviceAuth(3, code);
    JsonObject deviceCode = new Gson().fromJson(code.await().msg, JsonObject.class);
    confirm(deviceCode.get("user_code").getAsString());

    Answer state = new Answer();
    // Once the code is confirmed, reading its state signs the account in as Ann.
    account.getCurrentDeviceAuthState(deviceCode.get("device_code").getAsString(), 4, state);
    assertTrue(state.await().ok());
    assertEquals(host.ann.id, account.getUserId());
  }

  @Test
  public void setsUpAnotherEnvironmentRemotely() {
    assertTrue(host.signIn(AccountHarness.EMAIL, AccountHarness.PASSWORD).ok());
    // A single host is refused and the last user is kept.
    assertFalse(account.remoteSignInSetupEnvironment("localhost:8442", "xrexpo-china"));
    assertTrue(account.isLastUserExist());

    // The accepted value has three parts separated by semicolons, the last being the environment
    // name; after it the last user is cleared and the env is "stage".
    assertTrue(account.remoteSignInSetupEnvironment("localhost:8442;localhost:8443;stage", "xrexpo-china"));
    AccountHarness.await(() -> !account.isLastUserExist());
    assertEquals("stage", account.getEnv());
    assertTrue(host.signIn(AccountHarness.EMAIL, AccountHarness.PASSWORD).ok());
    // The second argument becomes the audience of tokens issued afterwards, which the decoded JWT
    // shows.
    assertEquals(List.of("xrexpo-china"), new JWT(account.getAccessToken()).getAudience());
  }

  @Test
  public void replaysTheDeviceUpdateOfTheDeviceSetup() {
    // Setting device_provisioned to 0 marks the device as not yet set up, and the device update
    // then fails with 49.
    Settings.Global.putInt(host.app.getContentResolver(), "device_provisioned", 0);
    Answer early = new Answer();
    account.updateDeviceAsync("insert", "Quest", "1234", 5, early);
    assertEquals(49, early.await().failure());

    assertTrue(host.signIn(AccountHarness.EMAIL, AccountHarness.PASSWORD).ok());
    // Ending the remote query-token flow after sign-in sends the update that was held back, so the
    // test waits for Ann's devices metadata to show "Quest".
    account.remoteSignInEndQueryToken();
    AccountHarness.await(() -> host.ann.metadata.containsKey("devices"));
    assertEquals("Quest", ((Map<?, ?>) ((List<?>) host.ann.metadata.get("devices")).get(0)).get("localName"));
  }

  @Test
  public void unsupportedRemoteCallsSaySo() {
    Answer prepare = new Answer();
    account.remoteSignInPrepareAsync(6, prepare);
    Answer query = new Answer();
    account.remoteSignInQueryTokenAsync("code", 6, query);
    Answer activate = new Answer();
    account.remoteSignInActivateCodeAsync("code", 6, activate);
    Answer browser = new Answer();
    account.remoteSignInEndBrowser(6, browser);
    // Each of the four unsupported calls answers failure 3.
    for (Answer answer : List.of(prepare, query, activate, browser)) {
      assertEquals(3, answer.await().failure());
    }
  }

  @Test
  public void answersPendingWhileTheStartedCodeIsNotConfirmed() {
    Answer code = new Answer();
    account.apiStartDeviceAuth(3, code);
    JsonObject deviceCode = new Gson().fromJson(code.await().msg, JsonObject.class);

    Answer state = new Answer();
    account.getCurrentDeviceAuthState(deviceCode.get("device_code").getAsString(), 4, state);
    // Reading the state before the code is confirmed answers 86 and leaves the account signed out.
    assertEquals(86, state.await().failure());
    assertFalse(account.isSignedIn());
  }

  @Test
  public void queryingAnUnknownDeviceCodeFailsWithoutPolling() {
    List<String> calls = new ArrayList<>();
    Answer answer = new Answer();
    // authManager(calls) records the calls it makes in calls, so the test can check that an
    // unknown code answers 85 without any checkDeviceCode.
    host.authManager(calls).remoteSignInQueryTokenAsync("unknown", 7, new XrAccountRequestProxy(answer));
    // Idles the main looper so that work posted there finishes before answers is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(List.of("failure 85"), answer.answers);
    assertFalse(calls.contains("checkDeviceCode"));
  }

  /** The user's phone confirms the code: the account server's confirm call with Ann's token. */
  private void confirm(String userCode) throws Exception {
    // Takes a token for Ann straight from the harness token issuer, for client xrexpo-global with
    // scope openid, without any sign-in.
    Object token = host.standIns.tokens.credentials(host.ann, "xrexpo-global", "openid", null).get("access_token");
    HttpURLConnection phone = (HttpURLConnection) new URL("https://localhost:8443/authing/device/code/confirm").openConnection();
    phone.setRequestMethod("POST");
    phone.setDoOutput(true);
    phone.setRequestProperty("Authorization", "Bearer " + token);
    // try-with-resources closes the stream so the form body is complete before the response code
    // is read.
    try (OutputStream out = phone.getOutputStream()) {
      out.write(("user_code=" + userCode).getBytes(StandardCharsets.UTF_8));
    }
    assertEquals(200, phone.getResponseCode());
  }
}
