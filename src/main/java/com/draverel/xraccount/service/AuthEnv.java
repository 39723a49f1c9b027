/*
 * Holds the active region, build environment, domain, client ID and audience domain as
 * process-wide statics, mirrored in Environment storage under the keys region, xrenv, domain,
 * client_id and aud_domain. load copies storage into the statics. init loads, overlays
 * region-specific configured values, then calls save, which writes both the statics and storage.
 * clear removes the stored keys without resetting the statics.
 */
package com.draverel.xraccount.service;

import android.content.Context;

import com.draverel.xraccount.service.utils.Environment;

public class AuthEnv {
    public static Environment.Region REGION = Environment.Region.UNKNOWN;
    public static Environment.BuildEnv BUILD_ENV = Environment.BuildEnv.UNKNOWN;
    public static String DOMAIN;
    public static String CLIENT_ID;
    public static String AUD_DOMAIN;

    public static void load(Context ctx) {
        REGION = Environment.Region.lookup(Environment.get(ctx, "region"));
        BUILD_ENV = Environment.BuildEnv.lookup(Environment.get(ctx, "xrenv"));
        DOMAIN = Environment.get(ctx, "domain");
        CLIENT_ID = Environment.get(ctx, "client_id");
        AUD_DOMAIN = Environment.get(ctx, "aud_domain");
    }

    /**
     * Inject env information with different regions.
     */
    protected static void init(Context context, Environment.Region region, Environment.BuildEnv buildEnv) {
        load(context);
        // Configured values (the requested region's meta-data) replace the stored ones for the
        // regions that have a helper; for any other region the loaded values are kept and re-saved
        // under the new region.
        if (region == Environment.Region.AUTHING_GLOBAL || region == Environment.Region.CHINA || region == Environment.Region.CHT) {
            AuthEnv.DOMAIN = Environment.getConfig(context, region, buildEnv, Environment.Config.DOMAIN, AuthEnv.DOMAIN);
            AuthEnv.CLIENT_ID = Environment.getConfig(context, region, buildEnv, Environment.Config.CLIENT_ID, AuthEnv.CLIENT_ID);
            AuthEnv.AUD_DOMAIN = Environment.getConfig(context, region, buildEnv, Environment.Config.AUD_DOMAIN, AuthEnv.AUD_DOMAIN);
        }
        // Runs on both branches, so the requested region and build env are always persisted, even
        // when the domain values came unchanged from storage.
        save(context, region, buildEnv, DOMAIN, CLIENT_ID, AUD_DOMAIN);
    }

    protected static void save(Context ctx, Environment.Region region, Environment.BuildEnv buildEnv,
                               String domain, String clientId, String audDomain) {
        AuthEnv.DOMAIN = domain;
        AuthEnv.CLIENT_ID = clientId;
        AuthEnv.AUD_DOMAIN = audDomain;
        REGION = region;
        BUILD_ENV = buildEnv;
        Environment.set(ctx, "region", region.content);
        Environment.set(ctx, "xrenv", buildEnv.content);
        Environment.set(ctx, "domain", DOMAIN);
        Environment.set(ctx, "client_id", CLIENT_ID);
        Environment.set(ctx, "aud_domain", AUD_DOMAIN);
    }

    protected static void clear(Context context) {
        Environment.remove(context, "region");
        Environment.remove(context, "xrenv");
        Environment.remove(context, "domain");
        Environment.remove(context, "client_id");
        Environment.remove(context, "aud_domain");
    }
}
