package com.zalviren.dependency.maven;

import com.zalviren.cover.plugin.model.ProjectSettings;

import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

public final class ProjectConfig implements ProjectSettings {
  private File location;
  private List<File> classpath;
  private List<File> productionSources;
  private List<File> testSources;
  private File productionClasses;
  private File testClasses;
  private String complianceLevel;
  private String encoding;

  /**
   * Creates the settings of a module.
   *
   * @param location the module's directory
   * @param classpath the module's dependencies
   * @param productionSources the production source directories
   * @param testSources the test source directories
   * @param productionClasses the directory of the compiled production classes
   * @param testClasses the directory of the compiled test classes
   * @param complianceLevel the Java version that the module is compiled for
   * @param encoding the encoding of the sources
   */
  public ProjectConfig(
      final File location,
      final List<File> classpath,
      final List<File> productionSources,
      final List<File> testSources,
      final File productionClasses,
      final File testClasses,
      @Nullable final String complianceLevel,
      @Nullable final String encoding) {
    this.location = location;
    this.classpath = classpath;
    this.productionSources = productionSources;
    this.testSources = testSources;
    this.productionClasses = productionClasses;
    this.testClasses = testClasses;
    this.complianceLevel = complianceLevel;
    this.encoding = encoding;
  }

  @Override
  public final String getEncoding() {
    return this.encoding;
  }

  @Nullable
  public final File getLocation() {
    return this.location;
  }

  @Override
  @Nullable
  public final List<String> getJunitReport() {
    return null;
  }

  @Override
  @Nullable
  public final List<File> getClasspath() {
    return this.classpath;
  }

  @Override
  @Nullable
  public final String getComplianceLevel() {
    return this.complianceLevel;
  }


  @Override
  @Nullable
  public final List<File> getProductionSources() {
    return this.productionSources;
  }

  @Override
  @Nullable
  public final List<File> getTestSources() {
    return this.testSources;
  }

  @Override
  @Nullable
  public final File getProductionClasses() {
    return this.productionClasses;
  }

  @Override
  @Nullable
  public final File getTestClasses() {
    return this.testClasses;
  }

  private static List<File> collectFiles(final JacocoPaths paths) {
    final String javaSubdirectory = "java";
    final String mainDirectory = "main";
    final String testDirectory = "test";

    final Path jacocoPath = paths.getJacocoSourceDirectory();
    return Stream.of(
            absolutePathString(jacocoPath.resolve(testDirectory)),
            absolutePathString(jacocoPath.resolve(javaSubdirectory).resolve(testDirectory)),
            absolutePathString(jacocoPath.resolve(mainDirectory)),
            absolutePathString(jacocoPath.resolve(javaSubdirectory).resolve(mainDirectory))
    ).map(File::new).filter(File::exists).collect(Collectors.toList());
  }

  private static String absolutePathString(final Path path) {
    return path.toAbsolutePath().toString();
  }
}
