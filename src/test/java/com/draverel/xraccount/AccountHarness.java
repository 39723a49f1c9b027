package com.draverel.xraccount;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import cn.authing.core.auth.AuthenticationClient;
import com.draverel.xraccount.callback.IXrAccountRequest;
import com.draverel.xraccount.callback.IXrAccountStatusListener;
import com.draverel.xraccount.service.AuthManager;
import com.draverel.xraccount.service.XrAccountService;
import com.draverel.xraccount.service.authing.AuthingClient;
import com.draverel.xraccount.service.authing.AuthingHelper;
import com.draverel.xraccount.service.model.IAuthCore;
import com.draverel.xraccount.service.storage.SecureCredentialsManager;
import com.draverel.xraccount.service.utils.AuthCoreResultReceiver;
import com.draverel.xraccount.service.utils.Environment.BuildEnv;
import com.draverel.xraccount.service.utils.Environment.Region;
import com.draverel.xraccount.service.utils.SharedPreferenceModel;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import stubs.account.AccountStandIns;
import stubs.account.Authing;
import stubs.account.Users;

/** The account tests' host: the stand-ins, the service bound as Android binds it, and XrAccount. */
public class AccountHarness implements AutoCloseable {
  static final String EMAIL = "ann@example.com";
  static final String PHONE = "13800138000";
  static final String PASSWORD = "secret-42";

  final AccountStandIns standIns = AccountStandIns.start();
  final Users.User ann = standIns.users.add(EMAIL, PHONE, "ann", PASSWORD, "Ann");
  final Application app = RuntimeEnvironment.getApplication();
  /**
   * A copy-on-write list, so await can read it while listener callbacks add entries.
   */
  final List<String> status = new CopyOnWriteArrayList<>();
  XrAccount account;
  /** The binder the service's onBind returned last. */
  IBinder binder;

  AccountHarness() throws Exception {
    // Unbinding then does not call the connection's onServiceDisconnected.
    shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
  }

  /** A new service (as after a restart) bound by a new XrAccount; waits until it is connected. */
  XrAccount connect(String region, String buildEnv, boolean remote) {
    Intent bind = new Intent("android.intent.action.ServerService")
        .setComponent(new ComponentName(app.getPackageName(), XrAccountService.class.getName()));
    // Region and build env extras are added only with a region, and build_env goes in even if it
    // is null.
    if (region != null) {
      bind.putExtra("region", region).putExtra("build_env", buildEnv);
    }
    // setupService runs the service's onCreate; the binder is kept for the tests and for the key
    // swap below.
    binder = Robolectric.setupService(XrAccountService.class).onBind(bind);
    // The key is swapped before any sign-up call can encrypt a password.
    useStandInKey(binder, standIns.authing);
    // bindService for this intent will then hand the XrAccount this binder, or its cross-process
    // wrapper.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), remote ? remote(binder) : binder);
    // Drops statuses from an earlier connection so the wait below looks at this one.
    status.clear();
    account = new XrAccount(app, new IXrAccountStatusListener() {
      @Override public void onServiceConnected() { status.add("connected"); }
      @Override public void onServiceDisconnected() { status.add("disconnected"); }
      @Override public void onAutoSign() { status.add("autosign"); }
    }, region, buildEnv);
    // Both the account's status and the listener's callback must show the connection.
    await(() -> account.getStatus() == XrAccountStatus.CONNECTED && status.contains("connected"));
    return account;
  }

  XrAccount connect() {
    return connect(null, null, false);
  }

  Answer signIn(String login, String password) {
    Answer answer = new Answer();
    // Request code 1 comes back in the answer's callbacks.
    account.signInUserAsync(login, password, 1, answer);
    return answer.await();
  }

  /** The app's manifest meta-data, as the service reads it. */
  Bundle metaData() {
    // The internal mutable package info, so tests can change meta-data before the service reads
    // it.
    return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
  }

  @Override
  public void close() {
    // account is null if connect never ran.
    if (account != null) {
      account.disconnectService();
    }
    standIns.close();
  }

