package com.zalviren.cover.utils;

import java.util.Locale;

/**
 * The kind of operating system.
 */
public enum OperatingSystem {
  WINDOWS,
  MAC,
  UNIX;

  /** Returns the operating system that the program runs on. */
  public static OperatingSystem ofSystem() {
    final String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
    if (name.startsWith("windows")) {
      return WINDOWS;
    }
    return name.startsWith("mac") ? MAC : UNIX;
  }
}
