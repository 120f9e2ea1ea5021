package com.zalviren.cover.message.coveragereport;

import com.zalviren.cover.message.Message;

import java.nio.file.Path;

/**
 * A coverage report is missing.
 */
public final class NoCoverageReportMessage extends Message {
  /**
   * Creates the message.
   *
   * @param report the missing report
   */
  public NoCoverageReportMessage(final Path report) {
    super("The coverage report " + report + " does not exist", null);
  }
}
