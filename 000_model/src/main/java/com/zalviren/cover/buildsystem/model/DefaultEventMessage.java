package com.zalviren.cover.buildsystem.model;

import com.zalviren.cover.plugin.model.PluginResult;

import java.io.Serializable;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * The event that a build prints when one of its tasks starts or ends.
 */
public final class DefaultEventMessage implements PluginResult, Serializable {
  private final String project;
  private final String task;
  @Nullable
  private final String failure;
  private final State state;

  /**
   * Creates an event.
   *
   * @param project the name of the task's project
   * @param task the name of the task
   * @param cause the failure of the task, if any
   * @param state the state of the task
   */
  public DefaultEventMessage(
      final String project,
      final String task,
      @Nullable final Throwable cause,
      final State state) {
    this.project = project;
    this.task = task;
    this.failure = cause == null ? null : cause.toString();
    this.state = state;
  }

  // Used by the JSON mapper, which then sets the fields.
  private DefaultEventMessage() {
    this(null, null, null, null);
  }

  @Override
  public String getProject() {
    return project;
  }

  @Override
  public String getTask() {
    return task;
  }

  @Nullable
  @Override
  public String getFailure() {
    return failure;
  }

  @Override
  public State getState() {
    return state;
  }

  @Override
  public boolean equals(final Object other) {
    if (!(other instanceof DefaultEventMessage)) {
      return false;
    }
    final DefaultEventMessage that = (DefaultEventMessage) other;
    return Objects.equals(project, that.project) && Objects.equals(task, that.task)
        && Objects.equals(failure, that.failure) && state == that.state;
  }

  @Override
  public int hashCode() {
    return Objects.hash(project, task, failure, state);
  }

  @Override
  public String toString() {
    return project + ":" + task + " " + state + (failure == null ? "" : " " + failure);
  }
}
