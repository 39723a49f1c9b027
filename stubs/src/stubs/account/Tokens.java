/*
 * Stand-in support, not product code: the tokens Authing's stand-in issues and both stand-ins
 * check. Every token is a JWT signed with HS256 under a key made at start, carrying iss, sub, aud,
 * iat and exp, a typ (id, access, refresh, authing), and a role claim for guest and CHT users.
 * Refresh tokens are also recorded, so a refused or unknown one is told apart from a forged one.
 */
package stubs.account;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class Tokens {
  private static final Gson GSON = new Gson();
  private static final Base64.Encoder B64 = Base64.getUrlEncoder().withoutPadding();

  public final String issuer;
  /** Lifetimes in seconds; the id token's is well over a day (the app counts under a day as expired). */
  public volatile long idTokenSeconds = 30L * 24 * 3600;
  public volatile long accessTokenSeconds = 3600;
  public volatile long refreshTokenSeconds = 60L * 24 * 3600;

  private final byte[] key = new byte[32];
  private final Set<String> refreshTokens = ConcurrentHashMap.newKeySet();
  private final Set<String> usedAuthingTokens = ConcurrentHashMap.newKeySet();

  public Tokens(String issuer) {
    this.issuer = issuer;
    new SecureRandom().nextBytes(key);
  }

  /** The token reply of an OIDC token endpoint for the user and client; nonce may be null. */
  public Map<String, Object> credentials(Users.User user, String clientId, String scope, String nonce) {
    Map<String, Object> idClaims = new LinkedHashMap<>();
    idClaims.put("email", user.email);
    idClaims.put("nickname", user.nickname);
    if (nonce != null) {
      idClaims.put("nonce", nonce);
    }
    Map<String, Object> refreshClaims = new LinkedHashMap<>();
    refreshClaims.put("scope", scope);
    String refresh = sign(user, clientId, "refresh", refreshTokenSeconds, refreshClaims);
    refreshTokens.add(refresh);
    return reply(user, clientId, scope, sign(user, clientId, "id", idTokenSeconds, idClaims), refresh);
  }

  /** A new token reply for a recorded, unexpired refresh token, or null. */
  public Map<String, Object> refresh(String refreshToken, Users users, String clientId) {
    JsonObject claims = verify(refreshToken, "refresh");
    if (claims == null || !refreshTokens.contains(refreshToken) || !claims.get("aud").getAsString().equals(clientId)) {
      return null;
    }
    Users.User user = users.byId(claims.get("sub").getAsString());
    if (user == null) {
      return null;
    }
    Map<String, Object> idClaims = new LinkedHashMap<>();
    idClaims.put("email", user.email);
    idClaims.put("nickname", user.nickname);
    String scope = claims.has("scope") ? claims.get("scope").getAsString() : null;
    return reply(user, clientId, scope, sign(user, clientId, "id", idTokenSeconds, idClaims), refreshToken);
  }

  /** A one-time token for the user that Authing's authing-token grant exchanges (device code). */
  public String authingToken(Users.User user, String clientId) {
    return sign(user, clientId, "authing", 600, null);
  }

  /** The user an authing token names, once; null for a used, expired or foreign token. */
  public Users.User redeemAuthingToken(String token, Users users) {
    JsonObject claims = verify(token, "authing");
    if (claims == null || !usedAuthingTokens.add(token)) {
      return null;
    }
    return users.byId(claims.get("sub").getAsString());
  }

  /** The user of a valid access token given as "Bearer ..." (or bare), else null. */
  public Users.User bearer(String authorization, Users users) {
    if (authorization == null) {
      return null;
    }
    JsonObject claims = verify(authorization.replaceFirst("^Bearer\\s+", ""), "access");
    return claims == null ? null : users.byId(claims.get("sub").getAsString());
  }

  /** The claims of a token of the given typ signed here and not expired, else null. */
  public JsonObject verify(String token, String typ) {
    String[] parts = token == null ? new String[0] : token.split("\\.");
    if (parts.length != 3) {
      return null;
    }
    byte[] expected = B64.encode(mac(parts[0] + "." + parts[1]));
    if (!MessageDigest.isEqual(expected, parts[2].getBytes(StandardCharsets.US_ASCII))) {
      return null;
    }
    JsonObject claims;
    try {
      claims = GSON.fromJson(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8), JsonObject.class);
    } catch (RuntimeException e) {
      return null;
    }
    boolean live = claims.get("exp").getAsLong() > System.currentTimeMillis() / 1000;
    return live && typ.equals(claims.get("typ").getAsString()) ? claims : null;
  }

  private Map<String, Object> reply(Users.User user, String clientId, String scope, String idToken, String refresh) {
    Map<String, Object> claims = new LinkedHashMap<>();
    claims.put("scope", scope);
    Map<String, Object> reply = new LinkedHashMap<>();
    reply.put("id_token", idToken);
    reply.put("access_token", sign(user, clientId, "access", accessTokenSeconds, claims));
    reply.put("refresh_token", refresh);
    reply.put("token_type", "Bearer");
    reply.put("expires_in", accessTokenSeconds);
    reply.put("scope", scope);
    return reply;
  }

  private String sign(Users.User user, String clientId, String typ, long seconds, Map<String, Object> extra) {
    long now = System.currentTimeMillis() / 1000;
    Map<String, Object> claims = new LinkedHashMap<>();
    claims.put("iss", issuer);
    claims.put("sub", user.id);
    claims.put("aud", clientId);
    claims.put("iat", now);
    claims.put("exp", now + seconds);
    claims.put("jti", Long.toHexString(new SecureRandom().nextLong()));
    claims.put("typ", typ);
    if (!"normal".equals(user.role)) {
      claims.put("role", user.role);
    }
    if (extra != null) {
      claims.putAll(extra);
    }
    String head = B64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
    String body = B64.encodeToString(GSON.toJson(claims).getBytes(StandardCharsets.UTF_8));
    return head + "." + body + "." + B64.encodeToString(mac(head + "." + body));
  }

  private byte[] mac(String input) {
    try {
      Mac mac = Mac.getInstance("HmacSHA256");
      mac.init(new SecretKeySpec(key, "HmacSHA256"));
      return mac.doFinal(input.getBytes(StandardCharsets.US_ASCII));
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
