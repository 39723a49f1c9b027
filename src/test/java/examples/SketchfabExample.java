/*
 * Drives SketchfabAuth through a browser sign-in by authorization code, then a token renewal, a
 * validity check and a logout, printing each result. Every asynchronous call gets a new
 * Browser.Result, and print blocks on it before the next step, so the calls run strictly one after
 * another. The login request must be started before the browser opens, because the redirect that
 * completes it is handed back through the browser.
 */
package examples;

import android.app.Activity;
import com.draverel.sketchfabauth.Browser;
import com.draverel.sketchfabauth.SketchfabAuth;
import com.draverel.sketchfabauth.util.Env;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.sketchfab.SketchfabStandIn;

/**
 * Stands for the engine's player activity: starts the Sketchfab stand-in (which holds the user
 * visitor / expo2025), creates SketchfabAuth for -Denv, signs in through the browser with -Duser
 * and -Dpassword, renews the token, checks it and logs out, printing what came back.
 */
@RunWith(RobolectricTestRunner.class)
public class SketchfabExample {
  /**
   * Blocks until the result is set. A null message counts as success and prints the value;
   * otherwise the error code and message are printed.
   */
  private static <T> Browser.Result<T> print(String call, Browser.Result<T> result) throws InterruptedException {
    result.await();
    System.out.println(call + ": " + (result.message == null ? result.value : "error " + result.code + " " + result.message));
    return result;
  }

  @Test
  public void run() throws Exception {
    // The server account is created before SketchfabAuth exists, so the sign-in below can succeed
    // with the default credentials.
    try (SketchfabStandIn standIn = new SketchfabStandIn().addUser("visitor", "expo2025")) {
      Activity player = Robolectric.setupActivity(Activity.class);
      // The env property is upper-cased before Env.valueOf, so "prod" and "PROD" select the same
      // value.
      SketchfabAuth auth = new SketchfabAuth(player, Env.valueOf(System.getProperty("env", "PROD").toUpperCase()),
          (state, message) -> System.out.println("state " + state + ": " + message));

      Browser.Result<String> login = new Browser.Result<>();
      // Only starts the flow; the result is completed after the redirect.
      auth.loginByAuthorizationCode(login);
      Browser browser = new Browser(player).open();
      System.out.println("the browser opens " + browser.page);
      String redirect = browser.submit(System.getProperty("user", "visitor"), System.getProperty("password", "expo2025"), true);
      // A null redirect means the credentials were refused. Closing the browser then settles the
      // login result.
      if (redirect == null) {
        System.out.println("the page refuses that user name and password; the user closes the browser");
        browser.close();
      } else {
        System.out.println("the page redirects to " + redirect);
        browser.redirect(redirect);
      }
      print("loginByAuthorizationCode", login);
      System.out.println("getAccessToken: " + auth.getAccessToken());
      // Renewal runs only after login has finished, because print on the line above blocked on it.
      Browser.Result<String> renew = new Browser.Result<>();
      auth.renewToken(renew);
      print("renewToken", renew);
      Browser.Result<String> valid = new Browser.Result<>();
      auth.tryGetValidToken(valid);
      print("tryGetValidToken", valid);
      Browser.Result<Boolean> logout = new Browser.Result<>();
      auth.logout(logout);
      print("logout", logout);
      // Prints what the token accessor answers once logout has finished.
      System.out.println("getAccessToken after logout: " + auth.getAccessToken());
      auth.close();
    }
  }
}
