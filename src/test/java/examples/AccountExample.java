/*
 * Binds XrAccountService by hand the way Android would, then drives XrAccount through password
 * sign-up, sign-in, profile update and sign-out, followed by a browser sign-in and a Custom Tab
 * sign-out. Every asynchronous call follows one pattern: clear the answered flag, make the call
 * with a print callback that sets the flag, then pump the main looper with await until the flag is
 * set. Answers arrive only on the main looper, which runs only inside await or idle, so clearing
 * the flag just before each call cannot miss an answer.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import com.draverel.sketchfabauth.Browser;
import com.draverel.xraccount.AccountHarness;
import com.draverel.xraccount.SignUpInfo;
import com.draverel.xraccount.XrAccount;
import com.draverel.xraccount.XrAccountStatus;
import com.draverel.xraccount.callback.IXrAccountRequest;
import com.draverel.xraccount.callback.IXrAccountStatusListener;
import com.draverel.xraccount.service.XrAccountService;
import com.draverel.xraccount.service.authing.AppAuthActivity;
import com.draverel.xraccount.service.authing.AuthingLogoutActivity;
import com.draverel.xraccount.service.authing.RedirectUriActivity;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import stubs.account.AccountStandIns;

/**
 * Stands for the engine's player activity: starts the sign-in stand-ins, binds the account service
 * through XrAccount, signs up -Dusername by -Demail with -Dpassword, signs in with the email and
 * password, prints the user's id, nickname and token, sets the nickname to -Dnickname, and signs
 * out; then signs in through the browser (played here: it submits the email and password on the
 * stand-in's authorize page and hands the redirect to the app) and signs out through the logout
 * page in a Custom Tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountExample {
  /**
   * Shared by every callback and reset before each step. Only success and failure set it;
   * next-step notices leave it alone.
   */
  private final AtomicBoolean answered = new AtomicBoolean();

  @Test
  public void run() throws Exception {
    String email = System.getProperty("email", "ann@example.com");
    String password = System.getProperty("password", "secret-42");
    // When no username is given, the part of the email before '@' is used.
    String username = System.getProperty("username", email.substring(0, email.indexOf('@')));
    // Closing the resource at the end of the block shuts down everything that
    // AccountStandIns.start() started.
    try (AccountStandIns standIns = AccountStandIns.start()) {

      // What Android does: create the service and hand its onBind binder to the bind of its intent.
      Application app = RuntimeEnvironment.getApplication();
      Intent bind = new Intent("android.intent.action.ServerService")
          .setComponent(new ComponentName(app.getPackageName(), XrAccountService.class.getName()));
      XrAccountService service = Robolectric.setupService(XrAccountService.class);
      ShadowApplication android = shadowOf(app);
      // In Robolectric, unbinding normally calls onServiceDisconnected. Turning that off leaves
      // the disconnect report to XrAccount's own path, as on a device.
      android.setUnbindServiceCallsOnServiceDisconnected(false);
      IBinder binder = service.onBind(bind);
      AccountHarness.useStandInKey(binder, standIns.authing);
      // From now on, binding this intent hands the connection the binder that onBind returned.
      android.setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), binder);

      XrAccount account = new XrAccount(app, new IXrAccountStatusListener() {
        @Override public void onServiceConnected() { System.out.println("status: onServiceConnected"); }
        @Override public void onServiceDisconnected() { System.out.println("status: onServiceDisconnected"); }
        @Override public void onAutoSign() { System.out.println("status: onAutoSign"); }
      });
      // No call may be made before the status turns CONNECTED.
      await(() -> account.getStatus() == XrAccountStatus.CONNECTED);

      // The username is also sent as the nickname.
      account.signUpUserAsync(Map.of(SignUpInfo.KEY_REGISTER_TYPE, SignUpInfo.REGISTER_BY_EMAIL, SignUpInfo.KEY_EMAIL, email,
          SignUpInfo.KEY_USERNAME, username, SignUpInfo.KEY_PASSWORD, password, SignUpInfo.KEY_NICKNAME, username),
          0, print("signUpUserAsync"));
      await(answered::get);

      answered.set(false);
      account.signInUserAsync(email, password, 1, print("signInUserAsync"));
      await(answered::get);
      // Read synchronously from the cached user once sign-in has answered.
      System.out.println("user id: " + account.getUserId());
      System.out.println("nickname: " + account.getUserAttribute("nickname"));
      System.out.println("access token: " + account.getAccessToken());

      answered.set(false);
      account.updateUserAttributesAsync("nickname", System.getProperty("nickname", "Ann Example"), 2, print("updateUserAttributesAsync"));
      await(answered::get);
      System.out.println("nickname now: " + account.getUserAttribute("nickname"));

      answered.set(false);
      account.signOutAsync(3, false, print("signOutAsync"));
      await(answered::get);
      System.out.println("signed in: " + account.isSignedIn());

      answered.set(false);
      Browser browser = new Browser(app, null);
      // The answer to this call comes only after the browser flow below delivers its redirect.
      account.signInUser(4, print("signInUser"));
      browser.open(AppAuthActivity.class);
      System.out.println("the browser opens " + browser.page);
      String redirect = browser.submit(email, password, true);
      // A null redirect means the page refused the credentials. Closing the browser should end the
      // request, and await stops after 20 s in any case.
      if (redirect == null) {
        System.out.println("the page refuses that email and password; the user closes the browser");
        browser.close();
      } else {
        System.out.println("the page redirects to " + redirect);
        browser.redirect(redirect, RedirectUriActivity.class);
      }
      await(answered::get);
      System.out.println("user id: " + account.getUserId());

      answered.set(false);
      // This sign-out opens the logout page, so the browser steps below must play that page before
      // any answer arrives.
      account.signOutAsync(5, print("signOutAsync"));
      Uri logout = browser.openTab(AppAuthActivity.class);
      System.out.println("the Custom Tab opens " + logout);
      // Fetches the logout page and returns where it redirects to.
      String back = browser.load(logout, null);
      System.out.println("the logout page redirects to " + back);
      browser.view(back, AuthingLogoutActivity.class);
      browser.closeTab();
      await(answered::get);
      System.out.println("signed in: " + account.isSignedIn());
      account.disconnectService();
      // Without this idle the disconnect status callback would still be queued when the test ends.
      shadowOf(Looper.getMainLooper()).idle(); // delivers the status callback
    }
  }

  private IXrAccountRequest print(String call) {
    return new IXrAccountRequest() {
      @Override public void onSuccess(int requestCode, String msg) {
        System.out.println(call + ": onSuccess(" + requestCode + ", \"" + msg + "\")");
        answered.set(true);
      }
      @Override public void onFailure(int requestCode, int code, String msg) {
        System.out.println(call + ": onFailure(" + requestCode + ", " + code + ", \"" + msg + "\")");
        answered.set(true);
      }
      // Only printed, because a next-step notice is not the final answer.
      @Override public void onNextStep(int requestCode, int appAction, String msg) {
        System.out.println(call + ": onNextStep(" + requestCode + ", " + appAction + ", \"" + msg + "\")");
      }
    };
  }

  /** Runs the main looper (where answers arrive) until the condition holds, 20 s at most. */
  private static void await(BooleanSupplier condition) throws InterruptedException {
    // 400 rounds of 50 ms cap the wait at 20 s. Each round also advances the looper clock by 50
    // ms. On timeout it just returns without failing.
    for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
  }
}
