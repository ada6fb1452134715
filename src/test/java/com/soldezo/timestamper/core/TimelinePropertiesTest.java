/*
 * Tests of the timeline setup that TimelineProperties loads from and saves to a properties file.
 */
package com.soldezo.timestamper.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TimelinePropertiesTest {

  @TempDir File dir;

  /** A properties file naming a local and a remote file timeline, both created empty. */
  static File setup(File dir, String extra) throws IOException {
    // The remote key's middle part, "backup", becomes the sync target's name. The text passed as
    // extra is appended as-is, so each of its lines must end with its own newline.
    File props = new File(dir, "timeline.properties");
    new File(dir, "local.txt").createNewFile();
    new File(dir, "remote.txt").createNewFile();
    Files.writeString(props.toPath(), "timeline.uri=" + new File(dir, "local.txt").toURI()
        + "\nremote.timeline.backup.uri=" + new File(dir, "remote.txt").toURI() + "\n" + extra);
    return props;
  }

  @Test
  void saveWritesASetupThatLoadsAgain() throws IOException {
    // Persist-on-update and push are switched off and the interval is set, so every non-default
    // value can be checked after reloading.
    File props = setup(dir, "timeline.persistOnUpdate?=false\nremote.timeline.backup.push?=false\n"
        + "remote.timeline.backup.updateInterval=5000\n");
    TimelineProperties first = new TimelineProperties(props);
    first.getTimeline().addMarker(new Date(1700000000000L), "mark", "notes");
    // Save must write both the setup and the timeline, so that a second instance loading the same
    // file sees the marker and every setting.
    first.save();

    TimelineProperties second = new TimelineProperties(props);
    assertFalse(second.getPersistOnUpdate());
    assertEquals(first.getTimelineSource().getURI(), second.getTimelineSource().getURI());
    assertEquals(TimelineFormatTest.describe(first.getTimeline()),
        TimelineFormatTest.describe(second.getTimeline()));

    assertEquals(1, second.getSyncTargets().size());
    SyncTarget target = second.getSyncTargets().iterator().next();
    assertEquals("backup", target.getName());
    assertEquals(new File(dir, "remote.txt").toURI(), target.getSource().getURI());
    assertFalse(target.getPushEnabled());
    // Pull and sync-on-exit are never set in the file, so these check that both default to true.
    assertTrue(target.getPullEnabled());
    assertTrue(target.getSyncOnExit());
    // The updateInterval key comes back as the sync interval in milliseconds, as a Long.
    assertEquals(5000L, target.getSyncInterval());
  }

  @Test
  void persistOnUpdateSavesAtOnce() throws IOException {
    TimelineProperties properties =
        new TimelineProperties(setup(dir, "timeline.persistOnUpdate?=false\n"));
    // With persist-on-update off, the marker exists only in memory. Turning the flag on must write
    // it at once, without a save, as the single marker read from the source shows.
    properties.getTimeline().addMarker(new Date(1700000000000L), "mark", "");

    properties.setPersistOnUpdate(true);

    assertEquals(1, TimelineFormatTest.describe(properties.getTimelineSource().read()).size());
  }

  @Test
  void invalidTimelineUriIsAnIOException() throws IOException {
    File props = new File(dir, "bad.properties");
    // A space and a bar are not allowed in URI syntax, so the value cannot be parsed. The
    // constructor must report that as an IOException.
    Files.writeString(props.toPath(), "timeline.uri=file:/a b|c\n");
    assertThrows(IOException.class, () -> new TimelineProperties(props));
    // The rest of the setup is valid here, so only the remote target named "other" and its bad URI
    // can make loading fail.
    File remote = setup(dir, "remote.timeline.other.uri=file:/a b|c\n");
    assertThrows(IOException.class, () -> new TimelineProperties(remote));
  }
}
