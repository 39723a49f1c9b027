/*
 * Decides which backend environment and regional settings the account service uses. The active
 * environment comes first from the persist.debug.xrenv system property, then from the value stored
 * in shared preferences; on a debug ROM a stored prod is turned into preprod unless the global
 * skip setting is on. Per-region and per-environment configuration is read from the app manifest's
 * meta-data under the com.draverel.xraccount.config prefix, falling back from region-specific keys
 * to environment-only keys and then to a caller default. The enums turn free-form strings into
 * known values and map anything unrecognised to UNKNOWN.
 */
package com.draverel.xraccount.service.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Read environment from Android system property
 */
public class Environment {
    private static final String TAG = "[XrAccount][ENV]";

    /**
     * Also used as the shared-preferences key read by getEnv, and as the suffix of the system
     * property read by getSystemEnv.
     */
    public static final String KEY_ENV = "xrenv";
    /**
     * Name of a Settings.Global integer; a value of 1 turns off the debug-ROM override in getEnv.
     */
    private static final String SKIP_VERIFY_ENV = "skip_verify_env";

    public static final String KEY_GAME_SERVER = "game_server";
    public static final String KEY_PHOTON_SERVER = "photon_server";
    public static final String KEY_PHOTON_PORT = "photon_port";
    public static final String KEY_PHOTON_REGION = "photon_region";

    public static final String ENV_PRODUCTION = "prod";
    public static final String ENV_PRE_PRODUCTION = "preprod";

    public static final String KEY_REGION = "region";

    public static final String KEY_DOMAIN = "domain";
    public static final String KEY_CLIENT_ID = "client_id";
    public static final String KEY_AUD_DOMAIN = "aud_domain";
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_CHT_DOMAIN = "cht_domain";
    public static final String KEY_CHT_CLIENT_ID = "cht_client_id";
    public static final String KEY_CHT_REDIRECT_URI = "cht_redirect_uri";

    /**
     * Every meta-data key built here starts with this prefix followed by a dot.
     */
    private static final String CONFIG_PARAM_PREFIX = "com.draverel.xraccount.config";

    public enum Region {

        GLOBAL("global"),
        CHINA("china"),
        AUTHING_GLOBAL("authingglobal"),
        CHT("cht"),
        UNKNOWN("unknown");

        public final String content;
        Region(String content) {
            this.content = content;
        }

        /**
         * Matching lowercases the input and then compares exactly, e.g. "China" gives CHINA. Null
         * or any other text gives UNKNOWN.
         */
        public static Region lookup(String content) {
            if (content == null) {
                return UNKNOWN;
            }
            for (Region region : Region.values()) {
                if (content.toLowerCase().equals(region.content)) {
                    return region;
                }
            }
            return UNKNOWN;
        }
    }

    public enum BuildEnv {
        PRODUCTION("prod"),
        PREPRODUCTION("preprod"),
        QA("qa"),
        DEMO("demo"),
        STAGE("stage"),
        DEV("dev"),
        UNKNOWN("unknown");


        public final String content;
        BuildEnv(String configurableEnv) {
            this.content = configurableEnv;
        }

        /**
         * Null or empty input returns UNKNOWN silently, while non-empty input that matches no
         * value is logged before returning UNKNOWN. The comparison ignores case, so "QA" gives QA.
         */
        public static BuildEnv lookup(String content) {
            if (content != null && content.length() > 0) {
                for (BuildEnv env : BuildEnv.values()) {
                    if (content.equalsIgnoreCase(env.content)) {
                        return env;
                    }
                }
                Log.w(TAG, "Unknown env string: [" + content + "]");
            }
            return UNKNOWN;
        }

        public static BuildEnv toProdOrStage(BuildEnv buildEnv) {
            return toProdOrStage(buildEnv.content);
        }

        /**
         * Collapses every environment to one of two. Stage, dev, qa and demo become STAGE, while
         * prod, preprod, unknown and unmatched strings all stay PRODUCTION, e.g. "demo" gives
         * STAGE and "preprod" gives PRODUCTION.
         */
        public static BuildEnv toProdOrStage(String content) {
            BuildEnv result = BuildEnv.PRODUCTION;
            switch (lookup(content)) {
                case STAGE:
                case DEV:
                case QA:
                case DEMO:
                    result = BuildEnv.STAGE;
                    break;
                case PRODUCTION:
                    result = BuildEnv.PRODUCTION;
            }
            return result;
        }
    }

