/*
 * Loads and saves the timeline setup from a SmartConfig properties file. The settings are the
 * local timeline's URI and persist-on-update flag, plus any number of remote timelines kept under
 * remote.timeline.<name> keys. The file constructor resolves the local source through
 * TimelineSourceFactory, reads the timeline, and creates one SyncTarget for each remote name, all
 * sharing that timeline. save writes the timeline back and stores every setting in the config. The
 * no-argument constructor starts an empty timeline in default files.
 */
package com.soldezo.timestamper.core;

import com.jdbernard.util.SmartConfig;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimelineProperties {

  public static final String LOCAL_TIMELINE_URI =
      "timeline.uri";
  /**
   * Keys ending in ? hold booleans and are cast to Boolean when read.
   */
  public static final String LOCAL_TIMELINE_PERSIST_ON_UPDATE =
      "timeline.persistOnUpdate?";
  public static final String REMOTE_TIMELINE_BASE =
      "remote.timeline.";

  /**
   * Captures a remote's name between the prefix and the first dot or equals sign. Example:
   * remote.timeline.work.uri yields work. Names cannot contain dots, whitespace or equals signs.
   */
  private static final Pattern remoteTimelinePropPattern =
      Pattern.compile("\\Qremote.timeline.\\E([^\\s\\.=]+?)[\\.=].*");

  private SmartConfig config;

  private Timeline timeline;

  private TimelineSource timelineSource;

  private LinkedList<SyncTarget> syncTargets;

  private boolean persistOnUpdate;

  public TimelineProperties() {

    this.syncTargets = new LinkedList<SyncTarget>();

    // These relative paths resolve against the process working directory.
    File propFile = new File("timeline.default.properties");
    this.config = new SmartConfig(propFile);

    URI uri = new File("timeline.default.txt").toURI();

    this.timeline = new Timeline();

    this.timelineSource = TimelineSourceFactory.newInstance(uri, config);
    this.persistOnUpdate = true;

    // Writes the empty timeline straight away so that the default file exists; this replaces any
    // content already in timeline.default.txt, and a write failure is ignored.
    try { timelineSource.persist(timeline); } catch (IOException ie) { }

    config.setProperty(LOCAL_TIMELINE_URI, uri);
    config.setProperty(LOCAL_TIMELINE_PERSIST_ON_UPDATE, persistOnUpdate);
  }

  public TimelineProperties(File propFile) throws IOException {

    this.syncTargets = new LinkedList<SyncTarget>();
    this.config = new SmartConfig(propFile);

    persistOnUpdate = (Boolean) config.getProperty(LOCAL_TIMELINE_PERSIST_ON_UPDATE, true);

    URI timelineURI;
    String timelineURIString =
        (String) config.getProperty(LOCAL_TIMELINE_URI, "");

    // An empty or missing URI falls back to timeline.default.txt, which is created empty if absent
    // so that the read below finds a file.
    if ("".equals(timelineURIString)) {

      File timelineFile = new File("timeline.default.txt");

      try { if (!timelineFile.exists()) timelineFile.createNewFile(); }
      catch (IOException ie) { }

      timelineURI = timelineFile.toURI();
    }

    else {

      try { timelineURI = new URI(timelineURIString); }
      catch (URISyntaxException ue) {
        throw new IOException("Unable to load the timeline: the timeline "
            + "URI is invalid.", ue);
      }
    }

    timelineSource = TimelineSourceFactory.newInstance(timelineURI, config);
    // The timeline is read once here; each SyncTarget built below shares this object and merges
    // into it.
    timeline = timelineSource.read();

    // each remote has several properties; build only one target per name
    Set<String> remoteNames = new HashSet<String>();

    for (Object key : config.keySet()) {

      if ( !(key instanceof String) ) continue;

      String keyString = (String)key;

      Matcher m = remoteTimelinePropPattern.matcher(keyString);
      if (!m.matches()) continue;

      String remoteName = m.group(1);

      // Each remote has several keys (.uri, .pull?, .push? and more), so names already handled are
      // skipped.
      if (!remoteNames.add(remoteName)) continue;

      String propBase = REMOTE_TIMELINE_BASE + remoteName;

      String remoteTimelineURIString =
          (String) config.getProperty(propBase + ".uri", "");

      try { timelineURI = new URI(remoteTimelineURIString); }
      catch (URISyntaxException ue) {
        throw new IOException("Unable to load the timeline: the URI of the "
            + "remote timeline " + remoteName + " is invalid.", ue);
      }

      // The SyncTarget starts its timer at construction with the 30-minute default;
      // setSyncInterval below reschedules it.
      SyncTarget mirror =
          new SyncTarget(remoteName,
              TimelineSourceFactory.newInstance(timelineURI, config),
              timeline);
      syncTargets.add(mirror);

      mirror.setPullEnabled(
          (Boolean) config.getProperty(propBase + ".pull?", true));
      mirror.setPushEnabled(
          (Boolean) config.getProperty(propBase + ".push?", true));
      mirror.setSyncOnExit(
          (Boolean) config.getProperty(propBase + ".syncOnExit?", true));
      // updateInterval is in milliseconds and defaults to 30 * 60 * 1000.
      mirror.setSyncInterval(
          (Long) config.getProperty(propBase + ".updateInterval", 30L*60L*1000L));
    }
  }

  public void save() throws IOException {

    // Persists the timeline first, then stores each setting under the same keys the file
    // constructor reads, so a later load rebuilds the same targets.
    timelineSource.persist(timeline);

    config.setProperty(LOCAL_TIMELINE_PERSIST_ON_UPDATE, persistOnUpdate);
    config.setProperty(LOCAL_TIMELINE_URI, timelineSource.getURI());

    for (SyncTarget sync : syncTargets) {
      String propBase = REMOTE_TIMELINE_BASE + sync.getName();

      config.setProperty(propBase + ".uri", sync.getSource().getURI());
      config.setProperty(propBase + ".pull?", sync.getPullEnabled());
      config.setProperty(propBase + ".push?", sync.getPushEnabled());
      config.setProperty(propBase + ".syncOnExit?", sync.getSyncOnExit());
      config.setProperty(propBase + ".updateInterval", sync.getSyncInterval());
    }
  }

  public Timeline getTimeline() { return timeline; }

  public void setTimelineSource(TimelineSource timelineSource) {
    this.timelineSource = timelineSource;
  }

  public TimelineSource getTimelineSource() { return timelineSource; }

  public Collection<SyncTarget> getSyncTargets() {
    return syncTargets;
  }

  public boolean getPersistOnUpdate() { return persistOnUpdate; }
  public void setPersistOnUpdate(boolean persistOnUpdate) {
    this.persistOnUpdate = persistOnUpdate;
    // Turning the flag on saves at once and ignores a failed save; turning it off only records the
    // flag.
    if (persistOnUpdate) try { save(); } catch (IOException ie) { }
  }
}
