package com.zalviren.cover.message.environment;

import com.zalviren.cover.message.Message;

import java.util.List;

/**
 * The build system failed.
 */
public final class BuildSystemMessage extends Message {
  /**
   * The build system failed with a description.
   *
   * @param detail what failed
   */
  public BuildSystemMessage(final String detail) {
    super("The build system failed: " + detail, null);
  }

  /**
   * A build command failed with an error.
   *
   * @param command the command
   * @param cause the error
   */
  public BuildSystemMessage(final String command, final Throwable cause) {
    super("The build failed: " + command, cause);
  }

  /**
   * A build command ended with a non-zero exit code.
   *
   * @param command the command
   * @param output the standard output of the command
   * @param error the standard error of the command
   * @param exitCode the exit code
   */
  public BuildSystemMessage(
      final String command,
      final List<String> output,
      final List<String> error,
      final int exitCode) {
    super("The build failed with exit code " + exitCode + ": " + command
        + System.lineSeparator() + String.join(System.lineSeparator(), output)
        + System.lineSeparator() + String.join(System.lineSeparator(), error), null);
  }
}
