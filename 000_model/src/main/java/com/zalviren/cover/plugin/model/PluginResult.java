package com.zalviren.cover.plugin.model;

import com.zalviren.cover.buildsystem.model.State;

import javax.annotation.Nullable;

/**
 * The result of one task of a build, read back from the build's output.
 */
public interface PluginResult extends PluginMessage {
  /** Returns the name of the project that the task belongs to. */
  String getProject();

  /** Returns the name of the task. */
  String getTask();

  /** Returns the failure of the task, if it failed. */
  @Nullable
  String getFailure();

  /** Returns the state of the task. */
  State getState();
}
