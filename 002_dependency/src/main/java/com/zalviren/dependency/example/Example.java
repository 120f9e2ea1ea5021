package com.zalviren.dependency.example;

import com.zalviren.cover.plugin.model.ProjectSettings;
import com.zalviren.dependency.gradletooling.GradleRunner;
import com.zalviren.dependency.maven.MavenBuildTool;
import com.zalviren.dependency.tool.BuildTool;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Example: makes the build tool of a project, Maven when it has a {@code pom.xml} and Gradle
 * otherwise, prints what the tool tells of the project, builds it and, given a YAML recipe, runs it.
 *
 * <p>Arguments: the project directory, then in any order a YAML recipe file and, for Gradle, the
 * Gradle installation folder.
 */
public final class Example {
  private Example() {
  }

  /**
   * Runs the example.
   *
   * @param args the project directory, and optionally a recipe file and a Gradle installation
   */
  public static void main(final String[] args) {
    final Path project = Paths.get(args[0]).toAbsolutePath();
    Path recipe = null;
    Path gradleHome = null;
    for (int i = 1; i < args.length; i++) {
      final Path path = Paths.get(args[i]).toAbsolutePath();
      if (Files.isDirectory(path)) {
        gradleHome = path;
      } else {
        recipe = path;
      }
    }

    BuildTool tool = null;
    try {
      tool = Files.exists(project.resolve("pom.xml"))
          ? new MavenBuildTool(project.resolve("pom.xml"), "DiffblueRootModuleName", null)
          : new GradleRunner(project, "DiffblueRootModuleName", gradleHome);
      System.out.println("tool: " + tool);
      System.out.println("build files: " + tool.getPomFiles());
      System.out.println("path mappings: " + tool.getPathMappings());
      System.out.println("label: " + tool.getLabel().orElse(""));
      final ProjectSettings settings = tool.getReporter();
      System.out.println("classpath: " + settings.getClasspath());
      System.out.println("sources: " + settings.getProductionSources() + " " + settings.getTestSources());
      System.out.println("classes: " + settings.getProductionClasses() + " " + settings.getTestClasses());
      System.out.println("compliance level: " + settings.getComplianceLevel());
      tool.execute();
      System.out.println("execute: done");
      if (recipe != null) {
        System.out.println("changed files: " + tool.resolveFiles(recipe));
      }
    } catch (final RuntimeException e) {
      System.out.println("error: " + e.getMessage());
      System.exit(1);
    } finally {
      if (tool instanceof GradleRunner) {
        ((GradleRunner) tool).close();
      }
    }
  }
}
