package com.zalviren.cover.commons.dependency;

/**
 * The kind of build tool that builds a project.
 */
public enum BuildToolType {
  MAVEN,
  GRADLE
}
