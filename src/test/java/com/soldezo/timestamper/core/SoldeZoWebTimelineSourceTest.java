/*
 * Tests of SoldeZoWebTimelineSource against the web timeline stand-in of stubs/.
 */
package com.soldezo.timestamper.core;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import org.junit.jupiter.api.Test;
import timelineserver.TimelineServer;

/**
 * Both tests bind an HttpServer to a free loopback port and stop it in a finally block, so a
 * failed assertion still releases the port.
 */
class SoldeZoWebTimelineSourceTest {

  /**
   * The URI carries the port the server actually got, which is how binding to port 0 still works;
   * passing null for the config is fine because the SoldeZoWebTimelineSource constructor ignores
   * it.
   */
  static TimelineSource source(HttpServer server) {
    return TimelineSourceFactory.newInstance(
        URI.create("http://localhost:" + server.getAddress().getPort() + "/team"), null);
  }

  @Test
  void readsAndPersistsThroughTheServer() throws IOException {
    HttpServer server = TimelineServer.start(0);
    try {
      TimelineSource source = source(server);
      // A new source reports false until authenticate runs. Authenticate sends a HEAD request, and
      // TimelineServer answers it with 200, so the flag turns true.
      assertFalse(source.isAuthenticated());
      source.authenticate();
      assertTrue(source.isAuthenticated());

      // A path that was never written returns an empty body, which reads as an empty timeline.
      // After the PUT, the next GET must give back the sample with its notes included.
      assertTrue(TimelineFormatTest.describe(source.read()).isEmpty());
      source.persist(TimelineFormatTest.sample());
      assertEquals(TimelineFormatTest.describe(TimelineFormatTest.sample()),
          TimelineFormatTest.describe(source.read()));
    } finally { server.stop(0); }
  }

  @Test
  void refusedAccessFailsAuthenticationAndRead() throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // Every request gets 401 with no body, so authenticate throws and leaves the flag false.
      // Read does not authenticate first, so checkStatus turns the 401 into an IOException whose
      // message names the status.
      exchange.sendResponseHeaders(401, -1);
      exchange.close();
    });
    server.start();
    try {
      TimelineSource source = source(server);
      assertThrows(AuthenticationException.class, source::authenticate);
      assertFalse(source.isAuthenticated());
      IOException e = assertThrows(IOException.class, source::read);
      assertTrue(e.getMessage().contains("401"), e.getMessage());
    } finally { server.stop(0); }
  }
}
