package app.util;

import java.util.Map;

/** Logs various application analytics (session start/end, events).
 */
public interface AnalyticsSink {

  void startSession();

  void setUserId(String val);

  /**
   * Analytics adds an eventTime entry to params before this is called.
   */
  void logEvent(String name, Map params);

  void endSession();
}
