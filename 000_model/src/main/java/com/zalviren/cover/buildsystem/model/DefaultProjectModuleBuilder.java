package com.zalviren.cover.buildsystem.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/**
 * Builds a {@link ProjectModule}; the module it builds is serializable, with its sub-modules, so
 * that the Tooling API can hand it to the client.
 */
public final class DefaultProjectModuleBuilder implements ProjectModule, Serializable {
  private final List<ProjectModule> subModules = new ArrayList<>();
  private String name;
  private String parent;
  private File location;
  private List<String> junitReportDirectories;
  private List<String> jacocoReportDirectories;
  private List<File> runtimeClasspath;
  private String javaComplianceLevel;
  private List<File> productionSourceDirectories;
  private List<File> testSourceDirectories;
  private File productionClasses;
  private File testClasses;
  private List<Plugin> activePlugins;
  private String buildSystemVersion;
  private String buildSystemName;
  private String encoding;

  /** Sets the module's name. */
  public DefaultProjectModuleBuilder setName(final String name) {
    this.name = name;
    return this;
  }

  /** Sets the name of the module's parent, null for the root. */
  public DefaultProjectModuleBuilder setParent(@Nullable final String parent) {
    this.parent = parent;
    return this;
  }

  /** Returns the name of the module's parent, null for the root. */
  @Nullable
  public String getParent() {
    return parent;
  }

  /** Sets the module's directory. */
  public DefaultProjectModuleBuilder setLocation(final File location) {
    this.location = location;
    return this;
  }

  /** Sets the module's sub-modules. */
  public DefaultProjectModuleBuilder setSubModules(
      final List<DefaultProjectModuleBuilder> subModules) {
    this.subModules.clear();
    this.subModules.addAll(subModules);
    return this;
  }

  /** Sets the directories of the JUnit XML reports. */
  public DefaultProjectModuleBuilder setJunitReportDirectories(final List<String> directories) {
    this.junitReportDirectories = directories;
    return this;
  }

  /** Sets the files of the JaCoCo XML reports. */
  public DefaultProjectModuleBuilder setJacocoReportDirectories(final List<String> directories) {
    this.jacocoReportDirectories = directories;
    return this;
  }

  /** Sets the class path that the tests run with. */
  public DefaultProjectModuleBuilder setRuntimeClasspath(final List<File> classpath) {
    this.runtimeClasspath = classpath;
    return this;
  }

  /** Sets the Java version that the module is compiled for. */
  public DefaultProjectModuleBuilder setJavaComplianceLevel(final String complianceLevel) {
    this.javaComplianceLevel = complianceLevel;
    return this;
  }

  /** Sets the production source directories. */
  public DefaultProjectModuleBuilder setProductionSourceDirectories(final List<File> directories) {
    this.productionSourceDirectories = directories;
    return this;
  }

  /** Sets the test source directories. */
  public DefaultProjectModuleBuilder setTestSourceDirectories(final List<File> directories) {
    this.testSourceDirectories = directories;
    return this;
  }

  /** Sets the directory of the compiled production classes. */
  public DefaultProjectModuleBuilder setProductionClasses(final File classes) {
    this.productionClasses = classes;
    return this;
  }

  /** Sets the directory of the compiled test classes. */
  public DefaultProjectModuleBuilder setTestClasses(final File classes) {
    this.testClasses = classes;
    return this;
  }

  /** Sets the plugins applied to the module. */
  public DefaultProjectModuleBuilder setActivePlugins(final List<Plugin> plugins) {
    this.activePlugins = plugins;
    return this;
  }

  /** Sets the version of the build system. */
  public DefaultProjectModuleBuilder setBuildSystemVersion(final String version) {
    this.buildSystemVersion = version;
    return this;
  }

  /** Sets the encoding of the sources. */
  public DefaultProjectModuleBuilder setEncoding(final String encoding) {
    this.encoding = encoding;
    return this;
  }

  /** Sets the name of the build system. */
  public DefaultProjectModuleBuilder setBuildSystemName(final String buildSystemName) {
    this.buildSystemName = buildSystemName;
    return this;
  }

  /**
   * Returns the module, with the sub-modules that were set.
   *
   * @return the module
   */
  public ProjectModule build() {
    return this;
  }

  @Override
  public List<ProjectModule> getSubModules() {
    return subModules;
  }

  @Override
  public String getModuleName() {
    return name;
  }

  @Override
  public String getParentModuleName() {
    return parent;
  }

  @Override
  public File getLocation() {
    return location;
  }

  @Override
  public List<String> getJunitReport() {
    return junitReportDirectories;
  }

  @Override
  public List<String> getJacocoReport() {
    return jacocoReportDirectories;
  }

  @Override
  public List<File> getClasspath() {
    return runtimeClasspath;
  }

  @Override
  public String getComplianceLevel() {
    return javaComplianceLevel;
  }

  @Override
  public List<File> getProductionSources() {
    return productionSourceDirectories;
  }

  @Override
  public List<File> getTestSources() {
    return testSourceDirectories;
  }

  @Override
  public File getProductionClasses() {
    return productionClasses;
  }

  @Override
  public File getTestClasses() {
    return testClasses;
  }

  @Override
  public List<Plugin> getPlugins() {
    return activePlugins;
  }

  @Override
  public String getVersion() {
    return buildSystemVersion;
  }

  @Override
  public String getName() {
    return buildSystemName;
  }

  @Override
  public String getEncoding() {
    return encoding;
  }
}
