package com.zalviren.cover.plugin.model;

import java.io.File;
import java.util.List;

import javax.annotation.Nullable;

/**
 * The settings of one module of a build: what is needed to compile, run and report on its tests.
 */
public interface ProjectSettings {
  /** Returns the encoding of the module's sources. */
  @Nullable
  String getEncoding();

  /** Returns the directories that hold the module's JUnit XML reports. */
  @Nullable
  List<String> getJunitReport();

  /** Returns the class path that the module's tests run with. */
  @Nullable
  List<File> getClasspath();

  /** Returns the Java version that the module is compiled for. */
  @Nullable
  String getComplianceLevel();

  /** Returns the module's production source directories. */
  @Nullable
  List<File> getProductionSources();

  /** Returns the module's test source directories. */
  @Nullable
  List<File> getTestSources();

  /** Returns the directory of the module's compiled production classes. */
  @Nullable
  File getProductionClasses();

  /** Returns the directory of the module's compiled test classes. */
  @Nullable
  File getTestClasses();
}
