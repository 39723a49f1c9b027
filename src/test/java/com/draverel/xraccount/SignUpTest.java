/*
 * Tests signUpUserAsync with maps built by info, which sets the register type and then adds the
 * remaining arguments as alternating key/value pairs. signUp makes one call with request code 1
 * and waits for its answer. sendSmsCode signs up with the send-SMS type and reads the code the
 * harness's Authing server stored for that phone. One test signs up by username, email and phone
 * and then signs in as each new user; the other checks invalid maps and taken accounts by failure
 * code.
 */
package com.draverel.xraccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.draverel.xraccount.AccountHarness.Answer;
import com.draverel.xraccount.callback.XrAccountRequestProxy;
import java.util.HashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A8: signUpUserAsync with a SignUpInfo map, against the Authing stand-in's sign-up calls. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
  private AccountHarness host;
  private XrAccount account;

  @Before
  public void connect() throws Exception {
    host = new AccountHarness();
    account = host.connect();
  }

  @After
  public void close() {
    host.close();
  }

  private static Map<String, String> info(String type, String... keysAndValues) {
    Map<String, String> info = new HashMap<>();
    info.put(SignUpInfo.KEY_REGISTER_TYPE, type);
    // Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException on the
    // last key.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      info.put(keysAndValues[i], keysAndValues[i + 1]);
    }
    return info;
  }

  private Answer signUp(Map<String, String> info) {
    Answer answer = new Answer();
    account.signUpUserAsync(info, 1, answer);
    return answer.await();
  }

  private String sendSmsCode(String phone) {
    // The send-SMS sign-up has to succeed before a code exists for that phone.
    assertTrue(signUp(info(SignUpInfo.REGISTER_SEND_SMS_CODE, SignUpInfo.KEY_PHONE_NUMBER, phone)).ok());
    return host.standIns.authing.smsCodes.get(phone);
  }

  @Test
  public void signsUpByUsernameEmailAndPhoneWithTheSmsCode() throws Exception {
    Answer answer = new Answer();
    // Going through the AIDL stub returns a validity status at once, besides the async answer; the
    // first argument is an empty string.
    String status = IXrAccount.Stub.asInterface(host.binder).signUpUserAsync("", info(SignUpInfo.REGISTER_BY_USERNAME,
        SignUpInfo.KEY_USERNAME, "bob", SignUpInfo.KEY_PASSWORD, "secret-77", SignUpInfo.KEY_NICKNAME, "Bob"),
        1, new XrAccountRequestProxy(answer));
    assertEquals("Sign up info is valid", status);
    // The success message includes the nickname from the map.
    assertEquals("Bob sign up success", answer.await().msg);

    assertTrue(signUp(info(SignUpInfo.REGISTER_BY_EMAIL, SignUpInfo.KEY_EMAIL, "cy@example.com",
        SignUpInfo.KEY_USERNAME, "cy", SignUpInfo.KEY_PASSWORD, "secret-88", SignUpInfo.KEY_NICKNAME, "Cy")).ok());
    // Signing in with the new email and password loads the nickname given at sign-up.
    assertTrue(host.signIn("cy@example.com", "secret-88").ok());
    assertEquals("Cy", account.getUserAttribute("nickname"));

    String code = sendSmsCode("13900139000");
    assertTrue(signUp(info(SignUpInfo.REGISTER_BY_PHONE, SignUpInfo.KEY_PHONE_NUMBER, "13900139000",
        SignUpInfo.KEY_SMS_CODE, code, SignUpInfo.KEY_USERNAME, "dee", SignUpInfo.KEY_PASSWORD, "secret-99")).ok());
    assertTrue(host.signIn("13900139000", "secret-99").ok());
    // The signed-in user's id matches the user stored under username "dee".
    assertEquals(host.standIns.users.byUsername("dee").id, account.getUserId());
  }

  @Test
  public void refusesInvalidInfoAndTakenAccounts() throws Exception {
    Answer answer = new Answer();
    // A five-character password makes the status "not valid", and the answer fails with 81.
    String status = IXrAccount.Stub.asInterface(host.binder).signUpUserAsync("", info(SignUpInfo.REGISTER_BY_USERNAME,
        SignUpInfo.KEY_USERNAME, "bob", SignUpInfo.KEY_PASSWORD, "12345"), 1, new XrAccountRequestProxy(answer));
    assertEquals("Sign up info is not valid", status);
    assertEquals(81, answer.await().failure());
    // Also 81: a 16-character username, an email sign-up without an email, and the literal type
    // "by_email" in place of the constant.
    assertEquals(81, signUp(info(SignUpInfo.REGISTER_BY_USERNAME, SignUpInfo.KEY_USERNAME, "b234567890123456",
        SignUpInfo.KEY_PASSWORD, "secret-77")).failure());
    assertEquals(81, signUp(info(SignUpInfo.REGISTER_BY_EMAIL, SignUpInfo.KEY_USERNAME, "bob",
        SignUpInfo.KEY_PASSWORD, "secret-77")).failure());
    assertEquals(81, signUp(info("by_email", SignUpInfo.KEY_EMAIL, "bob@example.com", SignUpInfo.KEY_USERNAME, "bob",
        SignUpInfo.KEY_PASSWORD, "secret-77")).failure());

    // Taken accounts give their own codes: username "ann" 22, Ann's email 18, Ann's phone 21.
    assertEquals(22, signUp(info(SignUpInfo.REGISTER_BY_USERNAME, SignUpInfo.KEY_USERNAME, "ann",
        SignUpInfo.KEY_PASSWORD, "secret-77")).failure());
    assertEquals(18, signUp(info(SignUpInfo.REGISTER_BY_EMAIL, SignUpInfo.KEY_EMAIL, AccountHarness.EMAIL,
        SignUpInfo.KEY_USERNAME, "bob", SignUpInfo.KEY_PASSWORD, "secret-77")).failure());
    String code = sendSmsCode(AccountHarness.PHONE);
    assertEquals(21, signUp(info(SignUpInfo.REGISTER_BY_PHONE, SignUpInfo.KEY_PHONE_NUMBER, AccountHarness.PHONE,
        SignUpInfo.KEY_SMS_CODE, code, SignUpInfo.KEY_USERNAME, "bob", SignUpInfo.KEY_PASSWORD, "secret-77")).failure());
    code = sendSmsCode("13900139000");
    // The wrong code is "4321" when the real one is "1234" and "1234" otherwise, so it never
    // matches; the mismatch answers 23.
    assertEquals(23, signUp(info(SignUpInfo.REGISTER_BY_PHONE, SignUpInfo.KEY_PHONE_NUMBER, "13900139000",
        SignUpInfo.KEY_SMS_CODE, code.equals("1234") ? "4321" : "1234", SignUpInfo.KEY_USERNAME, "bob",
        SignUpInfo.KEY_PASSWORD, "secret-77")).failure());
  }
}
