/*
 * Stand-in, not product code: Sketchfab's OAuth service and the game servers' Sketchfab sign-in,
 * over HTTPS on localhost:8441 (the string resources in src/main/res/values/sketchfab_strings.xml
 * point here). It holds users and issues and checks one-time codes and tokens:
 *   /oauth2/authorize/  Sketchfab's authorize page: GET shows the sign-in form, POST (username,
 *                       password, action=allow|deny) redirects to redirect_uri with a one-time
 *                       code and the state, or with error=access_denied when the user refuses.
 *   /oauth2/token/      Sketchfab's token endpoint: grant_type=refresh_token gives new tokens for
 *                       a refresh token it issued (which is then used up), an error otherwise.
 *   /{prod,qa,dev}/api/v3/sketchfab/oauth/token
 *                       each game server's code-to-token call: exchanges a code the authorize
 *                       page issued for the same client id and code_redirect_uri.
 */
package stubs.sketchfab;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import stubs.StandIn;

public final class SketchfabStandIn extends StandIn {
  public static final int PORT = 8441;
  /** The app registered with Sketchfab (string sketchfab_client_id) and its redirect URIs. */
  public static final String CLIENT_ID = "xrexpo-mobile";
  private static final List<String> GAME_SERVERS = List.of("/prod", "/qa", "/dev");
  private static final String REDIRECT_PATH = "/sketchfab/oauth/callback";
  private static final long CODE_LIFETIME_MS = 60_000;
  private static final long TOKEN_LIFETIME_S = 36_000;
  private static final String FORM = "<form method=\"post\"><input name=\"username\">"
      + "<input name=\"password\" type=\"password\"><button name=\"action\" value=\"allow\">Allow</button>"
      + "<button name=\"action\" value=\"deny\">Deny</button></form>";

  private record Grant(String user, String clientId, String redirectUri, long expiresAt) {}

  private final Map<String, String> passwords = new ConcurrentHashMap<>();
  private final Map<String, Grant> codes = new ConcurrentHashMap<>();
  private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
  private final SecureRandom random = new SecureRandom();

  public SketchfabStandIn() throws IOException {
    super(PORT);
    route("/oauth2/authorize/", this::authorize);
    route("/oauth2/token/", this::token);
    for (String game : GAME_SERVERS) {
      route(game + "/api/v3/sketchfab/oauth/token", this::codeToToken);
    }
    start();
  }

  /** A Sketchfab account that can sign in on the authorize page. */
  public SketchfabStandIn addUser(String name, String password) {
    passwords.put(name, password);
    return this;
  }

  private void authorize(HttpExchange ex) throws IOException {
    Map<String, String> query = query(ex);
    String redirectUri = query.get("redirect_uri");
    if (!"code".equals(query.get("response_type")) || !CLIENT_ID.equals(query.get("client_id"))
        || !GAME_SERVERS.stream().anyMatch(g -> ("https://localhost:" + PORT + g + REDIRECT_PATH).equals(redirectUri))) {
      page(ex, 400, "invalid_request: unknown client_id, response_type or redirect_uri");
      return;
    }
    if (!"POST".equals(ex.getRequestMethod())) {
      page(ex, 200, FORM);
      return;
    }
    Map<String, String> form = form(ex);
    String location;
    if (!"allow".equals(form.get("action"))) {
      location = redirectUri + "?error=access_denied";
    } else {
      String user = form.get("username");
      if (user == null || !form.getOrDefault("password", "").equals(passwords.get(user))) {
        page(ex, 401, "<p>Wrong user name or password.</p>" + FORM);
        return;
      }
      String code = newSecret();
      codes.put(code, new Grant(user, CLIENT_ID, redirectUri, System.currentTimeMillis() + CODE_LIFETIME_MS));
      location = redirectUri + "?code=" + code;
    }
    if (query.get("state") != null) {
      location += "&state=" + URLEncoder.encode(query.get("state"), StandardCharsets.UTF_8);
    }
    redirect(ex, location);
  }

  private void token(HttpExchange ex) throws IOException {
    Map<String, String> p = query(ex);
    p.putAll(form(ex));
    String error = null;
    int status = 400;
    String user = null;
    if (!"POST".equals(ex.getRequestMethod()) || !"refresh_token".equals(p.get("grant_type"))) {
      error = "unsupported_grant_type";
    } else if (!CLIENT_ID.equals(p.get("client_id"))) {
      error = "invalid_client";
      status = 401;
    } else if (p.get("refresh_token") == null || (user = refreshTokens.remove(p.get("refresh_token"))) == null) {
      error = "invalid_grant";
    }
    if (error != null) {
      JsonObject body = new JsonObject();
      body.addProperty("error", error);
      send(ex, status, body.toString());
      return;
    }
    send(ex, 200, tokens(user).toString());
  }

  private void codeToToken(HttpExchange ex) throws IOException {
    JsonObject req;
    try {
      req = GSON.fromJson(body(ex), JsonObject.class);
    } catch (RuntimeException e) {
      req = null;
    }
    String msg = null;
    Grant grant = req == null || !req.has("code") ? null : codes.remove(req.get("code").getAsString());
    if (!"POST".equals(ex.getRequestMethod()) || grant == null || grant.expiresAt() < System.currentTimeMillis()) {
      msg = "invalid or expired authorization code";
    } else if (!req.has("sketchfab_client_id") || !grant.clientId().equals(req.get("sketchfab_client_id").getAsString())) {
      msg = "sketchfab_client_id does not match the code";
    } else if (!req.has("code_redirect_uri") || !grant.redirectUri().equals(req.get("code_redirect_uri").getAsString())) {
      msg = "code_redirect_uri does not match the code";
    }
    JsonObject body = new JsonObject();
    body.addProperty("code", msg == null ? 0 : 400);
    body.add("data", msg == null ? tokens(grant.user()) : null);
    body.addProperty("err_code", msg == null ? 0 : 40001);
    body.addProperty("msg", msg == null ? "success" : msg);
    send(ex, msg == null ? 200 : 400, body.toString());
  }

  /** New access and refresh tokens for a user; the refresh token is remembered. */
  private JsonObject tokens(String user) {
    String refreshToken = newSecret();
    refreshTokens.put(refreshToken, user);
    JsonObject t = new JsonObject();
    t.addProperty("access_token", newSecret());
    t.addProperty("token_type", "Bearer");
    t.addProperty("scope", "read write");
    t.addProperty("refresh_token", refreshToken);
    t.addProperty("expires_in", TOKEN_LIFETIME_S);
    return t;
  }

  private String newSecret() {
    byte[] b = new byte[24];
    random.nextBytes(b);
    return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
  }
}
