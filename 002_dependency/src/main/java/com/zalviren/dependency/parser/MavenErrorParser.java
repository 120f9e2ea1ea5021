/*
 * Keeps compiled patterns for Maven console lines, such as the error, info and warning prefixes,
 * :[line,column] positions and the [Help 1] footer, and strips leading error prefixes.
 */
package com.zalviren.dependency.parser;

import java.util.regex.Pattern;

/** Parses line-oriented Maven build output. */
public class MavenErrorParser extends ErrorParser {

  private static final Pattern errorPrefixPattern =
    Pattern.compile("^\\[ERROR]");

  private static final Pattern linePositionPattern =
    Pattern.compile(":\\[\\d+,\\d+]");

  private static final Pattern infoWarningPattern =
    Pattern.compile("^\\[(INFO|WARNING)].*");

  private static final Pattern helpFooterPattern =
    Pattern.compile("^\\[ERROR] (.*?)-> \\[Help 1]$");

  private static final Pattern errorPrefixesPattern =
    Pattern.compile("^(\\[ERROR][ \\t]?)+");

  private static final Pattern digitsPattern =
    Pattern.compile("\\d+");

  /**
   * Remove Maven specific prefixes from the lines like `[ERROR]`.
   */
  private static String stripErrorPrefixes(String message) {
    // Only the leading run is removed: "[ERROR] [ERROR] x" becomes "x", while an [ERROR] later in
    // the line stays.
    return errorPrefixesPattern.matcher(message).replaceFirst("");
  }

}
