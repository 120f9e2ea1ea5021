package com.zalviren.dependency.result;

import com.zalviren.cover.logging.Logging;
import com.zalviren.cover.plugin.model.PluginResult;
import com.zalviren.dependency.i18n.Messages;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.Marker;

/** Represents the result of a maven or gradle build. */
public class BuildResult {

  private static final Logger logger = Logging.getLogger(BuildResult.class);
  private static final Marker marker = Logging.getMarker();
  private boolean printed = false;
  private final int exitCode;
  private final Optional<Throwable> exception;
  private final List<String> outputLines;
  private final List<String> errorLines;
  private final List<PluginResult> messages;
  private final boolean timedOut;
  private Optional<String> commandLine;

  /**
   * Construct an immutable instance.
   *
   * @param exitCode The process' exit code.
   * @param exception the exception that occurred, if any.
   * @param outputLines A list of the build tool's non-error output.
   * @param errorLines A list of the build tool's error output.
   * @param buildErrors A list of build errors that occurred, if any.
   * @param timedOut true only if the build timed-out or exceeded the limit
   */
  public BuildResult(int exitCode,
      @Nullable Throwable exception,
      List<String> outputLines,
      List<String> errorLines,
      List<PluginResult> buildErrors,
      boolean timedOut) {
    this.exitCode = exitCode;
    this.exception = Optional.ofNullable(exception);
    this.outputLines = Collections.unmodifiableList(filterDiffblueLines(outputLines));
    this.errorLines = Collections.unmodifiableList(filterDiffblueLines(errorLines));
    this.messages = buildErrors;
    this.timedOut = timedOut;
    this.commandLine = Optional.empty();
  }

  protected static void logLine(String line) {
    String fixedOutputForLog =
        line.replace("http://cwiki.apache.org", "https://cwiki.apache.org")
            .replace("from dbNexus: http:", "from dbNexus: https:");

    logger.info(marker, "> {}", fixedOutputForLog);
  }

  /**
   * Whether the Build was successful or not. A build is deemed successful if it exits with code 0.
   *
   * @return true if the build was successful, otherwise false.
   */
  public final boolean isSuccess() {
    return exitCode == 0;
  }

  /**
   * Logs the output (normal and error output) of the build tool. If the build tool has already been
   * printed, calling this method has no effect.
   *
   * @param buildTool the build tool that was used
   */
  public final void logOutput(String buildTool) {
    if (printed) {
      return;
    }

    if (!outputLines.isEmpty()) {
      logger.info(marker, MessageFormat.format(Messages.standard_output_of_build_tool, buildTool));
      outputLines.forEach(BuildResult::logLine);
    }

    if (!errorLines.isEmpty()) {
      logger.info(marker, MessageFormat.format(Messages.standard_error_of_build_tool, buildTool));
      errorLines.forEach(BuildResult::logLine);
    }

    printed = true;
  }

  /** Returns the exit code of the build. */
  public final int getExitCode() {
    return this.exitCode;
  }

  /** Returns a list of all stdout lines from the output of the build. */
  public final List<String> getOutputLines() {
    return this.outputLines;
  }

  /** Returns a list of all stderr lines from the output of the build. */
  public final List<String> getErrorLines() {
    return this.errorLines;
  }

  /** Returns the Exception thrown by the build, if an exception was thrown. */
  public final Optional<Throwable> getException() {
    return this.exception;
  }

  private static List<String> filterDiffblueLines(List<String> lines) {
    return lines.stream()
        .filter(line -> !line.startsWith("[DIFFBLUE]"))
        .collect(Collectors.toList());
  }

  public final void setCommandLine(@Nullable String commandLine) {
    this.commandLine = Optional.ofNullable(commandLine);
  }

  public final Optional<String> getCommandLine() {
    return this.commandLine;
  }
}
