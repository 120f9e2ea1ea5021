/*
 * Checks that BuildResult counts a build as successful only when the exit code is 0. Lines
 * starting with the marker prefix are removed from both its output and its error lines.
 */
package com.zalviren.dependency.result;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class BuildResultTest {
  @Test
  void succeedsOnlyOnExitCodeZeroAndDropsDiffblueLines() {
    // Both the output and the error list mix a marker line with one plain line.
    final BuildResult success = new BuildResult(0, null,
        Arrays.asList("[DIFFBLUE]{}", "BUILD SUCCESSFUL"), Arrays.asList("[DIFFBLUE]x", "warning"),
        Collections.emptyList(), false);
    // Logging the output first must not change what the getters return afterwards.
    success.logOutput("GRADLE");

    assertTrue(success.isSuccess());
    // Only the plain line remains once the marker line is filtered out.
    assertEquals(Collections.singletonList("BUILD SUCCESSFUL"), success.getOutputLines());
    assertEquals(Collections.singletonList("warning"), success.getErrorLines());
    // Exit code 1 is a failure, even with empty output.
    assertFalse(new BuildResult(1, null, Collections.emptyList(), Collections.emptyList(),
        Collections.emptyList(), false).isSuccess());
  }
}
