/*
 * Stand-in for Authing, as the account service calls it: the OIDC token endpoints
 * (service/authing/IAuthingRestApi): /oidc/token with the password grant (email or phone), the
 * refresh_token grant and the authorization_code grant (PKCE S256, AppAuth's exchange), and
 * /oauth/oidc/token with the authing-token grant that device-code sign-in uses; the pages a
 * browser opens: /oidc/auth (the authorize page: the user's name, email or phone and password,
 * then a redirect with a one-time code and the state, or error=access_denied when the user
 * refuses), /login/profile/logout (ends the sign-in and redirects to redirect_uri; the page keeps
 * no browser session, each authorize asks for the password) and /reset-password (a code mailed to
 * the user, then the new password, then a redirect to redirect_uri); and what cn.authing's
 * AuthenticationClient calls for sign-up: /graphql/v2 (registerByEmail, registerByUsername,
 * registerByPhoneCode, refusing an existing user, email or phone and a wrong SMS code with
 * Authing's codes 2026, 2200, 2035, 2001) and /api/v2/sms/send (the code lands in smsCodes, the
 * phone's inbox). The client encrypts sign-up passwords with RSA: with this stand-in's public key
 * (publicKey()) in place of Authing's, it reads them. It holds no users of its own: it signs in
 * the users of the shared Users, for the client ids it knows, and issues and checks tokens
 * through Tokens.
 */
package stubs.account;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import stubs.StandIn;

public class Authing extends StandIn {
  public static final int PORT = 8442;
  public static final String AUTHING_TOKEN_GRANT = "http://authing.cn/oidc/grant_type/authing_token";
  /** Where the pages may send the browser back to: the app's callbacks on the account domain. */
  public static final String CALLBACKS = "https://localhost:" + AccountServer.PORT + "/authing/authn/";
  private static final String FORM = "<form method=\"post\"><input name=\"username\">"
      + "<input name=\"password\" type=\"password\"><button name=\"action\" value=\"allow\">Allow</button>"
      + "<button name=\"action\" value=\"deny\">Deny</button></form>";
  private static final String RESET_FORM = "<form method=\"post\"><input name=\"email\"><input name=\"code\">"
      + "<input name=\"password\" type=\"password\"><button>Reset</button></form>";
  private static final Pattern MUTATION = Pattern.compile("mutation\\s+(\\w+)");
  private static final SecureRandom RANDOM = new SecureRandom();

  /** An authorization code's grant: PKCE challenge, nonce and scope of its request. */
  private record Grant(Users.User user, String clientId, String redirectUri, String challenge, String nonce,
      String scope, long expiresAt) {}

  public final Users users;
  public final Tokens tokens;
  /** Client ids of the applications registered here (the manifest's client_id settings). */
  public final Set<String> clients = ConcurrentHashMap.newKeySet();
  /** SMS codes sent, by phone number: the phones' inboxes. */
  public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
  private final Map<String, Grant> codes = new ConcurrentHashMap<>();
  private final Map<String, String> resetCodes = new ConcurrentHashMap<>();
  private final KeyPair passwordKey;

