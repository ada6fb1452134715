/*
 * Picks a TimelineSource implementation from a URI's scheme and, for http, its host. File URIs get
 * a FileTimelineSource, and http URIs get a SoldeZoWebTimelineSource unless the host is
 * twitter.com. Every other case throws UnsupportedOperationException.
 */
package com.soldezo.timestamper.core;

import com.jdbernard.util.SmartConfig;

import java.net.URI;

public class TimelineSourceFactory {

  public static TimelineSource newInstance(URI uri, SmartConfig config) {

    // equalsIgnoreCase returns false for a null scheme, so a relative URI reaches the final throw,
    // whose message then reads null.
    if ("file".equalsIgnoreCase(uri.getScheme()))
      return new FileTimelineSource(uri, config);

    // The Twitter host check has to come before the general http case; otherwise Twitter URIs
    // would go to the web source.
    if ("http".equalsIgnoreCase(uri.getScheme()) &&
        ("twitter.com".equalsIgnoreCase(uri.getHost()) ||
        "www.twitter.com".equalsIgnoreCase(uri.getHost())))
      throw new UnsupportedOperationException("Twitter based timeline " +
          "sources are not yet supported.");

    if ("http".equalsIgnoreCase(uri.getScheme()))
      return new SoldeZoWebTimelineSource(uri, config);

    if ("ssh".equalsIgnoreCase(uri.getScheme()))
      throw new UnsupportedOperationException("SSH based timeline " +
          "sources are not yet supported.");

    throw new UnsupportedOperationException("Timeline sources for the " +
        uri.getScheme() + " are not currently supported.");
  }
}
