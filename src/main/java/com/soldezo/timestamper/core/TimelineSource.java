/*
 * Defines a place a timeline can be read from and persisted to, identified by a URI.
 * SyncTarget.sync calls authenticate whenever isAuthenticated is false, before it reads.
 */
package com.soldezo.timestamper.core;

import java.io.IOException;
import java.net.URI;

public abstract class TimelineSource {

  /**
   * Null for stream-backed sources.
   */
  protected final URI uri;

  public TimelineSource(URI uri) {
    this.uri = uri;
  }

  public abstract Timeline read() throws IOException;

  public abstract void persist(Timeline timeline) throws IOException;

  public abstract boolean isAuthenticated();

  public abstract void authenticate() throws AuthenticationException;

  public URI getURI() { return uri; }
}
