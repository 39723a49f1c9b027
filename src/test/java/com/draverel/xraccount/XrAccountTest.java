/*
 * Runs XrAccount and the account service under Robolectric against an AccountHarness, with a
 * freshly connected account for each test and the harness closed afterwards. host.status collects
 * the service status callbacks in order. Answer objects collect asynchronous replies, and a test
 * blocks on them with await(). host.standIns holds the users, token lifetimes and profile data
 * that the tests change directly. Some tests go below XrAccount: AuthManager for permission and
 * debug-property checks, SecureCredentialsManager with its own SharedPreferenceModel for storage
 * order and the lock-screen flow, and EncryptUtil on its own.
 */
package com.draverel.xraccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Parcelable;
import android.util.Base64;
import com.auth0.android.jwt.JWT;
import com.draverel.xraccount.AccountHarness.Answer;
import com.draverel.xraccount.callback.XrAccountRequestProxy;
import com.draverel.xraccount.service.network.ApiProxyCallback;
import com.draverel.xraccount.service.storage.SecureCredentialsManager;
import com.draverel.xraccount.service.storage.XrCredentials;
import com.draverel.xraccount.service.utils.EncryptUtil;
import com.draverel.xraccount.service.utils.SharedPreferenceModel;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.lang.ref.WeakReference;
import com.draverel.xraccount.service.AuthManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class XrAccountTest {
  /**
   * Recreated for every test, so status lists and server users never carry over between tests.
   */
  private AccountHarness host;
  /**
   * Reassigned whenever a test reconnects, so the other tests keep using the current binding.
   */
  private XrAccount account;

  /**
   * host.connect() returns only once the account is bound, which is why the first test can read
   * "connected" from host.status straight away.
   */
  @Before
  public void connect() throws Exception {
    host = new AccountHarness();
    account = host.connect();
  }

  @After
  public void close() {
    host.close();
  }

  @Test
  public void connectsRestoresTheLastUserAndDisconnects() {
    // With no stored user the first connect reports only "connected", with no "autosign" before
    // it.
    assertEquals(List.of("connected"), host.status);
    assertTrue(host.signIn(AccountHarness.EMAIL, AccountHarness.PASSWORD).ok());
    // Disconnecting is asynchronous, so the wait on the status list must pass before reconnecting,
    // or the next bind could overlap this one.
    account.disconnectService();
    AccountHarness.await(() -> host.status.contains("disconnected"));

    // a new service reads the credentials the last one stored encrypted
    account = host.connect();
    // The restored user is announced with "autosign" before "connected".
    assertEquals(List.of("autosign", "connected"), host.status);
    assertTrue(account.isSignedIn());
    assertEquals(host.ann.id, account.getUserId());
  }

  @Test
  public void disconnectUnbindsTheRebindPendingAfterARemoteDisconnect() {
    // Index 0 is the connection made by the @Before bind, the only one bound so far.
    ServiceConnection connection = shadowOf(host.app).getBoundServiceConnections().get(0);
    connection.onServiceDisconnected(null); // the service's process went away: a rebind starts
    // The rebind started by the remote disconnect must be released too; otherwise the connection
    // would stay bound after the client asked to leave.
    account.disconnectService();
    assertTrue(shadowOf(host.app).getUnboundServiceConnections().contains(connection));
  }

  @Test
  public void bindAndWaitOnTheMainThreadDoesNotBlockIt() {
    account.disconnectService();
    long start = System.nanoTime();
    // On the main thread the call cannot block until the service connects, so it returns false at
    // once even with a 3000 ms timeout.
    assertFalse(account.bindAccountServerAndWait(3000));
    // One second is far below the 3000 ms timeout, so a call that blocked for the timeout would
    // fail here.
    assertTrue(System.nanoTime() - start < 1_000_000_000L);
    AccountHarness.await(() -> account.getStatus() == XrAccountStatus.CONNECTED);
    // Once connected, even a zero timeout reports true, because there is nothing left to wait for.
    assertTrue(account.bindAccountServerAndWait(0));
  }

  @Test
  public void aReleaseBuildSignsInNoUserFromDebugProperties() {
    account.disconnectService();
    // Both debug properties hold working credentials, so the only thing that can keep a user from
    // signing in is the service refusing to read them.
    ShadowSystemProperties.override("persist.debug.xruser", AccountHarness.EMAIL);
    ShadowSystemProperties.override("persist.debug.xrpassword", AccountHarness.PASSWORD);
    account = host.connect();
    assertEquals(List.of("connected"), host.status);
    // Neither a signed-in user nor a remembered last user may appear.
    assertFalse(account.isSignedIn() || account.isLastUserExist());

    List<String> calls = new ArrayList<>();
    // Calling AuthManager directly must also decline to restore a user, and the calls list handed
    // to host.authManager must not gain a password sign-in.
    assertFalse(host.authManager(calls).restoreLastUserAsync(1, new XrAccountRequestProxy(new Answer())));
    assertFalse(calls.contains("signInByPassword"));
  }

  @Test
  public void signsInByEmailOrPhoneAndStoresTheCredentialsEncrypted() {
    // A wrong password fails with 529. An empty password or an empty login both fail with 81,
    // before any credential check.
    assertEquals(529, host.signIn(AccountHarness.EMAIL, "wrong").failure());
    assertEquals(81, host.signIn(AccountHarness.EMAIL, "").failure());
    assertEquals(81, host.signIn("", AccountHarness.PASSWORD).failure());
    assertFalse(account.isSignedIn());

    // A phone number signs in the same user as the email, shown by the matching user id on the
    // next line.
    assertTrue(host.signIn(AccountHarness.PHONE, AccountHarness.PASSWORD).ok());
    assertEquals(host.ann.id, account.getUserId());
    String stored = host.app.getSharedPreferences("XRAC", Context.MODE_PRIVATE).getString("com.draverel.credentials", "");
    // The stored preference is base64. Its decoded bytes must not contain the access token as
    // plain text, which means the credentials were encrypted before storing.
    assertFalse(new String(Base64.decode(stored, Base64.DEFAULT)).contains(account.getAccessToken()));
  }

  @Test
  public void answersTheSignedInUsersValuesAndNothingSignedOut() {
    // Metadata set on the server user before sign-in shows up later through getUserAttribute.
    host.ann.metadata.put("country", "TW");
    assertTrue(host.signIn(AccountHarness.EMAIL, AccountHarness.PASSWORD).ok());
    assertTrue(account.isSignedIn());
    // The user's email was never marked verified, so the account reports unverified.
    assertFalse(account.isUserVerified());
    // Both the id token and the access token are JWTs whose subject is the user id.
    assertEquals(host.ann.id, new JWT(account.getIdToken()).getSubject());
    assertEquals(host.ann.id, new JWT(account.getAccessToken()).getSubject());
    assertEquals("Ann", account.getUserAttribute("nickname"));
    assertEquals(AccountHarness.EMAIL, account.getUserAttribute("email"));
    assertEquals("ann", account.getUserAttribute("preferred_username"));
    assertEquals("TW", account.getUserAttribute("country"));
    // Devices were never set, so both accessors return the four-letter string "null". After
    // sign-out they return a real Java null instead.
    assertEquals("null", account.getUserAttribute("devices"));
    assertEquals("null", account.getDeviceList());
    assertEquals(AccountHarness.EMAIL, account.getXRUserName());
    assertTrue(account.isLastUserExist());

    Answer out = new Answer();
    // This sign-out passes false as its second argument. The later guest test uses the
    // two-argument form.
    account.signOutAsync(2, false, out);
    assertTrue(out.await().ok());
    // Signing out also forgets the last user, so the next connect would not auto-sign anyone in.
    assertFalse(account.isSignedIn() || account.isUserVerified() || account.isLastUserExist());
    assertNull(account.getUserId());
    assertNull(account.getIdToken());
    assertNull(account.getAccessToken());
    assertNull(account.getUserAttribute("nickname"));
    assertNull(account.getXRUserName());
    assertNull(account.getDeviceList());
  }

  @Test
  public void renewsAnExpiredAccessTokenWithTheRefreshToken() throws Exception {
    Answer none = new Answer();
    account.getAccessTokenAsync(3, none);
    // With nobody signed in the token request fails with 49, the same code every signed-out call
    // in this class gets.
    assertEquals(49, none.await().failure());

    // Set before signIn so that the issued access token lives only 2 s.
    host.standIns.tokens.accessTokenSeconds = 2;
    assertTrue(host.signIn(AccountHarness.EMAIL, AccountHarness.PASSWORD).ok());
    String first = account.getAccessToken();
    Answer valid = new Answer();
    account.getAccessTokenAsync(3, valid);
    // A token that is still valid comes back unchanged as the answer's msg.
    assertEquals(first, valid.await().msg);

    // 2.5 s exceeds the 2 s lifetime, so the next request finds the token expired.
    Thread.sleep(2500);
    Answer renewed = new Answer();
    account.getAccessTokenAsync(4, renewed);
    // The renewed token differs from the first, replaces the cached token and still names the same
    // subject.
    assertTrue(renewed.await().ok());
    assertNotEquals(first, renewed.msg);
    assertEquals(renewed.msg, account.getAccessToken());
    assertEquals(host.ann.id, new JWT(renewed.msg).getSubject());
  }

  @Test
  public void refusesTheAccessTokenToACallerWithoutPermission() {
    AuthManager manager = host.authManager(new ArrayList<>());
    // Adding one to the app's own uid makes the binder call look as if another app made it. The
    // permission check then throws synchronously, before any answer is sent.
    ShadowBinder.setCallingUid(host.app.getApplicationInfo().uid + 1);
    assertThrows(SecurityException.class, () -> manager.getAccessTokenAsync(3, new XrAccountRequestProxy(new Answer())));
    // Restores the real calling uid so that later binder calls in the process are not refused.
    ShadowBinder.reset();
  }

  @Test
  public void updatesTheProfileOnTheServer() {
    // Adds a second user whose username "bob" makes "Bob" unavailable below.
    host.standIns.users.add("bob@example.com", null, "bob", "pw-bob-1", "Bob");
    assertTrue(host.signIn(AccountHarness.EMAIL, AccountHarness.PASSWORD).ok());

    assertTrue(update("nickname", "Annie").ok());
    // The new nickname reaches the server user, and the cached attribute on the next line matches
    // it.
    assertEquals("Annie", host.ann.nickname);
    assertEquals("Annie", account.getUserAttribute("nickname"));
    assertTrue(update("preferred_username", "ann_x").ok());
    assertEquals("ann_x", account.getUserAttribute("preferred_username"));
    assertTrue(update("birthdate", "2000-01-31").ok());
    assertEquals("2000-01-31", account.getUserAttribute("birthdate"));

    // "Bob" differs from the taken "bob" only in case, yet the update fails with 70. "a!" fails
    // with 69, and an unknown attribute fails with 67.
    assertEquals(70, update("preferred_username", "Bob").failure());
    assertEquals(69, update("preferred_username", "a!").failure());
    assertEquals(67, update("shoe_size", "44").failure());
    // None of the failed updates changed the server username, which keeps the last value accepted.
    assertEquals("ann_x", host.ann.username);
  }

  @Test
  public void updatesTheDeviceList() {
    assertTrue(host.signIn(AccountHarness.EMAIL, AccountHarness.PASSWORD).ok());
    assertTrue(device("insert", "Quest").ok());
    assertTrue(device("insert", "Vive").ok());
    assertTrue(device("hide", "Quest").ok());
    // Hiding sets isHide to 1 and inserting leaves it at 0. Every entry carries the fixed pin from
    // device().
    assertEquals("[Quest 1 1234, Vive 0 1234]", devicesOnServer());
    assertTrue(device("show", "Quest").ok());
    assertTrue(device("remove", "Vive").ok());
    // show resets Quest to 0 and remove drops Vive completely.
    assertEquals("[Quest 0 1234]", devicesOnServer());
    // The local device list is JSON that mirrors the server entries.
    assertTrue(account.getDeviceList().contains("\"localName\":\"Quest\""));
  }

  @Test
  public void refreshesTheProfileAndResendsTheVerificationMail() {
    Answer none = new Answer();
    account.refreshProfileAsync(5, none);
    assertEquals(49, none.await().failure());
    Answer noMail = new Answer();
    account.resendVerifyEmailAsync(6, noMail);
    // Resending the mail also needs a signed-in user and fails with the same 49.
    assertEquals(49, noMail.await().failure());

    assertTrue(host.signIn(AccountHarness.EMAIL, AccountHarness.PASSWORD).ok());
    Answer mail = new Answer();
    account.resendVerifyEmailAsync(6, mail);
    assertTrue(mail.await().ok());
    // Exactly one mail is recorded for the user after one resend.
    assertEquals(1, host.ann.mails.size());

    // Both values change only on the server. The refresh below must pull them into the cached
    // verified flag and nickname.
    host.ann.emailVerified = true;
    host.ann.nickname = "Ann B.";
    Answer refreshed = new Answer();
    account.refreshProfileAsync(5, refreshed);
    assertTrue(refreshed.await().ok());
    assertTrue(account.isUserVerified());
    assertEquals("Ann B.", account.getUserAttribute("nickname"));
  }

  @Test
  public void verifyingSignedOutFailsWithUserNotFound() {
    Answer answer = new Answer();
    // Calls AuthManager directly, bypassing XrAccount, and still gets the signed-out code.
    host.authManager(new ArrayList<>()).verifyAccount(13, new XrAccountRequestProxy(answer));
    assertEquals(49, answer.await().failure());
  }

  @Test
  public void createsAndSignsInAGuest() {
    Answer missing = new Answer();
    account.signInGuest(7, missing);
    // With no guest created yet, guest sign-in fails with 774 and creates no guest as a side
    // effect.
    assertEquals(774, missing.await().failure());
    assertFalse(account.isGuestExist());

    Answer created = new Answer();
    account.createGuestAccount(7, "Visitor", created);
    assertTrue(created.await().ok());
    assertTrue(account.isGuestExist());
    // Creating a guest does not sign it in. Only signInGuest does.
    assertFalse(account.isGuestSignedIn());
    Answer in = new Answer();
    account.signInGuest(8, in);
    assertTrue(in.await().ok());
    assertTrue(account.isGuestSignedIn());
    // The nickname given at creation becomes the guest's nickname attribute.
    assertEquals("Visitor", account.getUserAttribute("nickname"));

    Answer out = new Answer();
    account.signOutAsync(9, out);
    // The two-argument sign-out answers with this fixed text and also removes the guest, as the
    // next line checks.
    assertEquals("Sign out done.", out.await().msg);
    assertFalse(account.isSignedIn() || account.isGuestSignedIn() || account.isGuestExist());
  }

  @Test
  public void callsAndAnswersCrossTheBinderAsBetweenProcesses() throws Exception {
    account.disconnectService();
    // Reconnects with a third argument of true. The checks below then take the binder path
    // directly.
    account = host.connect(null, null, true);
    assertTrue(host.signIn(AccountHarness.EMAIL, AccountHarness.PASSWORD).ok());
    assertEquals(host.ann.id, account.getUserId());
    assertEquals(5055, account.getPhotonPort());

    // AccountHarness.remote wraps the binder so that asInterface returns a proxy rather than the
    // Stub. The assertion proves that the call is parcelled through transact instead of being made
    // in-process.
    IXrAccount service = IXrAccount.Stub.asInterface(AccountHarness.remote(host.binder));
    assertFalse(service instanceof IXrAccount.Stub);
    Answer answer = new Answer();
    // The listener is wrapped the same way, so the answer also crosses back through a parcel.
    IXrAccountListener listener = IXrAccountListener.Stub.asInterface(AccountHarness.remote(new XrAccountRequestProxy(answer)));
    assertFalse(listener instanceof IXrAccountListener.Stub);
    service.getAccessTokenAsync(11, listener);
    assertEquals(account.getAccessToken(), answer.await().msg);
    // Both the token and the request code 11 must survive the round trip unchanged.
    assertEquals(11, answer.requestCode);
  }

  @Test
  public void anErrorInAnIntentCarriesNoFileDescriptor() {
    // Parcelling an AccountError into an Intent extra must not mark the Intent as holding file
    // descriptors.
    assertFalse(new Intent().putExtra("error", (Parcelable) AccountError.FUNCTION_NOT_SUPPORT).hasFileDescriptors());
  }

  @Test
  public void answersNoUsernameForAProfileWithoutOne() {
    // The server user has no username at all.
    host.ann.username = null;
    assertTrue(host.signIn(AccountHarness.EMAIL, AccountHarness.PASSWORD).ok());
    // A missing username gives a real null rather than the string "null". Other attributes are
    // still answered.
    assertNull(account.getUserAttribute("preferred_username"));
    assertEquals("Ann", account.getUserAttribute("nickname"));
  }

  @Test
  public void savesNewCredentialsAfterThePendingClearOfExpiredOnes() {
    // the last run stored credentials whose id token ends within the day: expired at this launch
    assertEquals(List.of("ok"), save(new SecureCredentialsManager(host.app, null, prefs()), credentials(3600)));
    // No permits at first, so the overridden remove blocks until the release after
    // saveCredentials.
    Semaphore saving = new Semaphore(0);
    List<String> writes = new CopyOnWriteArrayList<>();
    SharedPreferenceModel prefs = new SharedPreferenceModel(new WeakReference<>(host.app)) {
      @Override public void remove(String key) {
        // Acquiring and releasing at once hands the permit back, so every later remove passes
        // without blocking.
        saving.acquireUninterruptibly(); // the clear waits until the save is posted
        saving.release();
        super.remove(key);
        // Recorded only after the real removal has finished.
        writes.add("remove");
      }
    };
    // Uses the same preferences that still hold the one-hour credentials, so reading them finds
    // them expired.
    SecureCredentialsManager manager = new SecureCredentialsManager(host.app, null, prefs);
    assertNull(manager.getStoredCredentials()); // posts the clear
    List<String> answers = new CopyOnWriteArrayList<>();
    // 30L * 24 * 3600 = 2,592,000 s, which is 30 days, so these credentials are not expired. The
    // save is issued while the clear is still held.
    manager.saveCredentials(credentials(30L * 24 * 3600), into(answers));
    // Lets the pending clear run, after the save was posted.
    saving.release();
    // Waits for the save's answer and two recorded removes.
    AccountHarness.await(() -> answers.size() == 1 && writes.size() == 2);
    assertEquals(List.of("ok"), answers);
    // The new credentials survive, so the clear queued earlier did not wipe the later save.
    assertNotNull(manager.getStoredCredentials());
  }

  @Test
  public void showsTheLockScreenFirstAndRenewsOnceTheUserAuthenticated() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // A secure device is needed for the lock screen to be shown at all.
    shadowOf(activity.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
    List<String> renewed = new CopyOnWriteArrayList<>();
    // Replaces network renewal: records the refresh token it was given and answers with fresh
    // 30-day credentials.
    SecureCredentialsManager manager = new SecureCredentialsManager(host.app, (refreshToken, callback) -> {
      renewed.add(refreshToken);
      callback.onSuccess(credentials(30L * 24 * 3600));
    }, prefs());
    // Must come before credentials() on the next line, because that call issues tokens with the
    // current lifetimes.
    host.standIns.tokens.accessTokenSeconds = 2;
    XrCredentials stored = credentials(30L * 24 * 3600);
    assertEquals(List.of("ok"), save(manager, stored));
    // Lock-screen protection is switched on with request code 7.
    assertTrue(manager.requireAuthentication(activity, 7, "Unlock", "to read the account"));

    List<String> answers = new CopyOnWriteArrayList<>();
    manager.getCredentials(into(answers)); // valid credentials, yet the lock screen comes first
    // The lock screen was started with request code 7, and no answer arrived yet.
    assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    assertTrue(answers.isEmpty());

    Thread.sleep(2500); // the access token expires
    // Reporting RESULT_OK for request code 7 is accepted as the user having authenticated.
    assertTrue(manager.checkAuthenticationResult(7, Activity.RESULT_OK));
    manager.getCredentials(into(answers));
    AccountHarness.await(() -> !answers.isEmpty());
    assertEquals(List.of("ok"), answers);
    // By now the access token had expired, so the credentials were renewed exactly once, with the
    // stored refresh token.
    assertEquals(List.of(stored.getRefreshToken()), renewed);
    // No second lock screen is shown after a successful authentication.
    assertNull(shadowOf(activity).getNextStartedActivityForResult());
  }

  @Test
  public void keepsTheGuestPasswordEncrypted() {
    Answer created = new Answer();
    account.createGuestAccount(7, "Visitor", created);
    assertTrue(created.await().ok());
    // The creation answer is JSON carrying the guest password.
    String password = new Gson().fromJson(created.msg, JsonObject.class).get("password").getAsString();
    // The stored guest entry must not contain that password as plain text.
    assertFalse(host.app.getSharedPreferences("XRAC", Context.MODE_PRIVATE).getString("guest", "").contains(password));
  }

  @Test
  public void decryptsToNullWhatIsNoCiphertext() {
    EncryptUtil util = new EncryptUtil();
    // A 16-character IV and a 32-character key.
    String iv = util.randomText(16);
    String key = util.randomText(32);
    // Encrypting and then decrypting with the same IV and key gives back the text.
    assertEquals(AccountHarness.EMAIL, util.aesDecrypt(util.aesEncrypt(AccountHarness.EMAIL, iv, key), iv, key));
    // A string that is not a ciphertext of this key decrypts to null rather than throwing.
    assertNull(util.aesDecrypt("aGVsbG8=", iv, key));
  }

  /**
   * Sends the update with request code 10 and blocks until it is answered.
   */
  private Answer update(String key, String value) {
    Answer answer = new Answer();
    account.updateUserAttributesAsync(key, value, 10, answer);
    return answer.await();
  }

  /**
   * Uses the fixed pin "1234" and request code 12. The pin is the "1234" that devicesOnServer
   * shows.
   */
  private Answer device(String action, String name) {
    Answer answer = new Answer();
    account.updateDeviceAsync(action, name, "1234", 12, answer);
    return answer.await();
  }

  private SharedPreferenceModel prefs() {
    // A fresh model over the same application preferences that the service uses.
    return new SharedPreferenceModel(new WeakReference<>(host.app));
  }

  /** Fresh credentials of Ann from the stand-in, with an id token of the given lifetime. */
  private XrCredentials credentials(long idTokenSeconds) {
    // Changes the shared token settings, so later token issuance in the same test uses this
    // lifetime as well.
    host.standIns.tokens.idTokenSeconds = idTokenSeconds;
    Gson gson = new Gson();
    // The Gson round trip turns whatever credentials object host.standIns.tokens returns into
    // XrCredentials by matching field names.
    return gson.fromJson(gson.toJson(host.standIns.tokens.credentials(host.ann, "xrexpo-global", "openid", null)), XrCredentials.class);
  }

  /**
   * Blocks until the first answer arrives and returns every answer collected.
   */
  private static List<String> save(SecureCredentialsManager manager, XrCredentials credentials) {
    List<String> answers = new CopyOnWriteArrayList<>();
    manager.saveCredentials(credentials, into(answers));
    AccountHarness.await(() -> !answers.isEmpty());
    return answers;
  }

  /**
   * Maps a success to "ok" and a failure to the error's enum name, so a test can compare answers
   * as strings.
   */
  private static ApiProxyCallback<XrCredentials> into(List<String> answers) {
    return new ApiProxyCallback<XrCredentials>(null) {
      @Override public void onSuccess(XrCredentials credentials) { answers.add("ok"); }
      @Override public void onFailure(AccountError e) { answers.add(e.name()); }
    };
  }

  @SuppressWarnings("unchecked")
  private String devicesOnServer() {
    StringBuilder list = new StringBuilder();
    // Reads the server user's raw "devices" metadata, a list of maps, in stored order.
    for (Map<String, Object> device : (List<Map<String, Object>>) host.ann.metadata.get("devices")) {
      list.append(list.length() == 0 ? "" : ", ").append(device.get("localName")).append(' ')
          .append(device.get("isHide")).append(' ').append(device.get("devicePin"));
    }
    // For example, two devices give "[Quest 1 1234, Vive 0 1234]", and an empty list gives "[]".
    return "[" + list + "]";
  }
}
