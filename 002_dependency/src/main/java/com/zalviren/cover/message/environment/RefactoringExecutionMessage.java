package com.zalviren.cover.message.environment;

import com.zalviren.cover.message.Message;

import javax.annotation.Nullable;

/**
 * The refactoring recipe could not be run.
 */
public final class RefactoringExecutionMessage extends Message {
  /**
   * Creates the message.
   *
   * @param command the command that ran the recipe
   * @param cause the error, if any
   */
  public RefactoringExecutionMessage(final String command, @Nullable final Throwable cause) {
    super("The refactoring failed: " + command, cause);
  }
}
