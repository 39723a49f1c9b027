/*
 * Stand-in support, not product code: the TLS side of the stand-ins in stubs/. They speak HTTPS
 * on this machine with the certificate for localhost kept in stubs/tls, which the JVM that runs
 * the tests and examples trusts (surefire's javax.net.ssl.trustStore).
 */
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Tls {
  public static final File DIR = new File(System.getProperty("stubs.dir", "stubs"), "tls");
  public static final File CERT = new File(DIR, "localhost.crt");
  public static final File KEY = new File(DIR, "localhost.key");
  private static final char[] PASSWORD = "changeit".toCharArray();

  private Tls() {}

  /** An SSLContext that presents the localhost certificate. */
  public static SSLContext serverContext() {
    try (InputStream in = new FileInputStream(new File(DIR, "localhost.p12"))) {
      KeyStore keys = KeyStore.getInstance("PKCS12");
      keys.load(in, PASSWORD);
      KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      kmf.init(keys, PASSWORD);
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(kmf.getKeyManagers(), null, null);
      return context;
    } catch (Exception e) {
      throw new IllegalStateException("stubs/tls/localhost.p12 cannot be read", e);
    }
  }

  /** An HTTPS server on localhost at the given port (not yet started). */
  public static HttpsServer httpsServer(int port) throws IOException {
    HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(serverContext()));
    return server;
  }
}
