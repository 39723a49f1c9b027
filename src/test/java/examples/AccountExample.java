package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import com.draverel.xraccount.XrAccount;
import com.draverel.xraccount.XrAccountStatus;
import com.draverel.xraccount.callback.IXrAccountRequest;
import com.draverel.xraccount.callback.IXrAccountStatusListener;
import com.draverel.xraccount.service.XrAccountService;
import java.time.Duration;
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
 * through XrAccount, signs in with -Demail and -Dpassword (a user the stand-in holds), prints the
 * user's id, nickname and token, sets the nickname to -Dnickname, and signs out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountExample {
  private final AtomicBoolean answered = new AtomicBoolean();

  @Test
  public void run() throws Exception {
    String email = System.getProperty("email", "ann@example.com");
    String password = System.getProperty("password", "secret-42");
    try (AccountStandIns standIns = AccountStandIns.start()) {
      String name = email.substring(0, email.indexOf('@'));
      standIns.users.add(email, null, name, password, name);

      // What Android does: create the service and hand its onBind binder to the bind of its intent.
      Application app = RuntimeEnvironment.getApplication();
      Intent bind = new Intent("android.intent.action.ServerService")
          .setComponent(new ComponentName(app.getPackageName(), XrAccountService.class.getName()));
      XrAccountService service = Robolectric.setupService(XrAccountService.class);
      ShadowApplication android = shadowOf(app);
      android.setUnbindServiceCallsOnServiceDisconnected(false);
      android.setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));

      XrAccount account = new XrAccount(app, new IXrAccountStatusListener() {
        @Override public void onServiceConnected() { System.out.println("status: onServiceConnected"); }
        @Override public void onServiceDisconnected() { System.out.println("status: onServiceDisconnected"); }
        @Override public void onAutoSign() { System.out.println("status: onAutoSign"); }
      });
      await(() -> account.getStatus() == XrAccountStatus.CONNECTED);

      account.signInUserAsync(email, password, 1, print("signInUserAsync"));
      await(answered::get);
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
      account.disconnectService();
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
      @Override public void onNextStep(int requestCode, int appAction, String msg) {
        System.out.println(call + ": onNextStep(" + requestCode + ", " + appAction + ", \"" + msg + "\")");
      }
    };
  }

  /** Runs the main looper (where answers arrive) until the condition holds, 20 s at most. */
  private static void await(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
  }
}