  public Authing(Users users, Tokens tokens) throws IOException {
    super(PORT);
    this.users = users;
    this.tokens = tokens;
    clients.addAll(Set.of("xrexpo-global", "xrexpo-china", "xrexpo-cht"));
    route("/oidc/token", this::token);
    route("/oauth/oidc/token", this::authingToken);
    route("/oidc/auth", this::authorize);
    route("/login/profile/logout", this::logout);
    route("/reset-password", this::resetPassword);
    route("/graphql/v2", this::graphql);
    route("/api/v2/sms/send", this::sendSms);
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(1024);
      passwordKey = generator.generateKeyPair();
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The public key (X.509, Base64) that sign-up clients encrypt passwords with. */
  public String publicKey() {
    return Base64.getEncoder().encodeToString(passwordKey.getPublic().getEncoded());
  }

  private void token(HttpExchange exchange) throws IOException {
    Map<String, String> form = form(exchange);
    String clientId = form.get("client_id");
    if (!"POST".equals(exchange.getRequestMethod()) || !clients.contains(clientId)) {
      refuse(exchange, 400, "invalid_client", "unknown client");
      return;
    }
    switch (String.valueOf(form.get("grant_type"))) {
      case "password": {
        Users.User user = form.containsKey("phone") ? users.byPhone(form.get("phone")) : users.byEmail(form.get("email"));
        if (user == null || !user.password.equals(form.get("password"))) {
          refuse(exchange, 400, "invalid_grant", "wrong account or password");
          return;
        }
        send(exchange, 200, tokens.credentials(user, clientId, form.get("scope"), null));
        return;
      }
      case "authorization_code": {
        Grant grant = codes.remove(String.valueOf(form.get("code")));
        if (grant == null || grant.expiresAt() < System.currentTimeMillis() || !grant.clientId().equals(clientId)
            || !grant.redirectUri().equals(form.get("redirect_uri")) || !grant.challenge().equals(s256(form.get("code_verifier")))) {
          refuse(exchange, 400, "invalid_grant", "code is invalid, used or expired, or does not match client, redirect_uri or code_verifier");
          return;
        }
        send(exchange, 200, tokens.credentials(grant.user(), clientId, grant.scope(), grant.nonce()));
        return;
      }
      case "refresh_token": {
        Map<String, Object> reply = tokens.refresh(form.get("refresh_token"), users, clientId);
        if (reply == null) {
          refuse(exchange, 400, "invalid_grant", "refresh token is invalid or expired");
          return;
        }
        send(exchange, 200, reply);
        return;
      }
      default:
        refuse(exchange, 400, "unsupported_grant_type", form.get("grant_type"));
    }
  }

  private void authingToken(HttpExchange exchange) throws IOException {
    Map<String, String> form = form(exchange);
    String clientId = form.get("client_id");
    if (!clients.contains(clientId) || !AUTHING_TOKEN_GRANT.equals(form.get("grant_type"))) {
      refuse(exchange, 400, "invalid_request", "unknown client or grant");
      return;
    }
    Users.User user = tokens.redeemAuthingToken(form.get("token"), users);
    if (user == null) {
      refuse(exchange, 400, "invalid_grant", "token is invalid, used or expired");
      return;
    }
    send(exchange, 200, tokens.credentials(user, clientId, form.get("scope"), null));
  }

  /** The authorize page: GET shows the form, POST (username, password, action) redirects. */
  private void authorize(HttpExchange exchange) throws IOException {
    Map<String, String> query = query(exchange);
    String redirectUri = String.valueOf(query.get("redirect_uri"));
    if (!clients.contains(query.get("client_id")) || !"code".equals(query.get("response_type"))
        || !redirectUri.startsWith(CALLBACKS) || !"S256".equals(query.get("code_challenge_method"))) {
      page(exchange, 400, "invalid_request: unknown client_id or redirect_uri, not response_type code, or no S256 code_challenge");
      return;
    }
    if (!"POST".equals(exchange.getRequestMethod())) {
      page(exchange, 200, FORM);
      return;
    }
    Map<String, String> form = form(exchange);
    String location;
    if (!"allow".equals(form.get("action"))) {
      location = redirectUri + "?error=access_denied";
    } else {
      Users.User user = account(form.get("username"));
      if (user == null || !user.password.equals(form.get("password"))) {
        page(exchange, 401, "<p>Wrong account or password.</p>" + FORM);
        return;
      }
      String code = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
      codes.put(code, new Grant(user, query.get("client_id"), redirectUri, query.get("code_challenge"), query.get("nonce"),
          query.get("scope"), System.currentTimeMillis() + 60_000));
      location = redirectUri + "?code=" + code;
    }
    if (query.get("state") != null) {
      location += "&state=" + URLEncoder.encode(query.get("state"), StandardCharsets.UTF_8);
    }
    redirect(exchange, location);
  }

  private void logout(HttpExchange exchange) throws IOException {
    String redirectUri = String.valueOf(query(exchange).get("redirect_uri"));
    if (!redirectUri.startsWith(CALLBACKS)) {
      page(exchange, 400, "invalid_request: unknown redirect_uri");
      return;
    }
    redirect(exchange, redirectUri);
  }

  /** GET shows the form; POST with an email mails a code; POST with email, code and password resets it. */
  private void resetPassword(HttpExchange exchange) throws IOException {
    String redirectUri = String.valueOf(query(exchange).get("redirect_uri"));
    if (!redirectUri.startsWith(CALLBACKS)) {
      page(exchange, 400, "invalid_request: unknown redirect_uri");
      return;
    }
    Map<String, String> form = "POST".equals(exchange.getRequestMethod()) ? form(exchange) : Map.of();
    Users.User user = users.byEmail(form.get("email"));
    if (user == null) {
      page(exchange, form.isEmpty() ? 200 : 404, (form.isEmpty() ? "" : "<p>No such account.</p>") + RESET_FORM);
    } else if (form.get("code") == null) {
      String code = String.valueOf(100000 + RANDOM.nextInt(900000));
      resetCodes.put(user.id, code);
      user.mails.add("Reset the password of " + user.email + " with code " + code);
      page(exchange, 200, "<p>A code was sent to " + user.email + ".</p>" + RESET_FORM);
    } else if (!form.get("code").equals(resetCodes.get(user.id)) || form.getOrDefault("password", "").length() < 6) {
      page(exchange, 400, "<p>Wrong code, or a password under 6 characters.</p>" + RESET_FORM);
    } else {
      resetCodes.remove(user.id);
      user.password = form.get("password");
      redirect(exchange, redirectUri);
    }
  }

  /** The sign-up mutations; errors in Authing's GraphQL shape (message: {code, message}). */
  private void graphql(HttpExchange exchange) throws IOException {
    JsonObject request = GSON.fromJson(body(exchange), JsonObject.class);
    Matcher mutation = MUTATION.matcher(request.get("query").getAsString());
    JsonObject input = request.getAsJsonObject("variables").getAsJsonObject("input");
    JsonObject profile = input.has("profile") && input.get("profile").isJsonObject() ? input.getAsJsonObject("profile") : new JsonObject();
    String operation = mutation.find() ? mutation.group(1) : "";
    String email = text(input, "email");
    String phone = text(input, "phone");
    String username = text(input, "username") != null ? text(input, "username") : text(profile, "username");
    if (!operation.matches("registerBy(Email|Username|PhoneCode)")) {
      graphqlError(exchange, 400, "Unsupported operation: " + operation);
    } else if (operation.equals("registerByPhoneCode") && (phone == null || !smsCodes.remove(phone, text(input, "code")))) {
      graphqlError(exchange, 2001, "SMS code is wrong or expired");
    } else if (users.byPhone(phone) != null) {
      graphqlError(exchange, 2035, "Phone number is taken");
    } else if (users.byEmail(email) != null) {
      graphqlError(exchange, 2200, "Email is taken");
    } else if (users.byUsername(username) != null) {
      graphqlError(exchange, 2026, "User exists");
    } else {
      Users.User user = users.add(email, phone, username, decrypt(text(input, "password")), text(profile, "nickname"));
      Map<String, Object> data = new LinkedHashMap<>();
      data.put("id", user.id);
      data.put("username", user.username);
      data.put("email", user.email);
      data.put("phone", user.phone);
      data.put("nickname", user.nickname);
      send(exchange, 200, Map.of("data", Map.of(operation, data)));
    }
  }

  private void sendSms(HttpExchange exchange) throws IOException {
    String phone = text(GSON.fromJson(body(exchange), JsonObject.class), "phone");
    if (phone == null || !phone.matches("\\+?\\d{6,15}")) {
      send(exchange, 200, Map.of("code", 2000, "message", "Phone number is not valid"));
      return;
    }
    smsCodes.put(phone, String.valueOf(1000 + RANDOM.nextInt(9000)));
    send(exchange, 200, Map.of("code", 200, "message", "SMS code sent to " + phone));
  }

  /** The user the authorize page's name field names: email, phone or username. */
  private Users.User account(String name) {
    Users.User user = users.byEmail(name);
    user = user != null ? user : users.byPhone(name);
    return user != null ? user : users.byUsername(name);
  }

  private String decrypt(String encrypted) {
    try {
      Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
      cipher.init(Cipher.DECRYPT_MODE, passwordKey.getPrivate());
      return new String(cipher.doFinal(Base64.getDecoder().decode(encrypted)), StandardCharsets.UTF_8);
    } catch (GeneralSecurityException | RuntimeException e) {
      throw new IllegalArgumentException("password not encrypted with the stand-in's public key", e);
    }
  }

  private static String s256(String verifier) {
    try {
      byte[] hash = MessageDigest.getInstance("SHA-256").digest(String.valueOf(verifier).getBytes(StandardCharsets.US_ASCII));
      return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
    } catch (GeneralSecurityException e) {
      throw new IllegalStateException(e);
    }
  }

  private static String text(JsonObject object, String name) {
    JsonElement value = object == null ? null : object.get(name);
    return value == null || value.isJsonNull() ? null : value.getAsString();
  }

  private static void graphqlError(HttpExchange exchange, int code, String message) throws IOException {
    send(exchange, 200, Map.of("data", Map.of(), "errors", new Object[] {Map.of("message", Map.of("code", code, "message", message))}));
  }

  protected static void refuse(HttpExchange exchange, int status, String error, String description) throws IOException {
    send(exchange, status, Map.of("error", error, "error_description", String.valueOf(description)));
  }
}
