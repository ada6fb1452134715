/*
 * Tests of TimelineSourceFactory's choice of source for each kind of URI.
 */
package com.soldezo.timestamper.core;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URI;
import org.junit.jupiter.api.Test;

class TimelineSourceFactoryTest {

  @Test
  void picksTheSourceByScheme() {
    // The source type depends only on the scheme. The http case needs no running server to choose
    // SoldeZoWebTimelineSource.
    assertInstanceOf(FileTimelineSource.class,
        TimelineSourceFactory.newInstance(URI.create("file:/tmp/timeline.txt"), null));
    assertInstanceOf(SoldeZoWebTimelineSource.class,
        TimelineSourceFactory.newInstance(URI.create("http://localhost:1/t"), null));

    // The listed hosts, in any letter case, the ssh and ftp schemes, and a relative URI with no
    // scheme must all throw UnsupportedOperationException. Each URI is passed as the failure
    // message so a failing case can be identified.
    for (String unsupported : new String[] { "http://twitter.com/a", "HTTP://www.Twitter.com/a",
        "ssh://host/t", "ftp://host/t", "relative/t" })
      assertThrows(UnsupportedOperationException.class,
          () -> TimelineSourceFactory.newInstance(URI.create(unsupported), null), unsupported);
  }
}
