/*
 * Stand-in for the account server, as the account service calls it
 * (service/network/IXrAuthRestApi): the profile (GET, and PATCH with the 2104/2107 username
 * errors), the verification email, China's ID validation, guest creation, and device codes with
 * their status. POST /authing/device/code/confirm stands for the user's phone confirming a user
 * code (bearer token of the confirming user, form field user_code). POST /chtauth/login takes a
 * CHT code and CHT client id (JSON code, cht_client_id), redeems the code with the CHT stand-in,
 * creates the member's account (role cht) on first sign-in and returns it as CHTUser reads it
 * (userId, email, password). Users and tokens are shared with the Authing stand-in; errors use
 * the AccountServerResponse shape.
 */
package stubs.account;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import stubs.StandIn;

public class AccountServer extends StandIn {
  public static final int PORT = 8443;
  private static final String LETTERS = "BCDFGHJKLMNPQRSTVWXZ";
  private static final SecureRandom RANDOM = new SecureRandom();

  public final Users users;
  public final Tokens tokens;
  public final Authing authing;
  public final CHT cht;
  /** Lifetime and polling interval, in seconds, of the device codes it hands out. */
  public volatile int deviceCodeSeconds = 300;
  public volatile int pollSeconds = 5;

  /** A device code: status 0 unauthorized, 2 confirmed (token set); -1 is reported once expired. */
  private static final class Pending {
    String deviceCode;
    String userCode;
    String clientId;
    long expiresAt;
    int status;
    String token;
  }

  private final Map<String, Pending> pending = new ConcurrentHashMap<>();
  /** The accounts made for CHT members, by member id. */
  private final Map<String, Users.User> chtAccounts = new ConcurrentHashMap<>();

  public AccountServer(Users users, Tokens tokens, Authing authing, CHT cht) throws IOException {
    super(PORT);
    this.users = users;
    this.tokens = tokens;
    this.authing = authing;
    this.cht = cht;
    route("/api/v1/users/profile", this::profile);
    route("/api/v1/email/verification", this::verification);
    route("/api/v1/users/id/validate", this::idValidation);
    route("/authing/guest", this::guest);
    route("/authing/device/code", this::deviceCode);
    route("/authing/device/code/status", this::deviceCodeStatus);
    route("/authing/device/code/confirm", this::confirm);
    route("/chtauth/login", this::chtLogin);
  }

  /** The profile as the app reads it (service/model/Profile). */
  public static Map<String, Object> profileOf(Users.User user) {
    Map<String, Object> profile = new LinkedHashMap<>();
    profile.put("user_id", user.id);
    profile.put("email", user.email);
    profile.put("nickname", user.nickname);
    profile.put("username", user.username);
    profile.put("phone_number", user.phone);
    profile.put("email_verified", user.emailVerified);
    profile.put("user_metadata", user.metadata);
    return profile;
  }

  private void profile(HttpExchange exchange) throws IOException {
    Users.User user = signedIn(exchange);
    if (user == null) {
      return;
    }
    if ("GET".equals(exchange.getRequestMethod())) {
      send(exchange, 200, profileOf(user));
      return;
    }
    JsonObject patch = GSON.fromJson(body(exchange), JsonObject.class);
    for (String key : patch.keySet()) {
      if (!key.matches("nickname|email|username|user_metadata")) {
        error(exchange, 400, "2001", "Unknown profile field: " + key);
        return;
      }
    }
    if (patch.has("username")) {
      String username = patch.get("username").getAsString();
      if (!username.matches("[A-Za-z][A-Za-z0-9_]{2,15}")) {
        error(exchange, 400, "2107", "Username format is not correct");
        return;
      }
      Users.User owner = users.byUsername(username);
      if (owner != null && owner != user) {
        error(exchange, 400, "2104", "Username is duplicated");
        return;
      }
      user.username = username;
    }
    if (patch.has("nickname")) {
      user.nickname = patch.get("nickname").getAsString();
    }
    if (patch.has("email") && !patch.get("email").getAsString().equalsIgnoreCase(user.email)) {
      user.email = patch.get("email").getAsString();
      user.emailVerified = false;
    }
    if (patch.has("user_metadata")) {
      for (Map.Entry<String, JsonElement> entry : patch.getAsJsonObject("user_metadata").entrySet()) {
        user.metadata.put(entry.getKey(), GSON.fromJson(entry.getValue(), Object.class));
      }
    }
    send(exchange, 200, Map.of("status", "success", "message", profileOf(user)));
  }

  private void verification(HttpExchange exchange) throws IOException {
    Users.User user = signedIn(exchange);
    if (user == null) {
      return;
    }
    JsonObject request = GSON.fromJson(body(exchange), JsonObject.class);
    if (request == null || !request.has("user_id") || !user.id.equals(request.get("user_id").getAsString())) {
      error(exchange, 403, "1003", "user_id does not match the token");
      return;
    }
    user.mails.add("Verify " + user.email + " with code " + (100000 + RANDOM.nextInt(900000)));
    send(exchange, 200, Map.of("status", "success", "message", "Verification email sent to " + user.email));
  }

