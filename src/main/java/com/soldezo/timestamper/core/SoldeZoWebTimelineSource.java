/*
 * Reads and writes a timeline held at one http URI of the web timeline service, leaving the text
 * format to the static readFromStream and writeToStream helpers of StreamBasedTimelineSource. A
 * read is a GET of the URI and a persist a PUT of the whole timeline; an answer other than 2xx is
 * an IOException naming the status. No setting names credentials, so authenticate sends none: it
 * only asks the server (HEAD) whether the URI may be used.
 */
package com.soldezo.timestamper.core;

import com.jdbernard.util.SmartConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;

public class SoldeZoWebTimelineSource extends TimelineSource {

  private boolean authenticated;

  public SoldeZoWebTimelineSource(URI uri, SmartConfig config) {
    super(uri);
  }

  @Override
  public Timeline read() throws IOException {

    HttpURLConnection connection = open("GET");
    checkStatus(connection);

    InputStream istream = connection.getInputStream();
    Timeline timeline;
    try { timeline = StreamBasedTimelineSource.readFromStream(istream); }
    finally { istream.close(); }

    return timeline;
  }

  @Override
  public void persist(Timeline timeline) throws IOException {

    HttpURLConnection connection = open("PUT");
    connection.setDoOutput(true);

    OutputStream ostream = connection.getOutputStream();
    try { StreamBasedTimelineSource.writeToStream(ostream, timeline); }
    finally { ostream.close(); }

    checkStatus(connection);
  }

  /**
   * False until an authenticate call succeeds, so SyncTarget.sync authenticates before its first
   * read.
   */
  @Override
  public boolean isAuthenticated() { return authenticated; }

  @Override
  public void authenticate() throws AuthenticationException {

    int status;
    try { status = open("HEAD").getResponseCode(); }
    catch (IOException ie) {
      throw new AuthenticationException("Unable to reach the web timeline at "
          + uri + ".", ie);
    }

    authenticated = status != HttpURLConnection.HTTP_UNAUTHORIZED
        && status != HttpURLConnection.HTTP_FORBIDDEN;

    if (!authenticated)
      throw new AuthenticationException("The web timeline at " + uri
          + " refused access (HTTP " + status + ").");
  }

  private HttpURLConnection open(String method) throws IOException {
    HttpURLConnection connection =
        (HttpURLConnection) uri.toURL().openConnection();
    connection.setRequestMethod(method);
    return connection;
  }

  private void checkStatus(HttpURLConnection connection) throws IOException {
    int status = connection.getResponseCode();
    if (status / 100 != 2)
      throw new IOException("The web timeline at " + uri + " answered HTTP "
          + status + ".");
  }
}
