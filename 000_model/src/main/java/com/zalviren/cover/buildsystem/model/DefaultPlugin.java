package com.zalviren.cover.buildsystem.model;

import java.io.Serializable;

import javax.annotation.Nullable;

/**
 * A plugin applied to a module of a build.
 */
public final class DefaultPlugin implements Plugin, Serializable {
  private final String groupId;
  private final String artifactId;
  private final String version;
  private final String className;

  /**
   * Creates a plugin.
   *
   * @param groupId the group of the plugin's id
   * @param artifactId the name of the plugin's id
   * @param version the plugin's version
   * @param className the plugin's class name
   */
  public DefaultPlugin(
      @Nullable final String groupId,
      @Nullable final String artifactId,
      @Nullable final String version,
      @Nullable final String className) {
    this.groupId = groupId;
    this.artifactId = artifactId;
    this.version = version;
    this.className = className;
  }

  @Override
  public String getGroupId() {
    return groupId;
  }

  @Override
  public String getArtifactId() {
    return artifactId;
  }

  @Override
  public String getVersion() {
    return version;
  }

  @Override
  public String getClassName() {
    return className;
  }
}
