package com.zalviren.dependency.tool;

import com.zalviren.cover.commons.dependency.BuildToolType;
import com.zalviren.cover.logging.Logging;
import com.zalviren.cover.plugin.model.ProjectSettings;
import com.vdurmont.semver4j.Semver;

import java.nio.file.Path;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;

public abstract class BuildTool {
  private static final Logger logger = Logging.getLogger(BuildTool.class);
  private boolean initialized = false;

  /** Gets a default timeout duration for the tool. */
  public static final Duration defaultTimeout = Duration.ZERO;

  /** Gets the type of tool. */
  public abstract BuildToolType getToolType();

  /** Runs the build tool. */
  public abstract void execute();

  /** Get the version number of the underlying build tool. */
  public abstract Optional<Semver> getVersion();

  /** Get the mapping of modified --> original pathnames. */
  public abstract Map<Path, Path> getPathMappings();

  /** Get a list of all pom.xml files for the project. */
  public abstract List<Path> getPomFiles();

  /**
   * Runs the refactoring recipes and returns the files that were changed.
   *
   * @param configLocation The location of the refactoring configuration.
   */
  public abstract List<Path> resolveFiles(Path configLocation);

  public abstract Optional<String> getLabel();

  public abstract ProjectSettings getReporter();

  /** Returns a printable version of the build tool and its version. */
  @Override
  public String toString() {
    final Optional<Semver> version = this.getVersion();
    final String type = this.getToolType().toString();
    return type + version.map((v) -> " " + v.getValue()).orElse("");
  }
}
