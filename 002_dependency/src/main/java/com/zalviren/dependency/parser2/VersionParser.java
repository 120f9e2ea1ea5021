package com.zalviren.dependency.parser2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VersionParser {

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
