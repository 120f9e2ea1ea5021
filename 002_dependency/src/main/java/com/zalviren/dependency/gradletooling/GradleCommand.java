/*
 * Records the tasks, arguments and JVM arguments of a Gradle run so the run can be described in
 * text and logged; it never starts a build. Callers add arguments and an optional Java home while
 * they configure the real launcher. They then call logCommand or describe, which format the
 * collected lists through message templates.
 */
package com.zalviren.dependency.gradletooling;

import com.zalviren.cover.logging.Logging;
import com.zalviren.dependency.i18n.Messages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * Non-executable description of a {@code gradle} command.
 * Encapsulates information for logging purposes.
 */
class GradleCommand {
  private static final Logger LOG = Logging.getLogger(GradleCommand.class);
  private static final Marker MARKER = Logging.getMarker();
  private final String workingDir;
  /**
   * Fixed-size view over the constructor's varargs; the task list cannot grow after construction.
   */
  private final List<String> taskArgs;
  private final List<String> environment;
  private final List<String> arguments;
  private final List<String> jvmArgs;
  /**
   * Stays null unless setJavaHome is called; logCommand uses this to choose between the template
   * with a Java home and the one with only the working directory.
   */
  private String javaHome;

  GradleCommand(final String workingDir, final String... tasks) {
    this.workingDir = workingDir;
    this.taskArgs = Arrays.asList(tasks);
    this.arguments = new ArrayList<>();
    this.jvmArgs = new ArrayList<>();
    this.environment = new ArrayList<>();
  }

  final void addArguments(final String... args) {
    this.arguments.addAll(Arrays.asList(args));
  }

  final void addJvmArguments(final String... args) {
    this.jvmArgs.addAll(Arrays.asList(args));
  }

  final void setJavaHome(final String path) {
    this.javaHome = path;
  }

  /**
   * @return this command expressed using the Gradle command line.
   */
  public final String describe() {
    // Each list is joined with single spaces, so an empty list fills its template slot with an
    // empty string.
    return MessageFormat.format(Messages.gradle_running_command,
            String.join(" ", taskArgs),
            String.join(" ", arguments),
            String.join(" ", jvmArgs),
            String.join(" ", environment));
  }

  final void logCommand() {
    LOG.info(MARKER, MessageFormat.format(Messages.gradle_running_environment,
            javaHome == null
                    ? MessageFormat.format(Messages.gradle_running_current_dir, workingDir)
                    : MessageFormat.format(Messages.gradle_running_java_home_and_current_dir, javaHome, workingDir),
            describe()));
  }
}
