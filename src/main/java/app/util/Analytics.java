/*
 * Forwards analytics calls to a single static AnalyticsSink, catching and logging any exception so
 * analytics failures never reach callers. Events get an eventTime parameter from AppClock before
 * forwarding, and exceptions become events that carry their flattened stack trace. setSink must
 * run first; until then every call fails on the null sink and is only logged.
 */
package app.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Logs application analytics: sessions, events and exceptions.
 * <p>
 * This logs to a single configured analytics sink.
 */
public class Analytics {
  public static void setSink(AnalyticsSink val) {
    sink = val;
  }

  public static void setUserId(String val) {
    try {
      sink.setUserId(val);
    } catch (Exception e) {
      logger.error("Failed to set user ID", e);
    }
  }

  public static void startSession() {
    try {
      sink.startSession();
    } catch (Exception e){
      logger.error("Failed to start analytics session", e);
    }
  }

  public static void endSession() {
    try {
      sink.endSession();
    } catch (Exception e){
      logger.error("Failed to end analytics session", e);
    }
  }

  public static void logEvent(final String name, final Map parameters) {
    try {
      if (parameters.containsKey("eventTime")) {
        logger.warn("event '" + name + "' parameters should not contain eventTime; overwriting");
      }
      // Writes into the caller's map, replacing any eventTime; e.g. an elapsed time of 1234.6 is
      // stored as "1235".
      parameters.put("eventTime", String.valueOf(Math.round(AppClock.now())));
      sink.logEvent(name, parameters);
    } catch (Exception e) {
      logger.error("Failed to log analytics " + name + "-" + parameters, e);
    }
  }

  public static void logException(final String name, final String source, final Throwable exception) {
    try {
      final Map parameters = new LinkedHashMap();
      parameters.put("source", source);
      final StringWriter sw = new StringWriter();
      final PrintWriter pw = new PrintWriter(sw);

      // Split the stack trace into at most five parameters of 250 characters each.
      exception.printStackTrace(pw);
      // Runs of whitespace, newlines included, collapse to one space so the trace reads as flat
      // text.
      final String trace = sw.toString().replaceAll("\\s+", " ");

      parameters.put("traceLength", String.valueOf(trace.length()));
      // Chunks are keyed by start offset: a 600-character trace gives trace0, trace250 and
      // trace500, the last holding 100 characters, while traceLength still reports 600.
      for (int i = 0; i < trace.length() && i < 5 * 250; i += 250) {
        parameters.put("trace" + i, trace.substring(i, Math.min(trace.length(), i+250)));
      }

      logEvent(name, parameters);

    } catch (Exception e) {
      logger.error("Failed to log analytics exception " + name + "-" + source + "-" + exception, e);
    }
  }

  private static AnalyticsSink sink;
  private static final com.google.code.microlog4android.Logger logger = com.google.code.microlog4android.LoggerFactory.getLogger(Analytics.class);
}
