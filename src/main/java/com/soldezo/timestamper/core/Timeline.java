/*
 * Holds an ordered set of markers, sorted and deduplicated by TimelineMarker.compareTo, which
 * compares the timestamp and then the mark. Also holds the shared date formats used to print and
 * parse marker times. Sources build a timeline through addMarker, and SyncTarget merges two
 * timelines through difference and addAll.
 */
package com.soldezo.timestamper.core;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.TreeSet;

public class Timeline implements Iterable<TimelineMarker> {

  public static SimpleDateFormat shortFormat =
      new SimpleDateFormat("HH:mm:ss");
  /**
   * This is the date-line format of the text timeline files; changing it stops existing files from
   * parsing.
   */
  public static SimpleDateFormat longFormat =
      new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy");

  protected TreeSet<TimelineMarker> timelineList;

  public Timeline() {
    timelineList = new TreeSet<TimelineMarker>();
  }

  /**
   * Returns false when a marker with the same timestamp and mark is already present; the stored
   * marker, with its notes, is kept.
   */
  public boolean addMarker(TimelineMarker timelineMarker) {
    return timelineList.add(timelineMarker);
  }

  public boolean addMarker(Date time, String mark, String desc) {
    return addMarker(new TimelineMarker(time, mark, desc));
  }

  /**
   * Walks the markers in time order and stops at the first later one, so it returns the latest
   * marker at or before searchDate, or null if the timeline is empty or every marker is later.
   * Example: with markers at 9:00 and 10:00, a search at 9:30 returns the 9:00 marker.
   */
  public TimelineMarker getLastMarker(Date searchDate) {

    TimelineMarker lastMatch = null;

    for(TimelineMarker current : timelineList) {

      if ( current.getTimestamp().after(searchDate) ) break;
      lastMatch = current;
    }

    return lastMatch;
  }

  public boolean removeMarker(TimelineMarker marker) {
    return timelineList.remove(marker);
  }

  public Iterator<TimelineMarker> iterator() {
    return timelineList.iterator();
  }

  /**
   * Membership is decided by compareTo, so notes play no part.
   */
  public Collection<TimelineMarker> difference(Timeline other) {

    Collection<TimelineMarker> diff = new TreeSet<TimelineMarker>();

    for (TimelineMarker marker : timelineList)
      if (!other.timelineList.contains(marker))
        diff.add(marker);

    return diff;
  }

  public boolean addAll(Timeline other) {

    boolean hasChanged = false;

    for (TimelineMarker marker : other) {
      // Uses |= rather than ||, so every marker is still added after the first one that succeeds.
      hasChanged |= addMarker(marker);
    }

    return hasChanged;
  }

  public boolean addAll(Collection<TimelineMarker> others) {
    return timelineList.addAll(others);
  }
}
