/*
 * Stand-in support, not product code: starts the sign-in stand-ins of the account service
 * together (Authing on 8442, the account server on 8443, both on localhost as the manifest's
 * settings name them) over one shared set of users and tokens, and stops them on close().
 */
package stubs.account;

import java.io.IOException;

public final class AccountStandIns implements AutoCloseable {
  public final Users users = new Users();
  public final Tokens tokens = new Tokens("https://localhost:" + Authing.PORT + "/oidc");
  public final Authing authing;
  public final AccountServer accountServer;

  private AccountStandIns() throws IOException {
    authing = new Authing(users, tokens);
    try {
      accountServer = new AccountServer(users, tokens, authing);
    } catch (IOException | RuntimeException e) {
      authing.close();
      throw e;
    }
  }

  public static AccountStandIns start() throws IOException {
    AccountStandIns standIns = new AccountStandIns();
    standIns.authing.start();
    standIns.accountServer.start();
    return standIns;
  }

  @Override
  public void close() {
    accountServer.close();
    authing.close();
  }
}
