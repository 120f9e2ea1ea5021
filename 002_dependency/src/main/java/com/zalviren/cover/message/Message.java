package com.zalviren.cover.message;

import javax.annotation.Nullable;

/**
 * A message for the user: its text, and the error that caused it, if any.
 */
public abstract class Message {
  private final String text;
  private final Throwable cause;

  protected Message(final String text, @Nullable final Throwable cause) {
    this.text = text;
    this.cause = cause;
  }

  /** Returns the text of the message. */
  public final String getText() {
    return text;
  }

  /** Returns the error that caused the message, if any. */
  @Nullable
  public final Throwable getCause() {
    return cause;
  }
}
