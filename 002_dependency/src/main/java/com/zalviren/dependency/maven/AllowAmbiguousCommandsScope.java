/*
 * Turns on the JDK property allowing ambiguous process commands for as long as an instance stays
 * open, and restores the value seen at construction when closed.
 */
package com.zalviren.dependency.maven;

/**
 * Allows ambiguous process commands while open and restores the previous setting when closed.
 */
public final class AllowAmbiguousCommandsScope implements AutoCloseable {

  private final String previousValue;

  public AllowAmbiguousCommandsScope() {

    previousValue = System.getProperty("jdk.lang.Process.allowAmbiguousCommands");
    System.setProperty("jdk.lang.Process.allowAmbiguousCommands", Boolean.TRUE.toString());
  }

  @Override
  public void close() {
    // Null means the property was unset before, so it is cleared.
    if (previousValue == null) {
      System.clearProperty("jdk.lang.Process.allowAmbiguousCommands");
    } else {
      System.setProperty("jdk.lang.Process.allowAmbiguousCommands", previousValue);
    }
  }
}