  /**
   * The service's sign-up client (cn.authing's AuthenticationClient) encrypts passwords with the
   * Authing stand-in's public key in place of Authing's, as the device trusts the stand-ins'
   * certificate in place of the real servers'.
   */
  public static void useStandInKey(IBinder helper, Authing authing) {
    try {
      // Reaches the private client fields by reflection; the binder from onBind must be an
      // AuthingHelper, and a missing field fails the test with an AssertionError.
      Field client = AuthingHelper.class.getDeclaredField("mAuthingClient");
      Field sdk = AuthingClient.class.getDeclaredField("mAuthing");
      client.setAccessible(true);
      sdk.setAccessible(true);
      ((AuthenticationClient) sdk.get(client.get(helper))).setPublicKey(authing.publicKey());
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** A binder of another process: no local interface, every call is a parcelled transaction. */
  static IBinder remote(IBinder target) {
    // queryLocalInterface returning null makes callers fall back to a transacting proxy, so
    // arguments and results cross as Parcels, and onTransact forwards each one to the real binder.
    return new Binder() {
      @Override public IInterface queryLocalInterface(String descriptor) { return null; }
      @Override protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return target.transact(code, data, reply, flags);
      }
    };
  }

  /** AuthManager over a core that records the calls it gets and fails every request. */
  AuthManager authManager(List<String> calls) {
    // A dynamic proxy records every method name. createCredentialsManager gets a real
    // SecureCredentialsManager whose token refresh always fails with NETWORK, and region and build
    // env are fixed. Any other call whose first argument is an AuthCoreResultReceiver gets
    // onFailure(null) at once, and every call outside the three named cases returns null.
    IAuthCore core = (IAuthCore) Proxy.newProxyInstance(IAuthCore.class.getClassLoader(), new Class<?>[] {IAuthCore.class},
        (proxy, method, args) -> {
          calls.add(method.getName());
          switch (method.getName()) {
            case "createCredentialsManager":
              return new SecureCredentialsManager(app, (refreshToken, callback) -> callback.onFailure(AccountError.NETWORK),
                  new SharedPreferenceModel(new WeakReference<>(app)));
            case "getRegion": return Region.AUTHING_GLOBAL;
            case "getBuildEnv": return BuildEnv.PRODUCTION;
            default:
              if (args != null && args.length > 0 && args[0] instanceof AuthCoreResultReceiver) {
                ((AuthCoreResultReceiver) args[0]).onFailure(null);
              }
              return null;
          }
        });
    return new AuthManager(app, core);
  }

  /** Runs the main looper, where answers arrive, until the condition holds (20 s at most). */
  static void await(BooleanSupplier condition) {
    // 400 rounds of 50 ms sleep and 50 ms of looper time make the limit; sleeping lets background
    // threads work while idleFor runs tasks posted to the main thread. The condition is checked
    // once more after the loop.
    for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
    assertTrue("timed out", condition.getAsBoolean());
  }

  /** A request's answers. */
  static class Answer implements IXrAccountRequest {
    /**
     * Answers in arrival order, as success, failure with its code, or next with its app action.
     */
    final List<String> answers = new CopyOnWriteArrayList<>();
    /**
     * Stays −1 until a success or failure arrives, because onNextStep leaves it unset.
     */
    volatile int requestCode = -1;
    volatile int code;
    volatile String msg;

    @Override public void onSuccess(int requestCode, String msg) {
      this.requestCode = requestCode;
      this.msg = msg;
      answers.add("success");
    }

    @Override public void onFailure(int requestCode, int code, String msg) {
      this.requestCode = requestCode;
      this.code = code;
      this.msg = msg;
      answers.add("failure " + code);
    }

    @Override public void onNextStep(int requestCode, int appAction, String msg) {
      answers.add("next " + appAction);
    }

    Answer await() {
      // Returns on the first answer of any kind.
      AccountHarness.await(() -> !answers.isEmpty());
      return this;
    }

    boolean ok() {
      // True only for exactly one answer, a success.
      return answers.equals(List.of("success"));
    }

    int failure() {
      // The failure code when the only answer is a failure, otherwise 0.
      return answers.size() == 1 && answers.get(0).startsWith("failure") ? code : 0;
    }
  }
}
