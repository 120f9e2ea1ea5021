package com.zalviren.dependency.maven;

/**
 * The environment of the Maven installation that runs a project's build.
 */
public final class MavenEnvironment {
}
