/*
 * Stand-in for the web timeline service behind SoldeZoWebTimelineSource, which can't be had here.
 * It listens on 127.0.0.1 only and keeps each path's timeline in memory as the text last sent to
 * it: GET returns it (an empty body for a path never written), PUT replaces it, HEAD answers 200
 * and any other method 405. Start it with: java -cp target/classes timelineserver.TimelineServer PORT
 */
package timelineserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TimelineServer {

  /**
   * Starts the stand-in on the given port, or on a free one for port 0.
   */
  public static HttpServer start(int port) throws IOException {

    Map<String, byte[]> timelines = new ConcurrentHashMap<String, byte[]>();
    HttpServer server =
        HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);

    server.createContext("/", exchange -> {
      String path = exchange.getRequestURI().getPath();
      byte[] body = new byte[0];
      int status = 200;

      switch (exchange.getRequestMethod()) {
        case "GET": body = timelines.getOrDefault(path, body); break;
        case "PUT": timelines.put(path, exchange.getRequestBody().readAllBytes()); break;
        case "HEAD": break;
        default: status = 405;
      }

      exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });

    server.start();
    return server;
  }

  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.parseInt(args[0]));
    System.out.println("Web timeline stand-in listening on http://127.0.0.1:"
        + server.getAddress().getPort() + "/");
  }
}
