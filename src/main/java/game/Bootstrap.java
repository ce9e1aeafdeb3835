/*
 * Runs process-wide setup exactly once under the class lock: registers a crash-report handler,
 * passes asset, image, analytics and platform services to LibraryWrapper, adds a LogCat appender
 * that formats through LogFormatter, and logs a timestamped summary. Any later call changes
 * nothing and only logs a warning with the time.
 */
package game;

import android.content.Context;
import app.util.AppClock;
import com.google.code.microlog4android.appender.LogCatAppender;

public class Bootstrap {
   private static boolean initialized;
   private static final com.google.code.microlog4android.Logger LOG = com.google.code.microlog4android.LoggerFactory.getLogger(Bootstrap.class);

   public static synchronized void initOnce(Context context) {
      if (!initialized) {
         // The flag is set before any step runs, so if a later step throws, every later call still
         // takes the ignored branch and setup is not retried.
         initialized = true;
         try {
            com.nullwire.trace.ExceptionHandler.register(context, "http://reports.example/server.php");
         } catch (Throwable throwable) {
            // A failed registration is printed and swallowed so the rest of setup still runs.
            throwable.printStackTrace();
         }

         // configure the platform components
         LibraryWrapper.init(
                 new AssetResolver(context),
                 new ImageDecoder(),
                 new AnalyticsTracker(context, "ANALYTICS_API_KEY"),
                 new AndroidPlatform(context)
         );

         // set up logging handler and format
         LogCatAppender handler = new LogCatAppender();
         LogFormatter formatter = new LogFormatter();
         handler.setFormatter(formatter);
         com.google.code.microlog4android.Logger.addAppender(handler);

         // build and log initialization summary
         StringBuilder summary = new StringBuilder(256);
         summary.append("GameStaticInit at ").append(AppClock.now());
         LOG.info(summary.toString());
      } else {
         StringBuilder summary = new StringBuilder(256);
         summary.append("GameStaticInit (ignored) at ").append(AppClock.now());
         LOG.warn(summary.toString());
      }
   }
}
