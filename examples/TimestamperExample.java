/*
 * The library's one short example. With a properties file and a mark, it loads the timeline setup,
 * adds a marker at the current time, saves, and prints the timeline; when the setup names remote
 * timelines it waits until each has synced once and prints the timeline again. With no arguments
 * it starts the default setup in the working directory and prints its empty timeline.
 * Run after the build: java -cp target/classes examples/TimestamperExample.java PROPERTIES MARK [NOTES]
 */
import com.soldezo.timestamper.core.SyncTarget;
import com.soldezo.timestamper.core.Timeline;
import com.soldezo.timestamper.core.TimelineMarker;
import com.soldezo.timestamper.core.TimelineProperties;

import java.io.File;
import java.util.Date;

public class TimestamperExample {

  public static void main(String[] args) {

    try {
      if (args.length == 0) {
        print(new TimelineProperties().getTimeline());
        return;
      }

      if (args.length == 1) {
        System.err.println("usage: TimestamperExample.java PROPERTIES MARK [NOTES]");
        System.exit(2);
      }

      TimelineProperties properties = new TimelineProperties(new File(args[0]));
      Timeline timeline = properties.getTimeline();

      // The file format keeps whole seconds, so the marker does too and matches its synced copies.
      timeline.addMarker(new Date(System.currentTimeMillis() / 1000 * 1000), args[1],
          args.length > 2 ? args[2] : "");
      properties.save();
      print(timeline);

      long wait = 0;
      for (SyncTarget target : properties.getSyncTargets())
        wait = Math.max(wait, target.getSyncInterval());

      if (wait > 0) {
        System.out.println("-- waiting " + wait + " ms for the remote timelines to sync");
        Thread.sleep(wait + 500);
        print(timeline);
      }

    } catch (Exception e) {
      System.err.println("error: " + e.getMessage());
      System.exit(1);
    }

    // The sync timers are not daemons, so the JVM would keep running without this.
    System.exit(0);
  }

  private static void print(Timeline timeline) {
    for (TimelineMarker marker : timeline)
      System.out.println(Timeline.longFormat.format(marker.getTimestamp()) + "  "
          + marker.getMark() + "  " + marker.getNotes());
  }
}
