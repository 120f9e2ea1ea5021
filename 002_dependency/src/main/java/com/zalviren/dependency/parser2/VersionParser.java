package com.zalviren.dependency.parser2;

import com.vdurmont.semver4j.Semver;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VersionParser {

  /**
   * Finds the version in the first line that matches the pattern as a whole.
   *
   * @param versionPattern a pattern with a group named "version"
   * @param lines the lines to search, such as the output of a build tool
   * @return the version, if a line matches
   */
  public static Optional<Semver> parseVersion(final Pattern versionPattern, final List<String> lines) {
    return lines.stream()
        .map(line -> matchVersion(versionPattern, line))
        .filter(Objects::nonNull)
        .findFirst()
        .map(version -> new Semver(version, Semver.SemverType.LOOSE));
  }

  // Returns the "version" group if the whole string matches, otherwise null.
  private static String matchVersion(final Pattern versionPattern, final String stringToParse) {
    final Matcher matcher = versionPattern.matcher(stringToParse);
    String version = null;

    if (matcher.matches()) {
      version = matcher.group("version");
    }

    return version;
  }
}
