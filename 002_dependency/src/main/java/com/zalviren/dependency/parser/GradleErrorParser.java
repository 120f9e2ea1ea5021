/*
 * Keeps compiled patterns for Gradle output: the compilation-failed marker, error location lines
 * and help hint lines.
 */
package com.zalviren.dependency.parser;

import java.util.regex.Pattern;

/** Parses line-oriented Gradle build output. */
public class GradleErrorParser extends ErrorParser {

  private static final Pattern compilationFailedPattern =
    Pattern.compile("> Compilation failed;");

  /**
   * For example A.java:12: error: x gives fileName A.java and lineNumber 12.
   */
  private static final Pattern errorLocationPattern =
    Pattern.compile("(?<fileName>.*):(?<lineNumber>\\d+): error: (?<error>.*)");

  private static final Pattern helpHintPattern =
    Pattern.compile("^\\* (Try:|Get more help at https://help\\.gradle\\.org)$");
}
