/*
 * Stand-in for Authing's OIDC token endpoints, as the account service calls them
 * (service/authing/IAuthingRestApi): /oidc/token with the password grant (email or phone) and the
 * refresh_token grant, and /oauth/oidc/token with the authing-token grant that device-code
 * sign-in uses. It holds no users of its own: it signs in the users of the shared Users, for the
 * client ids it knows, and issues and checks tokens through Tokens.
 */
package stubs.account;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Authing extends StandIn {
  public static final int PORT = 8442;
  public static final String AUTHING_TOKEN_GRANT = "http://authing.cn/oidc/grant_type/authing_token";

  public final Users users;
  public final Tokens tokens;
  /** Client ids of the applications registered here (the manifest's client_id settings). */
  public final Set<String> clients = ConcurrentHashMap.newKeySet();

  public Authing(Users users, Tokens tokens) throws IOException {
    super(PORT);
    this.users = users;
    this.tokens = tokens;
    clients.addAll(Set.of("xrexpo-global", "xrexpo-china", "xrexpo-cht"));
    route("/oidc/token", this::token);
    route("/oauth/oidc/token", this::authingToken);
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

  protected static void refuse(HttpExchange exchange, int status, String error, String description) throws IOException {
    send(exchange, status, Map.of("error", error, "error_description", String.valueOf(description)));
  }
}
