package com.zalviren.cover.buildsystem.model;

import com.zalviren.cover.plugin.model.ProjectSettings;

import java.io.File;
import java.util.List;

import javax.annotation.Nullable;

/**
 * The Tooling API model of a module of a build and, through its sub-modules, of the module tree.
 */
public interface ProjectModule extends ProjectSettings {
  /** Returns the module's sub-modules. */
  @Nullable
  List<ProjectModule> getSubModules();

  /** Returns the module's name. */
  @Nullable
  String getModuleName();

  /** Returns the name of the module's parent, or null for the root. */
  @Nullable
  String getParentModuleName();

  /** Returns the module's directory. */
  @Nullable
  File getLocation();

  /** Returns the files of the module's JaCoCo XML reports. */
  @Nullable
  List<String> getJacocoReport();

  /** Returns the plugins applied to the module. */
  @Nullable
  List<Plugin> getPlugins();

  /** Returns the version of the build system. */
  @Nullable
  String getVersion();

  /** Returns the name of the build system. */
  @Nullable
  String getName();
}
