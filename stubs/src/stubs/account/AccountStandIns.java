/*
 * Stand-in support, not product code: starts the sign-in stand-ins of the account service
 * together (Authing on 8442, the account server on 8443, CHT's OAuth on 8444, all on localhost as
 * the manifest's settings name them) over one shared set of users and tokens, and stops them on
 * close().
 */
package stubs.account;

import java.io.IOException;

public final class AccountStandIns implements AutoCloseable {
  public final Users users = new Users();
  public final Tokens tokens = new Tokens("https://localhost:" + Authing.PORT + "/oidc");
  public final Authing authing;
  public final AccountServer accountServer;
  public final CHT cht;

  private AccountStandIns() throws IOException {
    authing = new Authing(users, tokens);
    try {
      cht = new CHT();
    } catch (IOException | RuntimeException e) {
      authing.close();
      throw e;
    }
    try {
      accountServer = new AccountServer(users, tokens, authing, cht);
    } catch (IOException | RuntimeException e) {
      cht.close();
      authing.close();
      throw e;
    }
  }

  public static AccountStandIns start() throws IOException {
    AccountStandIns standIns = new AccountStandIns();
    standIns.authing.start();
    standIns.accountServer.start();
    standIns.cht.start();
    return standIns;
  }

  @Override
  public void close() {
    cht.close();
    accountServer.close();
    authing.close();
  }
}
