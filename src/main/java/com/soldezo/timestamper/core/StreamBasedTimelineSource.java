/*
 * Converts timelines to and from a line-based text format, and adapts a pair of streams to the
 * TimelineSource interface. Each marker is written as a date line in Timeline.longFormat, then the
 * mark, then the notes, then a blank separator line. Embedded newlines become NUL characters, and
 * text of lineWrap characters or more is cut into lineWrap-sized chunks, each ending in a
 * backslash except the last; text that itself ends in a backslash gets one more and an empty
 * line. readFromStream reverses this with a state machine over ReadingState.
 * Instances read from one stream, write to another, and collect the comment lines of every read.
 */
package com.soldezo.timestamper.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.text.ParseException;
import java.util.Date;
import java.util.Scanner;

public class StreamBasedTimelineSource extends TimelineSource {

  /**
   * NewMarker expects a date line. StartMark and ReadMark take the first and continuation lines of
   * the mark, and StartNotes and ReadNotes do the same for the notes. EndMarker consumes the
   * separator line and commits the marker.
   */
  private enum ReadingState {
    NewMarker,
    StartMark,
    ReadMark,
    StartNotes,
    ReadNotes,
    EndMarker
  }

  /**
   * Chunk width in characters; a continued line is this long plus its trailing backslash.
   */
  private static final int lineWrap = 78;

  private InputStream in;
  private OutputStream out;

  private ByteArrayOutputStream comments;

  public StreamBasedTimelineSource(InputStream in, OutputStream out) {
    // A stream pair has no URI, so getURI returns null for these sources.
    super(null);
    this.in = in;
    this.out = out;
    this.comments = new ByteArrayOutputStream();
  }

  @Override
  public Timeline read() throws IOException {
    return readFromStream(in, comments);
  }

  @Override
  public void persist(Timeline timeline) throws IOException {
    writeToStream(out, timeline);
  }

  @Override
  public void authenticate() throws AuthenticationException { }

  @Override
  public boolean isAuthenticated() { return true; }

  /**
   * Returns a copy of every comment line gathered by read calls so far, because the buffer is
   * never reset between reads.
   */
  public byte[] getCommentBytes() { return comments.toByteArray(); }

  public static void writeToStream(OutputStream out, Timeline timeline)
      throws IOException {

    // Uses the platform default charset, as does the Scanner in readFromStream.
    Writer writer = new OutputStreamWriter(out);

    for (TimelineMarker current : timeline) {
      writer.write(Timeline.longFormat.format(current.getTimestamp()) + "\n");

      int i;

      // Newlines are swapped for NUL so the mark stays on physical lines; readFromStream swaps
      // them back.
      String currentMark = current.getMark().replace('\n', '\0');
      // Example: a 78-character mark is not under lineWrap, so it takes the else branch; the loop
      // test 0+78<78 fails and the tail check writes all 78 characters without a backslash. A
      // 200-character mark gives backslashed chunks starting at 0 and 78, then the last 44
      // characters from 156.
      // Text ending in a backslash gets one more backslash and an empty line, so the reader
      // strips that one backslash and keeps the text's own.
      String endMark = currentMark.endsWith("\\") ? "\\\n\n" : "\n";
      if (currentMark.length() < lineWrap)
        writer.write(currentMark + endMark);

      else {

        for (i = 0; (i + lineWrap) < currentMark.length(); i += lineWrap)
          writer.write(currentMark.substring(i, i + lineWrap)
              + "\\\n");

        if (i < currentMark.length())
          writer.write(currentMark.substring(i, currentMark.length()) + endMark);
      }

      // Notes use the same NUL encoding and wrapping as the mark.
      String currentNotes = current.getNotes().replace('\n', '\0');
      String endNotes = currentNotes.endsWith("\\") ? "\\\n\n" : "\n";
      if (currentNotes.length() < lineWrap)
        writer.write(currentNotes + endNotes);

      else {

        for (i = 0; (i + lineWrap) < currentNotes.length(); i += lineWrap)
          writer.write(currentNotes.substring(i, i + lineWrap)
              + "\\\n");

        if (i < currentNotes.length())
          writer.write(currentNotes.substring(i, currentNotes.length()) + endNotes);
      }

      // This blank line is what the reader's EndMarker state consumes to commit the marker.
      writer.write("\n");
    }

    // Flushes but never closes, so the caller keeps ownership of out.
    writer.flush();
  }

  public static Timeline readFromStream(InputStream in) throws IOException {
    // Comment lines are dropped.
    return readFromStream(in, null);
  }

  public static Timeline readFromStream(InputStream in, OutputStream out)
      throws IOException {

    Scanner lineScanner = new Scanner(in);

    Timeline timeline = new Timeline();
    // Wraps out only when one is given; with null, comment lines are discarded.
    PrintWriter writer = out == null ? null : new PrintWriter(out);

    ReadingState state = ReadingState.NewMarker;

    Date currentDate = null;
    StringBuilder currentLine = null;
    StringBuilder currentNotes = null;
    int lineNum = 0;

    while (lineScanner.hasNextLine()) {

      String nextLine = lineScanner.nextLine();
      lineNum++;

      // A # line is a comment only where a date or separator line is due; inside a marker's block
      // it is text of the mark or notes.
      if ((state == ReadingState.NewMarker || state == ReadingState.EndMarker)
          && nextLine.startsWith("#")) {
        if (writer != null) writer.println(nextLine);
        continue;
      }

      switch (state) {

        case ReadNotes:
        case StartNotes:
          // Only the first notes line starts a new buffer; ReadNotes falls through and appends to
          // the existing one.
          if (state == ReadingState.StartNotes)
            currentNotes = new StringBuilder();

          // A trailing backslash means the next line continues this one: the backslash is stripped
          // and the pieces join with no separator.
          if (nextLine.endsWith("\\")) {
            state = ReadingState.ReadNotes;
            nextLine = nextLine.substring(0, nextLine.length() - 1);
          } else state = ReadingState.EndMarker;

          currentNotes.append(nextLine);
          break;

        case ReadMark:
        case StartMark:
          if (state == ReadingState.StartMark)
            currentLine = new StringBuilder();

          if (nextLine.endsWith("\\")) {
            state = ReadingState.ReadMark;
            nextLine = nextLine.substring(0, nextLine.length() - 1);
          } else state = ReadingState.StartNotes;

          currentLine.append(nextLine);
          break;

        case EndMarker:

          // Commits the marker once the line after the notes arrives, whatever that line holds. If
          // a marker with the same timestamp and mark is already present, the Timeline keeps the
          // earlier one.
          timeline.addMarker(currentDate,
              currentLine.toString().replace('\0', '\n'),
              currentNotes.toString().replace('\0', '\n'));

          state = ReadingState.NewMarker;
          break;

        case NewMarker:

          // The date line must match Timeline.longFormat exactly; otherwise an IOException reports
          // lineNum, which counts comment lines as well.
          try { currentDate = Timeline.longFormat.parse(nextLine); }

          catch (ParseException e) {
            throw new IOException("Error parsing timeline file at line "
                + lineNum + ": expected a new marker date but could not "
                + "parse the date. Error: " + e.getLocalizedMessage());
          }

          state = ReadingState.StartMark;
          break;
      }
    }

    // push buffered comment lines through to the caller's stream
    if (writer != null) writer.flush();

    return timeline;
  }
}
