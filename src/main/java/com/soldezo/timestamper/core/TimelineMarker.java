/*
 * Represents one timeline entry: a required timestamp and mark, plus optional notes that can be
 * changed later. Ordering, equality and hashing all use only the timestamp and the mark, so
 * markers that differ only in notes count as the same element in a Timeline.
 */
package com.soldezo.timestamper.core;

import java.util.Date;

public class TimelineMarker implements Comparable<TimelineMarker> {

  private final Date timestamp;
  private final String mark;
  private String notes;

  public TimelineMarker(Date timestamp, String mark, String notes) {

    // Notes are not checked and may be null.
    if (timestamp == null || mark == null)
      throw new IllegalArgumentException(
          "Null timestamp or mark is not permitted.");

    this.timestamp = timestamp;
    this.mark = mark;
    this.notes = notes;
  }

  public Date getTimestamp() { return this.timestamp; }

  public String getMark() { return this.mark; }

  public String getNotes() { return this.notes; }

  public void setNotes(String notes) { this.notes = notes; }

  public int compareTo(TimelineMarker other) {

    // A null argument sorts after this marker.
    if ( other == null )
      return Integer.MAX_VALUE;

    int result = timestamp.compareTo(other.timestamp);

    if ( result == 0 )
      result = mark.compareTo(other.mark);

    return result;
  }

  public boolean equals(Object o) {
    if ( o == null )
      return false;

    if ( !( o instanceof TimelineMarker ) )
      return false;

    TimelineMarker other = (TimelineMarker)o;

    return timestamp.equals(other.timestamp) && mark.equals(other.mark);
  }

  public int hashCode() {

    // Combines the same two fields that equals compares, keeping hashCode consistent with equals.
    // The null branches cannot be taken, because the constructor rejects a null timestamp or mark.
    int hash = 7;
    hash = 61 * hash + ( this.timestamp != null ? this.timestamp.hashCode() : 0 );
    hash = 61 * hash + ( this.mark != null ? this.mark.hashCode() : 0);
    return hash;
  }
}
