package com.zalviren.cover.buildsystem.model;

import javax.annotation.Nullable;

/**
 * A plugin applied to a module of a build.
 */
public interface Plugin {
  /** Returns the group of the plugin's id, if known. */
  @Nullable
  String getGroupId();

  /** Returns the name of the plugin's id, if known. */
  @Nullable
  String getArtifactId();

  /** Returns the plugin's version, if known. */
  @Nullable
  String getVersion();

  /** Returns the plugin's class name, if known. */
  @Nullable
  String getClassName();
}