    public enum Config {
        DOMAIN("domain"),
        CLIENT_ID("client_id"),
        AUD_DOMAIN("aud_domain"),
        CHT_DOMAIN("cht_domain"),
        CHT_CLIENT_ID("cht_client_id"),
        CHT_REDIRECT_URI("cht_redirect_uri"),
        APP_ID("app_id"),
        GAME_SERVER("game_server"),
        PHOTON_SERVER("photon_server"),
        PHOTON_PORT("photon_port"),
        PHOTON_REGION("photon_region"),
        UNKNOWN("unknown")
        ;
        public final String content;

        Config(String content) {
            this.content = content;
        }

        /**
         * Case-insensitive match on content; a null argument matches nothing and yields UNKNOWN.
         */
        static Config lookup(String content) {
            for (Config config : Config.values()) {
                if(config.content.equalsIgnoreCase(content)) {
                    return config;
                }
            }
            return UNKNOWN;
        }
    }

    public static String getSystemEnv() {
        String key = "persist.debug." + KEY_ENV;
        // getEnv treats an empty result as meaning there is no override.
        return SystemProperty.getProp(key);
    }

    public static String getEnv(Context context) {
        String systemEnv = getSystemEnv();
        // A non-empty system property wins over everything else, including the debug-ROM check
        // below.
        if (systemEnv.length() > 0) {
            Log.d(TAG,"ENV from system property: " + systemEnv);
            return systemEnv;
        }
        WeakReference<Context> weakContext = new WeakReference<>(context);
        SharedPreferenceModel spModel = new SharedPreferenceModel(weakContext);
        // With nothing stored, the environment defaults to prod.
        final String spEnv = spModel.getSharedPreferencesByString(Environment.KEY_ENV, Environment.ENV_PRODUCTION);
        // Example: a stored prod on a userdebug ROM, with skip_verify_env not set to 1, returns
        // preprod. A stored stage is returned unchanged on any ROM.
        if (shouldVerifyEnv(context, spEnv)) {
            return Environment.ENV_PRE_PRODUCTION;
        }
        return spEnv;
    }

    public static boolean isDebugRom() {
        boolean isDebugRom = false;
        if (Build.ID != null) {
            String rom = Build.ID;
            rom = rom.toLowerCase();
            // Example: the lowercased ID "abc.userdebug.dev" splits into three parts ending in
            // "dev" and returns false, while "abc.userdebug" returns true. An ID with neither
            // marker returns false.
            String[] romVersion = rom.split("\\.");
            Log.d(TAG,"Build rom version : " + rom);
            // a build id ending in ".dev" is not treated as a debug rom
            if (romVersion.length > 1 &&
                    romVersion[romVersion.length - 1].equalsIgnoreCase("DEV")) {
                return false;
            } else if (rom.contains("userdebug") || rom.contains("userlog")) {
                return true;
            }
        }
        return isDebugRom;
    }

    public static boolean isOobeFlow(Context context) {
        // device_provisioned is 0 until the device finishes its initial setup, and a missing
        // setting also counts as 0, so this returns true in that case too.
        return Settings.Global.getInt(context.getContentResolver(), "device_provisioned", 0) == 0;
    }

    public static boolean shouldVerifyEnv(Context context, final String spEnv) {
        // All three must hold: the skip flag is off, the stored env is exactly "prod"
        // (case-sensitive), and the ROM is a debug ROM. spEnv must not be null.
        return !skipVerifyEnv(context)
                && (spEnv.equals(Environment.ENV_PRODUCTION))
                && isDebugRom();
    }

    public static boolean skipVerifyEnv(Context context) {
        boolean skip = false;
        if (1 == Settings.Global.getInt(context.getContentResolver(), SKIP_VERIFY_ENV, 0)) {
            skip = true;
        }
        return skip;
    }

    /**
     * Writes to the same preference file that getEnv reads, so set(context, KEY_ENV, "stage")
     * changes getEnv's result unless the system property is set.
     */
    public static void set(Context context, final String key, final String value) {
        WeakReference<Context> weakContext = new WeakReference<>(context);
        SharedPreferenceModel spModel = new SharedPreferenceModel(weakContext);
        spModel.setSharedPreferencesByString(key, value);
    }

