/*
 * Feeds ResultParser a mix of Gradle output lines. Some lines carry the marker prefix followed by
 * an event serialized with the same ObjectMappers. It checks that only whole marked events become
 * PluginResults, copying their project, task, state and failure.
 */
package com.zalviren.dependency.parser2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.zalviren.cover.buildsystem.model.DefaultEventMessage;
import com.zalviren.cover.buildsystem.model.State;
import com.zalviren.cover.plugin.json.ObjectMappers;
import com.zalviren.cover.plugin.model.PluginResult;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class ResultParserTest {
  @Test
  void readsBackTheLinesThatGradleSpyWritesAmongNoise() throws Exception {
    // Serializes a STARTED event with no failure, the way the build-side spy prints it.
    final String started = "[DIFFBLUE]" + ObjectMappers.create().writeValueAsString(
        new DefaultEventMessage("app", "compileJava", null, State.STARTED));
    // An ERROR event that carries an exception, so the failure field can be checked.
    final String failed = "[DIFFBLUE]" + ObjectMappers.create().writeValueAsString(
        new DefaultEventMessage("app", "test", new IllegalStateException("boom"), State.ERROR));

    // Plain lines and the marked but truncated JSON must be skipped, not cause a failure.
    final List<PluginResult> results = ResultParser.parseResults(Arrays.asList(
        "> Task :compileJava", started, "[DIFFBLUE]{\"type\":\"event\",", failed, started, "BUILD"));

    // Two results, even though the STARTED line appears twice, so the repeat must not add a third.
    assertEquals(2, results.size());
    assertEquals("app", results.get(0).getProject());
    assertEquals("compileJava", results.get(0).getTask());
    assertEquals(State.STARTED, results.get(0).getState());
    assertNull(results.get(0).getFailure());
    assertEquals(State.ERROR, results.get(1).getState());
    // The failure is stored as text, in the exception's toString form: class name, colon, message.
    assertEquals("java.lang.IllegalStateException: boom", results.get(1).getFailure());
  }
}
