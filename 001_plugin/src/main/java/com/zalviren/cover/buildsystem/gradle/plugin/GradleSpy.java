/*
 * Reports each Gradle task's start and outcome as JSON event lines on standard output.
 * beforeExecute emits a STARTED event, and afterExecute classifies the finished task and emits the
 * result with its failure cause. Both go through writeEventMessage, which serializes with one
 * shared static mapper and prints a marker-prefixed line.
 */
package com.zalviren.cover.buildsystem.gradle.plugin;

import com.zalviren.cover.buildsystem.model.DefaultEventMessage;
import com.zalviren.cover.buildsystem.model.State;
import com.zalviren.cover.plugin.json.ObjectMappers;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.gradle.BuildAdapter;
import org.gradle.api.Task;
import org.gradle.api.execution.TaskExecutionListener;
import org.gradle.api.tasks.TaskState;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GradleSpy extends BuildAdapter implements TaskExecutionListener {
  private static final Logger logger = LoggerFactory.getLogger(GradleSpy.class);
  private static final ObjectMapper mapper = ObjectMappers.create();

  @Override
  public void beforeExecute(final Task task) {
    final DefaultEventMessage defaultEventMessage =
        new DefaultEventMessage(task.getProject().getName(), task.getName(), null, State.STARTED);
    writeEventMessage(defaultEventMessage);
  }

  @Override
  public void afterExecute(final Task task, final TaskState taskState) {

    State EventMessageState = State.SUCCESS;
    // Skipped is tested first, so a skipped task that also has a failure is reported as SKIPPED,
    // not ERROR.
    if (taskState.getSkipped()) {
      EventMessageState = State.SKIPPED;
    } else if (taskState.getFailure() != null) {
      EventMessageState = State.ERROR;
    }

    final DefaultEventMessage defaultEventMessage =
        new DefaultEventMessage(
            task.getProject().getName(),
            task.getName(),
            taskState.getFailure() == null ? null : taskState.getFailure().getCause(),
            EventMessageState);
    writeEventMessage(defaultEventMessage);
  }

  private void writeEventMessage(final DefaultEventMessage defaultEventMessage) {
    try {
      // Prepend the message with special tokens [DIFFBLUE] so the progress listener can find
      // the events in the standard output:
      System.out.println("[" + "DIFFBLUE" + "]" + mapper.writeValueAsString(defaultEventMessage));
    } catch (JsonProcessingException e) {
      // The event is dropped with only a debug log, so a serialization problem never interrupts
      // the build.
      logger.debug(String.format("EventMessage not processed %s", defaultEventMessage), e);
    }
  }
}
