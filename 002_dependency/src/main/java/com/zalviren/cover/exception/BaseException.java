package com.zalviren.cover.exception;

import com.zalviren.cover.message.Message;

/**
 * An error reported to the user through a {@link Message}.
 */
public class BaseException extends RuntimeException {
  /**
   * Creates an exception with the text and cause of a message.
   *
   * @param message the message
   */
  public BaseException(final Message message) {
    super(message.getText(), message.getCause());
  }
}
