/*
 * Keeps a local timeline and one remote TimelineSource in step, using a background Timer that
 * calls sync with a fixed delay between runs. sync authenticates if needed and reads the remote
 * timeline. When pull is enabled it adds remote-only markers to the local timeline, and when push
 * is enabled it adds local-only markers to the remote timeline it read and persists that through
 * the remote source. The interval and the push, pull and sync-on-exit flags are held here, and
 * TimelineProperties reads them when saving.
 */
package com.soldezo.timestamper.core;

import java.io.IOException;
import java.util.Collection;
import java.util.Timer;
import java.util.TimerTask;

public class SyncTarget {

  protected class SyncTask extends TimerTask {

    public void run() {
      // Here this is the SyncTask, so the lock serializes runs of one task only. An IOException
      // from sync is dropped and the next run tries again; a failed read leaves the local timeline
      // unchanged, while a failed persist leaves the remote without the pushed markers.
      synchronized(this) {
        try { sync(); } catch (IOException ie) { /* TODO: report update error */ }
      }
    }
  }

  protected final TimelineSource source;
  protected final Timeline localTimeline;
  protected final String name;

  protected Timer syncTimer;
  protected SyncTask syncTask;

  protected long syncInterval;

  protected boolean pushEnabled;
  protected boolean pullEnabled;

  protected boolean syncOnExit;

  protected SyncTarget(String name, TimelineSource source, Timeline local) {

    // The default period is 30 minutes: 30 * 60 * 1000 = 1,800,000 ms. The first run comes one
    // full period after construction.
    this.syncInterval = 30L * 60L * 1000;
    this.pushEnabled = true;
    this.pullEnabled = true;
    this.syncOnExit = true;

    this.name = name;
    this.source = source;
    this.localTimeline = local;

    // Timer(String) starts a non-daemon thread, so the JVM keeps running while this timer is
    // active.
    this.syncTimer = new Timer(source.toString() + " sync-timer");
    this.syncTask = new SyncTask();
    syncTimer.schedule(syncTask, syncInterval, syncInterval);
  }

  protected boolean sync() throws IOException {

    // The assertion runs only when assertions are enabled; otherwise a target with both directions
    // off still reads the remote each period.
    assert pullEnabled || pushEnabled;

    boolean hasChanged = false;

    if (!source.isAuthenticated()) source.authenticate();

    Timeline remoteTimeline = source.read();

    // check pull
    if (pullEnabled) {

      // difference compares markers by timestamp and mark, so a remote marker that matches a local
      // one except in its notes counts as already present.
      Collection<TimelineMarker> newMarkers =
          remoteTimeline.difference(localTimeline);

      if (newMarkers.size() != 0) {
        localTimeline.addAll(newMarkers);
        hasChanged = true;
      }
    }

    // check push
    if (pushEnabled) {

      Collection<TimelineMarker> newMarkers =
          localTimeline.difference(remoteTimeline);

      if (newMarkers.size() != 0) {
        remoteTimeline.addAll(newMarkers);
        source.persist(remoteTimeline);
        hasChanged = true;
      }
    }

    return hasChanged;
  }

  public String getName() { return name; }

  public TimelineSource getSource() { return source; }

  /**
   * The task is replaced because a TimerTask cannot be scheduled twice, and purge drops the
   * cancelled task from the timer's queue. The new period counts from now. A zero or negative
   * interval makes schedule throw IllegalArgumentException.
   */
  public synchronized void setSyncInterval(long syncInterval) {

    this.syncInterval = syncInterval;

    syncTask.cancel();
    syncTask = new SyncTask();

    syncTimer.purge();
    syncTimer.schedule(syncTask, syncInterval, syncInterval);
  }

  public long getSyncInterval() { return syncInterval; }

  public synchronized void setPushEnabled(boolean pushEnabled) {
    this.pushEnabled = pushEnabled;
  }

  public boolean getPushEnabled() { return pushEnabled; }

  public synchronized void setPullEnabled(boolean pullEnabled) {
    this.pullEnabled = pullEnabled;
  }

  public boolean getPullEnabled() { return pullEnabled; }

  public synchronized void setSyncOnExit(boolean syncOnExit) {
    this.syncOnExit = syncOnExit;
  }

  public boolean getSyncOnExit() { return syncOnExit; }
}