    public static String get(Context context, final String key) {
        WeakReference<Context> weakContext = new WeakReference<>(context);
        SharedPreferenceModel spModel = new SharedPreferenceModel(weakContext);
        // Missing keys read as an empty string rather than null.
        return spModel.getSharedPreferencesByString(key, "");
    }

    public static void remove(Context context, final String key) {
        WeakReference<Context> weakContext = new WeakReference<>(context);
        SharedPreferenceModel spModel = new SharedPreferenceModel(weakContext);
        spModel.removeSharedPreferences(key);
    }

    public static BuildEnv getConfigBuildEnv(Context context) {
        // The key is com.draverel.xraccount.config.build_env. Absent meta-data gives "unknown",
        // which lookup maps to UNKNOWN without logging.
        String bEnv = getMetaData(context, String.format(Locale.getDefault(), "%s.%s", CONFIG_PARAM_PREFIX, "build_env"), BuildEnv.UNKNOWN.content);
        return BuildEnv.lookup(bEnv);
    }

    public static Region getConfigRegion(Context context) {
        String region = getMetaData(context, String.format(Locale.getDefault(), "%s.%s", CONFIG_PARAM_PREFIX, "region"), Region.UNKNOWN.content);
        return Region.lookup(region);
    }

    public static String getConfigAppId(Context context) {
        return getMetaData(context, CONFIG_PARAM_PREFIX + "." + Config.APP_ID.content, "");
    }

    public static String getConfig(Context context, Region region, BuildEnv env, Config config, String defaultValue) {
        return getConfig(context, region.content, env.content, config, defaultValue);
    }

    public static String getConfig(Context context, String region, String env, Config config, String defaultValue) {

        // Example: region "global", env "prod" and Config.DOMAIN read
        // com.draverel.xraccount.config.global.prod.domain. The sentinel default marks an absent
        // key so it can be told apart from a real value.
        String value = getMetaData(context, String.format(Locale.getDefault(), "%s.%s.%s.%s", CONFIG_PARAM_PREFIX, region, env, config.content), "NO_VALID_META_DATA_VALUE");

        if (value != null && value.length() > 0 && !value.matches("NO_VALID_META_DATA_VALUE")) {
            return value;
        } else {
            // An empty or missing region-specific value falls back to the environment-only key,
            // e.g. com.draverel.xraccount.config.prod.domain for the example above. env is parsed
            // again here, so an unrecognised env string falls back under "unknown".
            return getConfig(context, BuildEnv.lookup(env), config, defaultValue);
        }
    }

    public static String getConfig(Context context, BuildEnv env, Config config, String defaultValue) {
        return getMetaData(context, String.format(Locale.getDefault(), "%s.%s.%s", CONFIG_PARAM_PREFIX, env.content, config.content), defaultValue);
    }

    public static int getIntConfig(Context context, String region, String env, Config config, int defaultValue) {
        // Unlike getConfig, there is no environment-only fallback; only the region-specific key is
        // read.
        return getIntMetaData(context, String.format(Locale.getDefault(), "%s.%s.%s.%s", CONFIG_PARAM_PREFIX, region, env, config.content), defaultValue);
    }

    /**
     * Read string value from meta-data
     *
     * @param key key combine of with prefix {@link #CONFIG_PARAM_PREFIX}
     */
    private static String getMetaData(Context context, String key, String defaultValue) {
        String metaData = defaultValue;
        // Any failure, such as a package whose meta-data bundle is null, is logged at verbose
        // level and the default is returned.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            metaData = info.metaData.getString(key, defaultValue);
        }catch(Exception e) {
            Log.v(TAG, "Fail to read meta-data [" + key + "] : " + e.toString());
        }
        return metaData;
    }

    private static int getIntMetaData(Context context, String key, int defaultValue) {
        int metaData = defaultValue;
        // Failures follow the same rule as in getMetaData: they are logged, and defaultValue is
        // returned.
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            metaData = info.metaData.getInt(key, defaultValue);
        }catch(Exception e) {
            Log.v(TAG, "Fail to read meta-data [" + key + "] : " + e.toString());
        }
        return metaData;
    }
}
