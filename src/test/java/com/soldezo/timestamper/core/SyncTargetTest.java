/*
 * Tests of SyncTarget between two file timelines, as TimelineProperties builds it.
 */
package com.soldezo.timestamper.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SyncTargetTest {

  /**
   * JUnit makes a new instance for each test, so each test gets its own directory, properties and
   * target.
   */
  @TempDir File dir;

  TimelineProperties properties;
  SyncTarget target;

  /** Loads the setup with a local-only and a remote-only marker. */
  void load(String extra) throws IOException {
    File props = TimelinePropertiesTest.setup(dir, extra);
    // The remote file holds one marker at 1700000000000 and the local timeline gets another one
    // minute later. A full sync therefore leaves two markers on each side, and a one-way sync
    // leaves one side at one.
    Timeline remote = new Timeline();
    remote.addMarker(new Date(1700000000000L), "remote", "");
    TimelineSourceFactory.newInstance(new File(dir, "remote.txt").toURI(), null).persist(remote);

    properties = new TimelineProperties(props);
    properties.getTimeline().addMarker(new Date(1700000060000L), "local", "");
    // The setup names only the "backup" remote, so the first sync target is that one.
    target = properties.getSyncTargets().iterator().next();
  }

  int remoteSize() throws IOException {
    return TimelineFormatTest.describe(target.getSource().read()).size();
  }

  @Test
  void timerPullsAndPushesEveryInterval() throws Exception {
    load("");
    target.setSyncInterval(50);

    // This polls every 50 ms, for about five seconds at most, until the timer's sync has pushed
    // the local marker out. The manual sync that follows returns false, unlike the true returned
    // after a change in the tests below, because both sides already match.
    for (int i = 0; i < 100 && remoteSize() < 2; i++) Thread.sleep(50);

    assertEquals(2, remoteSize());
    assertEquals(2, TimelineFormatTest.describe(properties.getTimeline()).size());
    assertFalse(target.sync());
  }

  @Test
  void pushOffLeavesTheRemoteFile() throws IOException {
    // With push off, the pull still brings the remote marker in, so sync returns true and the
    // local side has two markers. The remote file keeps its single marker.
    load("remote.timeline.backup.push?=false\n");
    assertTrue(target.sync());
    assertEquals(2, TimelineFormatTest.describe(properties.getTimeline()).size());
    assertEquals(1, remoteSize());
  }

  @Test
  void pullOffLeavesTheLocalTimeline() throws IOException {
    // This is the mirror case: the remote file gains the local marker, while the local timeline
    // keeps only its own.
    load("remote.timeline.backup.pull?=false\n");
    assertTrue(target.sync());
    assertEquals(1, TimelineFormatTest.describe(properties.getTimeline()).size());
    assertEquals(2, remoteSize());
  }
}
