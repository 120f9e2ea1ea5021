package com.zalviren.dependency.maven;

import com.zalviren.cover.plugin.model.PluginResult;
import com.zalviren.dependency.parser2.ResultParser;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.maven.shared.invoker.InvocationOutputHandler;

/** Helper to collect output lines. */
public final class OutputCollector {
  private List<String> outputLines;
  private List<String> errorLines;
  private List<String> allLines;
  private InvocationOutputHandler outputHandler;
  private InvocationOutputHandler errorHandler;

  public OutputCollector() {
    this.outputLines = new LinkedList<>();
    this.errorLines = new LinkedList<>();
    this.allLines = new LinkedList<>();
    this.outputHandler = new LineCollector(outputLines, allLines);
    this.errorHandler = new LineCollector(errorLines, allLines);
  }

  /**
   * Gets an InvocationOutputHandler for the build tool's standard output that records each line
   * into a collection.
   */
  public final InvocationOutputHandler getOutputHandler() {
    return this.outputHandler;
  }

  /**
   * Gets an InvocationOutputHandler for the build tool's error output that records each line into a
   * collection.
   */
  public final InvocationOutputHandler getErrorHandler() {
    return this.errorHandler;
  }

  /** Returns a list of build messages parsed from the build output. */
  public final List<PluginResult> getMessages() {
    return ResultParser.parseResults(this.allLines);
  }

  public final List<String> getOutputLines() {
    return Collections.unmodifiableList(this.outputLines);
  }

  public final List<String> getErrorLines() {
    return Collections.unmodifiableList((this.errorLines));
  }

  private static final class LineCollector implements InvocationOutputHandler {
    private final List<String> outputLines;
    private final List<String> allLines;

    public LineCollector(List<String> outputLines, List<String> allLines) {
      this.outputLines = outputLines;
      this.allLines = allLines;
    }

    @Override
    public void consumeLine(String line) {
      this.outputLines.add(line);
      this.allLines.add(line);
    }
  }
}
