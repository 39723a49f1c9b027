/*
 * Stand-in for CHT's OAuth service (the CHT domain in the cht region's settings), as the app's
 * CHTLoginActivity opens it through AppAuth: /CHTAccount/Auth is the authorize page. It holds CHT
 * members; a member signs in with name and password and allows the basic_profile scope, and the
 * page redirects to the registered redirect_uri with a one-time code and the state, or with
 * error=2008 (the member does not authorize the basic profile). The account server redeems the
 * codes (redeem), as it would at CHT's token endpoint with its client id.
 */
package stubs.account;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import stubs.StandIn;

public class CHT extends StandIn {
  public static final int PORT = 8444;
  /** The app's redirect (the cht_redirect_uri setting), on the account domain. */
  public static final String REDIRECT_URI = "https://localhost:" + AccountServer.PORT + "/chtauth/redirect/login";
  private static final String FORM = "<form method=\"post\"><input name=\"username\">"
      + "<input name=\"password\" type=\"password\"><button name=\"action\" value=\"allow\">Share basic profile</button>"
      + "<button name=\"action\" value=\"deny\">Deny</button></form>";
  private static final SecureRandom RANDOM = new SecureRandom();

  /** A CHT member and the basic profile it shares. */
  public static final class Member {
    public final String id = UUID.randomUUID().toString();
    public String name;
    public String password;
    public String email;
  }

  private record Grant(Member member, String clientId, long expiresAt) {}

  /** Client ids registered with CHT (the cht_client_id setting). */
  public final Set<String> clients = ConcurrentHashMap.newKeySet();
  private final Map<String, Member> members = new ConcurrentHashMap<>();
  private final Map<String, Grant> codes = new ConcurrentHashMap<>();

  public CHT() throws IOException {
    super(PORT);
    clients.add("xrexpo-cht-oauth");
    route("/CHTAccount/Auth", this::authorize);
  }

  public Member add(String name, String password, String email) {
    Member member = new Member();
    member.name = name;
    member.password = password;
    member.email = email;
    members.put(name, member);
    return member;
  }

  /** The member a code was issued to for the client, once; null for an unknown, used or expired code. */
  public Member redeem(String code, String clientId) {
    Grant grant = code == null ? null : codes.remove(code);
    return grant == null || grant.expiresAt() < System.currentTimeMillis() || !grant.clientId().equals(clientId) ? null : grant.member();
  }

  private void authorize(HttpExchange exchange) throws IOException {
    Map<String, String> query = query(exchange);
    if (!clients.contains(query.get("client_id")) || !"code".equals(query.get("response_type"))
        || !REDIRECT_URI.equals(query.get("redirect_uri")) || !String.valueOf(query.get("scope")).contains("basic_profile")) {
      page(exchange, 400, "invalid_request: unknown client_id or redirect_uri, not response_type code, or no basic_profile scope");
      return;
    }
    if (!"POST".equals(exchange.getRequestMethod())) {
      page(exchange, 200, FORM);
      return;
    }
    Map<String, String> form = form(exchange);
    String location;
    if (!"allow".equals(form.get("action"))) {
      location = REDIRECT_URI + "?error=2008";
    } else {
      Member member = members.get(String.valueOf(form.get("username")));
      if (member == null || !member.password.equals(form.get("password"))) {
        page(exchange, 401, "<p>Wrong name or password.</p>" + FORM);
        return;
      }
      String code = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
      codes.put(code, new Grant(member, query.get("client_id"), System.currentTimeMillis() + 60_000));
      location = REDIRECT_URI + "?code=" + code;
    }
    if (query.get("state") != null) {
      location += "&state=" + URLEncoder.encode(query.get("state"), StandardCharsets.UTF_8);
    }
    redirect(exchange, location);
  }
}