  /** GET: the user's state; POST {name, id_card_no}: checks a resident ID number (GB 11643). */
  private void idValidation(HttpExchange exchange) throws IOException {
    Users.User user = signedIn(exchange);
    if (user == null) {
      return;
    }
    if ("POST".equals(exchange.getRequestMethod())) {
      JsonObject request = GSON.fromJson(body(exchange), JsonObject.class);
      String name = request.has("name") ? request.get("name").getAsString() : "";
      String number = request.has("id_card_no") ? request.get("id_card_no").getAsString() : "";
      LocalDate birth = name.isBlank() ? null : birthDate(number);
      if (birth != null) {
        user.idValidated = true;
        user.age = Period.between(birth, LocalDate.now()).getYears();
      }
    }
    send(exchange, 200, Map.of("id_validated", user.idValidated, "age", user.age));
  }

  /** The birth date in a valid 18-character resident ID number, else null. */
  static LocalDate birthDate(String number) {
    if (!number.matches("\\d{17}[\\dXx]")) {
      return null;
    }
    int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    int sum = 0;
    for (int i = 0; i < 17; i++) {
      sum += (number.charAt(i) - '0') * weights[i];
    }
    if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(number.charAt(17))) {
      return null;
    }
    try {
      LocalDate birth = LocalDate.parse(number.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
      return birth.isAfter(LocalDate.now()) ? null : birth;
    } catch (RuntimeException e) {
      return null;
    }
  }

  private void guest(HttpExchange exchange) throws IOException {
    JsonObject request = GSON.fromJson(body(exchange), JsonObject.class);
    String nickname = request != null && request.has("nickname") ? request.get("nickname").getAsString() : "";
    String tag = Long.toHexString(RANDOM.nextLong()).substring(0, 8);
    Users.User guest = users.add("guest-" + tag + "@guest.localhost", null, "guest_" + tag,
        Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong()), nickname.isEmpty() ? "Guest " + tag : nickname);
    guest.role = "guest";
    Map<String, Object> message = new LinkedHashMap<>();
    message.put("username", guest.username);
    message.put("nickname", guest.nickname);
    message.put("email", guest.email);
    message.put("password", guest.password);
    message.put("user_id", guest.id);
    send(exchange, 200, Map.of("status", "success", "message", message));
  }

  private void deviceCode(HttpExchange exchange) throws IOException {
    Map<String, String> form = form(exchange);
    if (!authing.clients.contains(form.get("client_id"))) {
      error(exchange, 400, "1001", "Unknown client");
      return;
    }
    Pending code = new Pending();
    code.deviceCode = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
    StringBuilder userCode = new StringBuilder();
    for (int i = 0; i < 8; i++) {
      userCode.append(i == 4 ? "-" : "").append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
    }
    code.userCode = userCode.toString();
    code.clientId = form.get("client_id");
    code.expiresAt = System.currentTimeMillis() + deviceCodeSeconds * 1000L;
    pending.put(code.userCode, code);
    Map<String, Object> reply = new LinkedHashMap<>();
    reply.put("device_code", code.deviceCode);
    reply.put("user_code", code.userCode);
    reply.put("expires_in", deviceCodeSeconds);
    reply.put("interval", pollSeconds);
    send(exchange, 200, reply);
  }

  private void deviceCodeStatus(HttpExchange exchange) throws IOException {
    Map<String, String> query = query(exchange);
    Pending code = pending.get(String.valueOf(query.get("user_code")));
    if (code == null || !code.clientId.equals(query.get("client_id"))) {
      error(exchange, 404, "1004", "Unknown user code");
      return;
    }
    Map<String, Object> reply = new LinkedHashMap<>();
    reply.put("status", code.status != 2 && System.currentTimeMillis() > code.expiresAt ? -1 : code.status);
    reply.put("token", code.token);
    send(exchange, 200, reply);
  }

  private void confirm(HttpExchange exchange) throws IOException {
    Users.User user = signedIn(exchange);
    if (user == null) {
      return;
    }
    Pending code = pending.get(String.valueOf(form(exchange).get("user_code")));
    if (code == null || System.currentTimeMillis() > code.expiresAt) {
      error(exchange, 404, "1004", "Unknown or expired user code");
      return;
    }
    code.token = tokens.authingToken(user, code.clientId);
    code.status = 2;
    send(exchange, 200, Map.of("status", "success", "message", "Device signed in as " + user.email));
  }

  private void chtLogin(HttpExchange exchange) throws IOException {
    JsonObject request = GSON.fromJson(body(exchange), JsonObject.class);
    String code = request != null && request.has("code") ? request.get("code").getAsString() : null;
    String clientId = request != null && request.has("cht_client_id") ? request.get("cht_client_id").getAsString() : null;
    CHT.Member member = cht.redeem(code, clientId);
    if (member == null) {
      error(exchange, 400, "3001", "CHT code is invalid, used or expired, or not for this client");
      return;
    }
    Users.User user = chtAccounts.computeIfAbsent(member.id, id -> {
      String tag = id.substring(0, 8);
      Users.User account = users.add(member.email, null, "cht_" + tag,
          Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong()), member.name);
      account.role = "cht";
      return account;
    });
    send(exchange, 200, Map.of("userId", user.id, "email", user.email, "password", user.password));
  }

  /** The user of the bearer token, or null after answering 401. */
  private Users.User signedIn(HttpExchange exchange) throws IOException {
    Users.User user = tokens.bearer(exchange.getRequestHeaders().getFirst("Authorization"), users);
    if (user == null) {
      error(exchange, 401, "1002", "Access token is invalid");
    }
    return user;
  }

  protected static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
    Map<String, Object> error = new LinkedHashMap<>();
    error.put("code", code);
    error.put("codes", "E" + code);
    error.put("message", message);
    send(exchange, status, Map.of("status", "fail", "error", error));
  }
}
