package com.zalviren.cover.utils;

/**
 * Names and versions shared by the build tools.
 */
public final class Constants {
  /** The environment variable that names the Java home. */
  public static final String JAVA_HOME_ENV = "JAVA_HOME";

  /** The name of the Gradle plugin's jar. */
  public static final String GRADLE_PLUGIN_NAME = "cover-gradle-plugin";

  /** The version of the Gradle plugin's jar, of the model jar and of the init script. */
  public static final String GRADLE_PLUGIN_VERSION = "1.0.0";

  /** The version of OpenRewrite that the Gradle init script of the refactoring uses. */
  public static final String REWRITE_PLUGIN_VERSION = "8.89.0";

  /** The name of the Maven extension. */
  public static final String MAVEN_EXTENSION_NAME = "cover-maven-extension";

  /** The version of the Maven extension. */
  public static final String MAVEN_EXTENSION_VERSION = "1.0.0";

  /** The version of rewrite-maven-plugin. */
  public static final String REWRITE_MAVEN_PLUGIN_VERSION = "6.46.1";

  private Constants() {
  }
}
