package com.zalviren.cover.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.MarkerFactory;

/**
 * The loggers of the program.
 */
public final class Logging {
  private static final Marker MARKER = MarkerFactory.getMarker("COVER");

  private Logging() {
  }

  /**
   * Returns the logger of a class.
   *
   * @param type the class
   * @return its logger
   */
  public static Logger getLogger(final Class<?> type) {
    return LoggerFactory.getLogger(type);
  }

  /** Returns the marker of the lines meant for the user. */
  public static Marker getMarker() {
    return MARKER;
  }
}
