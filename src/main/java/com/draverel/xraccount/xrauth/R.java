package com.draverel.xraccount.xrauth;

/**
 * R.java Define string res keys.
 */
public final class R {
  private R() {
  }

  /**
   * Define string res keys.
   */
  public static final class string {
    private string() {
    }

    /**
     * R.string.app_name string key.
     */
    public static final int app_name = 2131623969;

    /**
     * R.string.com_auth0_client_id string key.
     */
    public static final int com_auth0_client_id = 2131623971;

    /**
     * R.string.com_auth0_domain string key.
     */
    public static final int com_auth0_domain = 2131623972;

    /**
     * R.string.com_auth0_headset_id string key.
     */
    public static final int com_auth0_headset_id = 2131623973;

    /**
     * R.string.com_authing_client_id string key.
     */
    public static final int com_authing_client_id = 2131623975;

    /**
     * R.string.com_authing_domain string key.
     */
    public static final int com_authing_domain = 2131623976;

    /**
     * R.string.com_authing_headset_id string key.
     */
    public static final int com_authing_headset_id = 2131623977;

    /**
     * R.string.com_draverel_aud_domain string key.
     */
    public static final int com_draverel_aud_domain = 2131623978;

    /**
     * R.string.com_draverel_aud_domain_cn string key.
     */
    public static final int com_draverel_aud_domain_cn = 2131623979;

    /**
     * R.string.prod_com_auth0_client_id string key.
     */
    public static final int prod_com_auth0_client_id = 2131624021;

    /**
     * R.string.prod_com_auth0_domain string key.
     */
    public static final int prod_com_auth0_domain = 2131624022;

    /**
     * R.string.prod_com_auth0_headset_id string key.
     */
    public static final int prod_com_auth0_headset_id = 2131624023;

    /**
     * R.string.prod_com_authing_client_id string key.
     */
    public static final int prod_com_authing_client_id = 2131624024;

    /**
     * R.string.prod_com_authing_domain string key.
     */
    public static final int prod_com_authing_domain = 2131624025;

    /**
     * R.string.prod_com_authing_headset_id string key.
     */
    public static final int prod_com_authing_headset_id = 2131624026;

    /**
     * R.string.prod_com_draverel_aud_domain string key.
     */
    public static final int prod_com_draverel_aud_domain = 2131624027;

    /**
     * R.string.prod_com_draverel_aud_domain_cn string key.
     */
    public static final int prod_com_draverel_aud_domain_cn = 2131624028;

  }
}
