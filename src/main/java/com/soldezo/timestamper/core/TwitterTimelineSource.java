/*
 * Implements TimelineSource for Twitter, but every operation throws UnsupportedOperationException,
 * and TimelineSourceFactory rejects Twitter URIs without building one.
 */
package com.soldezo.timestamper.core;

import java.io.IOException;
import java.net.URI;

public class TwitterTimelineSource extends TimelineSource {

  private String username;
  private char[] password;

  /**
   * Only the URI is stored; the credential fields stay unset.
   */
  public TwitterTimelineSource(URI uri) {
    super(uri);
  }

  @Override
  public Timeline read() throws IOException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void persist(Timeline timeline) throws IOException {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public boolean isAuthenticated() {
    throw new UnsupportedOperationException("Not supported yet.");
  }

  @Override
  public void authenticate() throws AuthenticationException {
    throw new UnsupportedOperationException("Not supported yet.");
  }
}
