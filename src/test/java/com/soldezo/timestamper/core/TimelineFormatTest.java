/*
 * Tests of the timeline text format in StreamBasedTimelineSource and of FileTimelineSource, which
 * reads and writes that format in one local file.
 */
package com.soldezo.timestamper.core;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TimelineFormatTest {

  @TempDir File dir;

  /** Each marker as timestamp, mark and notes, since marker equality leaves the notes out. */
  static List<String> describe(Timeline timeline) {
    List<String> markers = new ArrayList<String>();
    for (TimelineMarker m : timeline)
      markers.add(m.getTimestamp().getTime() + "|" + m.getMark() + "|" + m.getNotes());
    return markers;
  }

  static Timeline sample() {
    Timeline timeline = new Timeline();
    // Each marker tests a different edge case: a 200-character mark with notes that span two
    // lines; a 77-character mark ending in a newline, with empty notes; and a mark and notes that
    // start with # and end with a backslash, the characters the format uses for comments and
    // continued lines.
    timeline.addMarker(new Date(1700000000000L), "m".repeat(200), "first\n" + "n".repeat(90));
    timeline.addMarker(new Date(1700000060000L), "x".repeat(77) + "\n", "");
    timeline.addMarker(new Date(1700000120000L), "#tag\\", "#" + "n".repeat(80) + "\\");
    return timeline;
  }

  @Test
  void roundTripKeepsNewlinesAndWrappedText() throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    StreamBasedTimelineSource.writeToStream(out, sample());

    String text = out.toString();
    // The 200-character mark is split into pieces of 78, 78 and 44 characters (78+78+44=200), and
    // each full piece ends with a backslash before its newline. The newline inside the notes is
    // written as a NUL character after "first".
    assertTrue(text.contains("\n" + "m".repeat(78) + "\\\n" + "m".repeat(78) + "\\\n"
        + "m".repeat(44) + "\nfirst\0"));
    // The mark's trailing newline becomes a NUL character after the 77 x's. Then come an empty
    // notes line and the blank line that ends the block.
    assertTrue(text.contains("\n" + "x".repeat(77) + "\0\n\n\n"));

    Timeline back = StreamBasedTimelineSource.readFromStream(
        new ByteArrayInputStream(out.toByteArray()));
    // Reading the text back must restore all three markers, with their notes unchanged.
    assertEquals(describe(sample()), describe(back));
  }

  @Test
  void streamPairCopiesCommentsAndPersists() throws IOException {
    // A block is a date line, a mark line, a notes line and a blank line. The second comment is
    // inserted inside the block, right after the notes.
    String block = Timeline.longFormat.format(new Date(1700000000000L)) + "\nmark\nnotes\n\n";
    String text = "# one\n" + block.replace("notes\n", "notes\n# two\n");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    StreamBasedTimelineSource source =
        new StreamBasedTimelineSource(new ByteArrayInputStream(text.getBytes()), out);

    // Read collects both comment lines, in order, while persist writes only the marker block to
    // the output stream.
    source.persist(source.read());

    assertEquals("# one\n# two\n", new String(source.getCommentBytes()));
    assertEquals(block, out.toString());
  }

  @Test
  void badDateLineNamesItsLineNumber() {
    IOException e = assertThrows(IOException.class, () -> StreamBasedTimelineSource
        .readFromStream(new ByteArrayInputStream("# comment\nnot a date\n".getBytes())));
    assertTrue(e.getMessage().contains("line 2"), e.getMessage());
  }

  @Test
  void fileSourcePersistsReadsAndRewrites() throws IOException {
    File file = new File(dir, "timeline.txt");
    // A file URI yields a FileTimelineSource, which the cast below relies on.
    TimelineSource source = TimelineSourceFactory.newInstance(file.toURI(), null);

    source.persist(sample());
    assertEquals(describe(sample()), describe(source.read()));

    String text = Files.readString(file.toPath());
    // A comment added to the file by hand reaches the stream given to readWithComments, and the
    // markers still read back unchanged.
    Files.writeString(file.toPath(), "# kept\n" + text);
    ByteArrayOutputStream comments = new ByteArrayOutputStream();
    Timeline back = ((FileTimelineSource) source).readWithComments(comments);
    assertEquals("# kept\n", comments.toString());
    assertEquals(describe(sample()), describe(back));

    // Persisting an empty timeline leaves a zero-length file, with no header or separator.
    source.persist(new Timeline());
    assertEquals(0, file.length());
  }

  @Test
  void fileSourceAuthenticatesAgainstItsParentDirectory() throws IOException {
    // The first file's parent is the temp directory, which exists. The second file's parent,
    // "none", is never created, so that source is not authenticated and authenticate throws.
    TimelineSource present =
        TimelineSourceFactory.newInstance(new File(dir, "t.txt").toURI(), null);
    TimelineSource missing =
        TimelineSourceFactory.newInstance(new File(dir, "none/t.txt").toURI(), null);

    assertTrue(present.isAuthenticated());
    present.authenticate();
    assertFalse(missing.isAuthenticated());
    assertThrows(AuthenticationException.class, missing::authenticate);
  }
}
