/*
 * Stand-in support, not product code: an HTTPS server on localhost (stubs.Tls) with small helpers
 * for the sign-in stand-ins: routes by path, form and query parameters, JSON bodies and replies.
 * Subclasses add their paths with route(); further paths can be added the same way.
 */
package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class StandIn implements AutoCloseable {
  protected static final Gson GSON = new Gson();

  /** Answers one request. */
  public interface Route {
    void handle(HttpExchange exchange) throws IOException;
  }

  public final int port;
  protected final HttpsServer server;
  private final ExecutorService executor = Executors.newCachedThreadPool();

  protected StandIn(int port) throws IOException {
    this.port = port;
    server = Tls.httpsServer(port);
    server.setExecutor(executor);
  }

  /** "localhost:port", as the settings name the stand-in. */
  public String domain() {
    return "localhost:" + port;
  }

  public void start() {
    server.start();
  }

  @Override
  public void close() {
    server.stop(0);
    executor.shutdownNow();
  }

  /** Serves the path (and what lies under it) with the route; a failing route answers 500. */
  public void route(String path, Route route) {
    server.createContext(path, exchange -> {
      try {
        route.handle(exchange);
      } catch (RuntimeException | IOException e) {
        e.printStackTrace();
        send(exchange, 500, Map.of("error", "server_error", "error_description", String.valueOf(e)));
      } finally {
        exchange.close();
      }
    });
  }

  /** The request body as text. */
  public static String body(HttpExchange exchange) throws IOException {
    return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
  }

  /** Parameters of an x-www-form-urlencoded body. */
  public static Map<String, String> form(HttpExchange exchange) throws IOException {
    return params(body(exchange));
  }

  /** Parameters of the query string. */
  public static Map<String, String> query(HttpExchange exchange) {
    return params(exchange.getRequestURI().getRawQuery());
  }

  public static Map<String, String> params(String encoded) {
    Map<String, String> params = new LinkedHashMap<>();
    if (encoded == null || encoded.isEmpty()) {
      return params;
    }
    for (String pair : encoded.split("&")) {
      int eq = pair.indexOf('=');
      String name = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
    }
    return params;
  }

  /** Answers with an HTML page. */
  public static void page(HttpExchange exchange, int status, String html) throws IOException {
    byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  /** Answers with a redirect to the location. */
  public static void redirect(HttpExchange exchange, String location) throws IOException {
    exchange.getResponseHeaders().set("Location", location);
    send(exchange, 302, "");
  }

  /** Answers with the object as JSON (a String is sent as it is). */
  public static void send(HttpExchange exchange, int status, Object reply) throws IOException {
    byte[] bytes = (reply instanceof String ? (String) reply : GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    if (bytes.length > 0) {
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    }
  }
}
