/*
 * Tests of Timeline and TimelineMarker: ordering, duplicates, look-ups and merging.
 */
package com.soldezo.timestamper.core;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.Test;

class TimelineTest {

  /**
   * These are two instants one second apart, with NINE before TEN.
   */
  static final Date NINE = new Date(9000), TEN = new Date(10000);

  @Test
  void keepsMarkersInOrderAndRefusesDuplicates() {
    Timeline timeline = new Timeline();
    // Two marks at the same instant are both kept. Repeating a timestamp and mark that already
    // exist is refused even with different notes, and the first notes stay.
    assertTrue(timeline.addMarker(TEN, "b", "first"));
    assertTrue(timeline.addMarker(TEN, "a", ""));
    assertTrue(timeline.addMarker(NINE, "z", ""));
    assertFalse(timeline.addMarker(TEN, "b", "second"));

    List<String> marks = new ArrayList<String>();
    for (TimelineMarker m : timeline) marks.add(m.getMark());
    // Markers iterate by timestamp and then by mark, so z at 9000 comes first, followed by a and b
    // at 10000 in alphabetical order.
    assertEquals(List.of("z", "a", "b"), marks);
    // At TEN the last marker in order is b, and its notes are still "first".
    assertEquals("first", timeline.getLastMarker(TEN).getNotes());

    // Removal matches on timestamp and mark alone, so a marker with null notes removes b, leaving
    // a as the last marker at TEN.
    assertTrue(timeline.removeMarker(new TimelineMarker(TEN, "b", null)));
    assertEquals("a", timeline.getLastMarker(TEN).getMark());
  }

  @Test
  void lastMarkerIsTheLatestAtOrBeforeTheDate() {
    Timeline timeline = new Timeline();
    timeline.addMarker(NINE, "nine", "");
    timeline.addMarker(TEN, "ten", "");

    // 8000 is earlier than every marker, so there is none to return. An exact match counts as
    // being at or before the date, 9500 falls back to nine, and 11000, past the end, gives ten.
    assertNull(timeline.getLastMarker(new Date(8000)));
    assertEquals("nine", timeline.getLastMarker(NINE).getMark());
    assertEquals("nine", timeline.getLastMarker(new Date(9500)).getMark());
    assertEquals("ten", timeline.getLastMarker(new Date(11000)).getMark());
  }

  @Test
  void differenceAndAddAllMergeTimelines() {
    Timeline one = new Timeline(), two = new Timeline();
    one.addMarker(NINE, "shared", "notes");
    one.addMarker(TEN, "only one", "");
    two.addMarker(NINE, "shared", "other notes");

    // Difference keeps the receiver's markers that the argument lacks, compared without notes, so
    // the shared marker at NINE drops out even though its notes differ.
    assertEquals(List.of(new TimelineMarker(TEN, "only one", null)),
        new ArrayList<TimelineMarker>(one.difference(two)));
    assertTrue(two.difference(one).isEmpty());

    Timeline copy = new Timeline();
    // AddAll returns true when at least one marker was added, and false when every marker was
    // already present.
    assertTrue(copy.addAll(one));
    assertFalse(copy.addAll(one));
    // Adding one's difference into two gives two all of one's markers, so a second difference is
    // empty.
    assertTrue(two.addAll(one.difference(two)));
    assertTrue(one.difference(two).isEmpty());
  }

  @Test
  void markersCompareByTimestampThenMarkWithoutNotes() {
    TimelineMarker a = new TimelineMarker(NINE, "b", "x");
    TimelineMarker same = new TimelineMarker(NINE, "b", "y");

    // Equality and hash codes ignore notes. CompareTo orders by timestamp first, so NINE with "b"
    // comes before TEN with "a", and only then by mark.
    assertEquals(a, same);
    assertEquals(a.hashCode(), same.hashCode());
    assertTrue(a.compareTo(new TimelineMarker(TEN, "a", "")) < 0);
    assertTrue(a.compareTo(new TimelineMarker(NINE, "c", "")) < 0);
    // A null mark or a null timestamp is rejected in the constructor.
    assertThrows(IllegalArgumentException.class, () -> new TimelineMarker(NINE, null, ""));
    assertThrows(IllegalArgumentException.class, () -> new TimelineMarker(null, "a", ""));
  }
}
