/*
 * Bound service that decides which account region and build environment to use, persists that
 * choice and returns the binder of a region-specific AuthHelper. onBind calls getParams, which
 * walks a priority chain: system property, build meta-data, caller intent extras, stored
 * preferences, then build-time defaults. It stops at the first source that yields a known region,
 * and createHelper then maps that region to an AuthingHelper or a CHTAuthingHelper.
 */
package com.draverel.xraccount.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.draverel.xraccount.service.authing.AuthingHelper;
import com.draverel.xraccount.service.cht.CHTAuthingHelper;
import com.draverel.xraccount.service.utils.Environment;

public class XrAccountService extends Service {

    private static final String TAG = "[XrAccount] XAService";

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "account service onCreate()");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "onBind");

        // Each bind resolves the choice afresh, so a later bind with different intent extras can
        // switch region when no higher-priority source is set.
        Params params = getParams(intent);

        // persist the resolved region and build-env
        Environment.set(this, "region", params.region.content);
        // Written after getParams because the meta-data, intent and preference branches clear
        // these keys through AuthEnv.clear; this restores region and xrenv for the preference
        // branch of the next bind.
        Environment.set(this, "xrenv", params.buildEnv.content);

        AuthHelper helper = createHelper(this, params.region, params.buildEnv);
        return helper.asBinder();
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    public AuthHelper createHelper(Context context, Environment.Region region, Environment.BuildEnv env) {
        Log.i(TAG, "Create "+ region.content + " account helper. env = "+ env.content);
        AuthHelper helper = null;

        // Only CHINA and CHT get their own setup; every other region, including GLOBAL from the
        // build-time fallback, builds a helper for AUTHING_GLOBAL.
        switch (region) {
            case CHINA:
                helper = new AuthingHelper(context.getApplicationContext(), Environment.Region.CHINA, env);
                break;
            case CHT:
                helper = new CHTAuthingHelper(context.getApplicationContext(), Environment.Region.CHT, env);
                break;
            default:
                helper = new AuthingHelper(context.getApplicationContext(), Environment.Region.AUTHING_GLOBAL, env);
                break;
        }

        return helper;
    }

    private Params getParams(Intent intent) {
        Params params = new Params();

        // A known system build env wins outright; its region comes from build config and defaults
        // to AUTHING_GLOBAL, not to the GLOBAL used at the end.
        Environment.BuildEnv systemBuildEnv = Environment.BuildEnv.lookup(Environment.getSystemEnv());
        if (systemBuildEnv != Environment.BuildEnv.UNKNOWN) {
            params.buildEnv = systemBuildEnv;
            params.region = Environment.getConfigRegion(getApplicationContext());
            if (params.region == Environment.Region.UNKNOWN) {
                params.region = Environment.Region.AUTHING_GLOBAL;
            }

            Log.i(TAG, "From SystemProperty: Region("+ params.region +"), Build(" + params.buildEnv + ")");
            return params;
        }

        // Get env from meta-data. Override previous usage.
        params.region =  Environment.getConfigRegion(getApplicationContext());
        if (params.region != Environment.Region.UNKNOWN) {
            params.buildEnv = Environment.getConfigBuildEnv(getApplicationContext());

            // Clears all five stored AuthEnv keys, as the intent and preference branches also do;
            // the system-property and build-time branches leave them in place.
            AuthEnv.clear(getApplicationContext());
            Log.i(TAG, "From meta-data: Region("+ params.region +"), Build(" + params.buildEnv + ")");
            return params;
        }

        // Get env from intent, provided by caller app. Override previous usage.
        params.region = Environment.Region.lookup(intent.getStringExtra("region"));
        if (params.region != Environment.Region.UNKNOWN) {
            // Without a known build env extra, the build env is chosen as in the build-time branch:
            // the configured one, else PRODUCTION.
            params.buildEnv = Environment.BuildEnv.lookup(intent.getStringExtra("build_env"));
            if (params.buildEnv == Environment.BuildEnv.UNKNOWN) {
                params.buildEnv = Environment.getConfigBuildEnv(getApplicationContext());
            }
            if (params.buildEnv == Environment.BuildEnv.UNKNOWN) {
                params.buildEnv = Environment.BuildEnv.PRODUCTION;
            }

            AuthEnv.clear(getApplicationContext());
            Log.i(TAG, "From Intent: Region("+ params.region +"), Env(" + params.buildEnv + ")");
            return params;
        }

        // Get env from shared preference storage
        params.region = Environment.Region.lookup(Environment.get(getApplicationContext(), "region"));
        if (params.region != Environment.Region.UNKNOWN) {
            params.buildEnv = Environment.BuildEnv.lookup(Environment.get(getApplicationContext(), "xrenv"));

            AuthEnv.clear(getApplicationContext());
            Log.i(TAG, "From SharedPreference: Region("+ params.region +"), Build(" + params.buildEnv + ")");
            return params;
        }

        // if no envs are found from runtime system, use build-time variables instead
        // if none are configured, use global region and production build as default
        params.region = Environment.getConfigRegion(getApplicationContext());
        if (params.region == Environment.Region.UNKNOWN) {
            params.region = Environment.Region.GLOBAL;
        }
        params.buildEnv = Environment.getConfigBuildEnv(getApplicationContext());
        if (params.buildEnv == Environment.BuildEnv.UNKNOWN) {
            params.buildEnv = Environment.BuildEnv.PRODUCTION;
        }

        Log.i(TAG, "From build-time: Region("+ params.region +"), Build(" + params.buildEnv + ")");
        return params;
    }

    /**
     * Mutable holder that lets getParams return region and build env together; both stay null
     * until a branch sets them.
     */
    private static class Params{
        private Environment.Region region;
        private Environment.BuildEnv buildEnv;

        Params() { }
    }
}
