package com.draverel.sketchfabauth;

public final class R {
  private R() {}

  public static final class color {
    public static final int ColorPrimary = 0x7f050000;
    public static final int ColorPrimaryDark = 0x7f050001;
    public static final int ColorSecondary = 0x7f050002;
    public static final int ColorToneDark = 0x7f050003;
    public static final int ColorToneLight = 0x7f050004;
    public static final int white = 0x7f05006b;

    private color() {}
  }

  public static final class string {
    public static final int action_app_auth_result = 0x7f0e0020;
    public static final int dev_game_domain = 0x7f0e0041;
    public static final int prod_game_domain = 0x7f0e005d;
    public static final int qa_game_domain = 0x7f0e005f;
    public static final int redirect_uri = 0x7f0e0060;
    public static final int sketchfab_client_id = 0x7f0e0062;
    public static final int sketchfab_domain = 0x7f0e0063;

    private string() {}
  }
}
