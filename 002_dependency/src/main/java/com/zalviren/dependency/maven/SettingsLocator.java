package com.zalviren.dependency.maven;

import java.nio.file.Path;
import java.nio.file.Paths;

public final class SettingsLocator {

  /**
   * Resolves the settings file {@code conf/settings.xml} under the given directory.
   *
   * @param location directory to resolve against
   * @return path to the settings file
   */
  private static Path resolveSettings(final Path location) {
    return location.resolve(Paths.get("conf", "settings.xml"));
  }
}
