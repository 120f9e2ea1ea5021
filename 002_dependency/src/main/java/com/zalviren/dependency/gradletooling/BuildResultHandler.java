/*
 * Lets a caller block until an asynchronous Gradle build calls back, then rethrow any failure it
 * reported. Either callback releases the one permit that awaitCompletion waits for. onFailure
 * stores the exception before releasing, so throwIfFailed, called after awaitCompletion, sees it.
 */
package com.zalviren.dependency.gradletooling;

import java.time.Duration;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import lombok.Lombok;

import org.gradle.tooling.GradleConnectionException;
import org.gradle.tooling.ResultHandler;

/**
 * Wraps and rethrows Gradle exceptions.
 */
final class BuildResultHandler implements ResultHandler<Void> {

  private final Semaphore done = new Semaphore(0);
  private final AtomicReference<GradleConnectionException> failure = new AtomicReference<>();

  @Override
  public final void onComplete(final Void unused) {
    done.release();
  }

  @Override
  public final void onFailure(final GradleConnectionException e) {
    failure.set(e);
    done.release();
  }

  public final boolean awaitCompletion(final Duration timeout) {
    try {
      // The timeout counts whole seconds only. A non-positive count, including a sub-second value
      // such as 500 ms, becomes Long.MAX_VALUE seconds, which makes the wait effectively
      // unbounded. A false result means the time ran out before any callback.
      return done.tryAcquire(timeout.getSeconds() <= 0 ? Long.MAX_VALUE : timeout.getSeconds(), TimeUnit.SECONDS);
    } catch (final InterruptedException e) {
      // An interrupt is rethrown unchecked and unwrapped, so callers see the original
      // InterruptedException.
      throw Lombok.sneakyThrow(e);
    }
  }

  public final void throwIfFailed() {
    if (failure.get() != null) {
      throw failure.get();
    }
  }
}
