package com.zalviren.cover.buildsystem.model;

/**
 * The state of a task of a build.
 */
public enum State {
  STARTED,
  SUCCESS,
  SKIPPED,
  ERROR
}
