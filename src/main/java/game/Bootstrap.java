package game;

import android.content.Context;
import app.util.AppClock;

public class Bootstrap {
   private static boolean initialized;
   private static final com.google.a.a.d_2 LOG = com.google.a.a.c_2.a(Bootstrap.class);

   /**
    * Only the first call initializes; later calls just log. The flag is set before the work, so a
    * failed setup is not retried.
    */
   public static synchronized void initOnce(Context context) {
      if (!initialized) {
         initialized = true;
         try {
            // Any Throwable from this reporter setup is printed and swallowed, so the rest of the
            // setup still runs.
            com.a.a.c_2.a(context, "http://reports.example/server.php");
         } catch (Throwable throwable) {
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
         com.google.a.a.c.c_2 handler = new com.google.a.a.c.c_2();
         // The handler is installed before the summary is logged, so that line already uses this
         // formatter.
         LogFormatter formatter = new LogFormatter();
         handler.a(formatter);
         com.google.a.a.d_2.a(handler);

         // build and log initialization summary
         StringBuilder summary = new StringBuilder(256);
         summary.append("GameStaticInit at ").append(AppClock.now());
         LOG.a(summary.toString());
      } else {
         StringBuilder summary = new StringBuilder(256);
         summary.append("GameStaticInit (ignored) at ").append(AppClock.now());
         LOG.b(summary.toString());
      }
   }
}
