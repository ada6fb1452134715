/*
 * Reads and writes a timeline held in one local file, leaving the text format to the static
 * readFromStream and writeToStream helpers of StreamBasedTimelineSource. The file is fixed at
 * construction from a file URI. Access checks look at the file's parent directory rather than the
 * file itself.
 */
package com.soldezo.timestamper.core;

import com.jdbernard.util.SmartConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;

public class FileTimelineSource extends TimelineSource {

  private File file;

  public FileTimelineSource(URI uri, SmartConfig config) {
    super(uri);
    // new File(URI) accepts only an absolute, hierarchical file URI; any other URI makes it throw
    // IllegalArgumentException.
    file = new File(uri);
  }

  @Override
  public Timeline read() throws IOException {

    FileInputStream istream = new FileInputStream(file);
    Timeline timeline;
    try { timeline = StreamBasedTimelineSource.readFromStream(istream); }
    finally { istream.close(); }

    return timeline;
  }

  /**
   * Works like read, but each comment line starting with # is copied to the given stream as the
   * parser skips it.
   */
  public Timeline readWithComments(OutputStream comments) throws IOException {

    FileInputStream istream = new FileInputStream(file);
    Timeline timeline;
    try { timeline = StreamBasedTimelineSource.readFromStream(istream, comments); }
    finally { istream.close(); }

    return timeline;
  }

  @Override
  public void persist(Timeline timeline) throws IOException {

    // Opening a FileOutputStream truncates the file, so every persist rewrites the whole timeline.
    FileOutputStream ostream = new FileOutputStream(file);
    try { StreamBasedTimelineSource.writeToStream(ostream, timeline); }
    finally { ostream.close(); }
  }

  @Override
  public boolean isAuthenticated() {
    File parent = file.getParentFile();
    // Only the parent directory's permissions are examined; read or write permission on the file
    // itself plays no part here.
    return parent.canRead() && parent.canWrite();
  }

  @Override
  public void authenticate() throws AuthenticationException {

    File parent = file.getParentFile();

    // Read access is checked first, so a directory lacking both permissions reports only the read
    // failure.
    if (!parent.canRead())
      throw new AuthenticationException("This FileTimelineSource does not "
          + "have read access to the parent directory for the given file ("
          + file.getAbsolutePath() + ".");

    if (!parent.canWrite())
      throw new AuthenticationException("This FileTimelineSource does not "
          + "have write access to the parent directory for the given file ("
          + file.getAbsolutePath() + ".");
  }
}
