/*
 * Holds the package-private constants that AuthingClient uses for OIDC paths, the scope, the
 * redirect path and the custom grant type for Authing-token sign-in.
 */
package com.draverel.xraccount.service.authing;

public class AuthingEnv {
    static final String REDIRECT_URI_PATH = "/authing/authn";
    static final String REDIRECT_URI= "http://203.0.113.10:8000/authing/authn";
    /**
     * offline_access asks for a refresh token, which renewAuth later exchanges for a new access
     * token.
     */
    static final String SCOPE = "openid offline_access profile";
    static final String TOKEN_PATH = "/oidc/token";
    static final String SIGN_OUT_PATH = "/login/profile/logout";
    static final String AUTH_PATH = "/oidc/auth";
    static final String DEFCON_PATH ="/webapp/defcon/login";
    static final String USER_INFO_PATH = "/api/v2/qrcode/userinfo";
    static final String CHANGE_PASSWORD_PATH = "/reset-password";
    static final String AUTHING_TOKEN = "/oauth/oidc/token";
    static final String AUTHING_TOKEN_GRANT_TYPE = "http://authing.cn/oidc/grant_type/authing_token";
}
