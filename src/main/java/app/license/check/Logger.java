/*
 * Routes debug, error and exception output through one static level, which is ON by default.
 * Setting it to OFF silences every method; debug and error both write under the tag "DRM_DEBUG".
 */
package app.license.check;

import android.util.Log;

class Logger {
  private static LogLevel level = LogLevel.ON;

  protected static enum LogLevel {
    ON,
    OFF
  }

  public static final void setLevel(LogLevel level) {
    Logger.level = level;
  }

  public static void logException(Exception e) {
    if (level == LogLevel.ON) {
      e.printStackTrace();
    }
  }

  public static final void debug(String message) {
    log("DRM_DEBUG", message);
  }

  public static final void log(String tag, String message) {
    if (level == LogLevel.ON) {
      Log.d(tag, message);
    }
  }

  public static final void error(String message) {
    logError("DRM_DEBUG", message);
  }

  public static final void logError(String tag, String message) {
    if (level == LogLevel.ON) {
      Log.e(tag, message);
    }
  }
}
