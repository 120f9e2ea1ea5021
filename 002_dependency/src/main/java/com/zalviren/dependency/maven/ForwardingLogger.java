/*
 * Wraps an InvokerLogger and passes each call to the wrapped logger unchanged. The one exception
 * is single-argument debug messages, which are first handed to a consumer as well. MavenBuildTool
 * installs one of these on each invoker, so its consumer can log Maven output and pick out the
 * command line that was run.
 */
package com.zalviren.dependency.maven;

import java.util.function.Consumer;

import org.apache.maven.shared.invoker.InvokerLogger;

public final class ForwardingLogger implements InvokerLogger {
  private final InvokerLogger delegate;
  /**
   * Receives only messages given to debug(String); the variant that takes a Throwable bypasses it.
   */
  private final Consumer<String> consumer;

  public ForwardingLogger(final InvokerLogger delegate, Consumer<String> consumer) {
    this.delegate = delegate;
    this.consumer = consumer;
  }

  @Override
  public final void debug(final String message) {
    // The consumer runs before the delegate, so a line is captured even if the delegate then
    // throws.
    consumer.accept(message);
    delegate.debug(message);
  }

  @Override
  public final void debug(final String message, final Throwable throwable) {
    delegate.debug(message, throwable);
  }

  /** Always enabled so that debug lines reach the consumer. */
  @Override
  public final boolean isDebugEnabled() {
    return true;
  }

  @Override
  public final void info(final String message) {
    delegate.info(message);
  }

  @Override
  public final void info(final String message, final Throwable throwable) {
    delegate.info(message, throwable);
  }

  @Override
  public final boolean isInfoEnabled() {
    return delegate.isInfoEnabled();
  }

  @Override
  public final void warn(final String message) {
    delegate.warn(message);
  }

  public final void warn(final String message, final Throwable throwable) {
    delegate.warn(message, throwable);
  }

  @Override
  public final boolean isWarnEnabled() {
    return delegate.isWarnEnabled();
  }

  @Override
  public final void error(final String message) {
    delegate.error(message);
  }

  @Override
  public final void error(final String message, final Throwable throwable) {
    delegate.error(message, throwable);
  }

  @Override
  public final boolean isErrorEnabled() {
    return delegate.isErrorEnabled();
  }

  @Override
  public final void fatalError(final String message) {
    delegate.fatalError(message);
  }

  @Override
  public final void fatalError(final String message, final Throwable throwable) {
    delegate.fatalError(message, throwable);
  }

  @Override
  public final boolean isFatalErrorEnabled() {
    return delegate.isFatalErrorEnabled();
  }

  @Override
  public final void setThreshold(final int threshold) {
    // Threshold changes reach only the delegate; they have no effect on isDebugEnabled here.
    delegate.setThreshold(threshold);
  }

  @Override
  public final int getThreshold() {
    return delegate.getThreshold();
  }
}
