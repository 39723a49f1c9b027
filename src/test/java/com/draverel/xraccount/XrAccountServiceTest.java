/*
 * Tests the service's settings and how binding chooses a region, an environment and a helper.
 * assertChoice binds a newly set up XrAccountService with a given intent. It checks whether the
 * binder is a CHTAuthingHelper and what the static AuthEnv.REGION and BUILD_ENV were set to.
 * Because those values are static and a bind stores its region, the steps in the choice test
 * depend on their order. Other tests cover China's ID validation and the caller's default for
 * unset settings.
 */
package com.draverel.xraccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import com.draverel.xraccount.AccountHarness.Answer;
import com.draverel.xraccount.service.AuthEnv;
import com.draverel.xraccount.service.XrAccountService;
import com.draverel.xraccount.service.cht.CHTAuthingHelper;
import com.draverel.xraccount.service.utils.Environment;
import com.draverel.xraccount.service.utils.Environment.BuildEnv;
import com.draverel.xraccount.service.utils.Environment.Region;
import com.draverel.xraccount.service.utils.SystemProperty;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/** The service's settings and its choice of region, environment and helper (A14); China's ID validation (A15). */
@RunWith(RobolectricTestRunner.class)
public class XrAccountServiceTest {
  /**
   * This is the prefix of the meta-data keys the service reads its configuration from.
   */
  private static final String CONFIG = "com.draverel.xraccount.config.";
  private AccountHarness host;

  @Before
  public void start() throws Exception {
    host = new AccountHarness();
  }

  @After
  public void close() {
    host.close();
  }

  @Test
  public void answersTheSettings() {
    XrAccount account = host.connect();
    // After connect, the settings read back the harness's configuration.
    assertEquals("authingglobal", account.getRegion());
    assertEquals("prod", account.getEnv());
    assertEquals("xrexpo-mobile", account.getAppId());
    assertEquals("localhost:8445", account.getGameServer());
    assertEquals("localhost", account.getPhotonServer());
    assertEquals(5055, account.getPhotonPort());
    assertEquals("us", account.getPhotonRegion());
  }

  @Test
  public void choosesRegionAndEnvironmentByItsOrderOfSources() {
    Intent china = bindIntent().putExtra("region", "china").putExtra("build_env", "qa");
    // The harness meta-data already sets a region, so the intent's china and qa are overridden.
    assertChoice(china, false, Region.AUTHING_GLOBAL, BuildEnv.PRODUCTION); // meta-data over the intent
    assertEquals("xrexpo-global", AuthEnv.CLIENT_ID);

    // A non-empty persist.debug.xrenv overrides the build env from every other source; setting it
    // back to empty lets later binds fall through to the other sources.
    ShadowSystemProperties.override("persist.debug.xrenv", "stage"); // a system property over all
    assertChoice(china, false, Region.AUTHING_GLOBAL, BuildEnv.STAGE);
    ShadowSystemProperties.override("persist.debug.xrenv", "");

    host.metaData().putString(CONFIG + "region", "china");
    assertChoice(bindIntent(), false, Region.CHINA, BuildEnv.PRODUCTION);
    assertEquals("xrexpo-china", AuthEnv.CLIENT_ID);

    host.metaData().remove(CONFIG + "region");
    // Copies CHT's prod domain, client_id and aud_domain to qa keys, so a qa bind in region cht
    // finds a configuration.
    for (String key : new String[] {"domain", "client_id", "aud_domain"}) { // CHT's servers in qa
      host.metaData().putString(CONFIG + "cht.qa." + key, host.metaData().getString(CONFIG + "cht.prod." + key));
    }
    assertChoice(bindIntent().putExtra("region", "cht").putExtra("build_env", "qa"), true, Region.CHT, BuildEnv.QA);
    // A bind with no extras reuses the region and env stored by the previous bind.
    assertChoice(bindIntent(), true, Region.CHT, BuildEnv.QA); // stored by the last bind

    // With the stored region and the meta-data build_env removed, both fall back to their
    // defaults.
    Environment.remove(host.app, "region");
    host.metaData().remove(CONFIG + "build_env");
    assertChoice(bindIntent(), false, Region.AUTHING_GLOBAL, BuildEnv.PRODUCTION); // the defaults
  }

  @Test
  public void validatesAChineseIdSignedInInChina() {
    Answer elsewhere = new Answer();
    host.connect().isIDValidated(1, elsewhere);
    // Outside China, isIDValidated answers 3.
    assertEquals(3, elsewhere.await().failure());
    // Disconnecting before changing the meta-data lets the next connect bind again, this time with
    // region china.
    host.account.disconnectService();

    host.metaData().putString(CONFIG + "region", "china");
    XrAccount account = host.connect();
    Answer signedOut = new Answer();
    account.validateID(2, "Wang Xiaoming", "11010519491231002X", signedOut);
    // While signed out, validateID answers 6.
    assertEquals(6, signedOut.await().failure());

    assertTrue(host.signIn(AccountHarness.EMAIL, AccountHarness.PASSWORD).ok());
    Answer notYet = new Answer();
    account.isIDValidated(3, notYet);
    // Before validation, isIDValidated answers 37; an empty name then answers 81 and a wrong
    // number 37.
    assertEquals(37, notYet.await().failure());
    Answer noName = new Answer();
    account.validateID(4, "", "11010519491231002X", noName);
    assertEquals(81, noName.await().failure());
    Answer wrongNumber = new Answer();
    account.validateID(5, "Wang Xiaoming", "110105194912310021", wrongNumber);
    assertEquals(37, wrongNumber.await().failure());

    Answer validated = new Answer();
    account.validateID(6, "Wang Xiaoming", "11010519491231002X", validated);
    assertTrue(validated.await().msg, validated.ok());
    Answer now = new Answer();
    account.isIDValidated(7, now);
    // After validation, isIDValidated answers JSON containing "id_validated":true.
    assertTrue(now.await().msg.contains("\"id_validated\":true"));
    assertTrue(host.ann.age >= 76);
  }

  @Test
  public void givesACallersRegionWithoutABuildEnvTheConfiguredOne() {
    host.metaData().remove(CONFIG + "region");
    // A caller region given without build_env gets the configured production env, and the next
    // plain bind reuses the stored china.
    assertChoice(bindIntent().putExtra("region", "china"), false, Region.CHINA, BuildEnv.PRODUCTION);
    assertChoice(bindIntent(), false, Region.CHINA, BuildEnv.PRODUCTION); // stored by the last bind
  }

  @Test
  public void answersTheCallersDefaultForAnUnsetSetting() {
    // An unset system property and an unset config value both return the default the caller
    // passes.
    assertEquals("none", SystemProperty.getProp("persist.debug.unset", "none"));
    assertEquals(5056, Environment.getIntConfig(host.app, "china", "qa", Environment.Config.PHOTON_PORT, 5056));
  }

  private Intent bindIntent() {
    // The explicit component sends the bind to XrAccountService with the ServerService action.
    return new Intent("android.intent.action.ServerService")
        .setComponent(new ComponentName(host.app.getPackageName(), XrAccountService.class.getName()));
  }

  private void assertChoice(Intent bind, boolean cht, Region region, BuildEnv env) {
    // Each call sets up a new service instance, so a choice that repeats comes from stored values
    // and not from an earlier instance.
    IBinder helper = Robolectric.setupService(XrAccountService.class).onBind(bind);
    assertEquals(cht, helper instanceof CHTAuthingHelper);
    assertEquals(region, AuthEnv.REGION);
    assertEquals(env, AuthEnv.BUILD_ENV);
  }
}
