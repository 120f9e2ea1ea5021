package com.zalviren.cover.message.internalexception;

import com.zalviren.cover.message.Message;

/**
 * Something happened that should not.
 */
public final class UnexpectedMessage extends Message {
  /**
   * Creates the message.
   *
   * @param detail what happened
   */
  public UnexpectedMessage(final String detail) {
    this(detail, null);
  }

  /**
   * Creates the message with its cause.
   *
   * @param detail what happened
   * @param cause the error
   */
  public UnexpectedMessage(final String detail, final Throwable cause) {
    super("Unexpected error: " + detail, cause);
  }
}
