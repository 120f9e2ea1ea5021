/*
 * Writes a two-module sample build, the root project sample and its module lib, and checks what
 * GradleRunner reports about lib and what it builds. One runner, created in connect and closed in
 * close, is shared by the first two tests. The refactoring and failure tests each build their own
 * sample in a fresh temporary directory and close their runner with try-with-resources, so the
 * shared build is left untouched. writeSample and write are also used by CoverPluginTest.
 */
package com.zalviren.dependency.gradletooling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalviren.cover.buildsystem.model.ProjectModule;
import com.zalviren.cover.exception.BaseException;
import com.zalviren.cover.plugin.model.ProjectSettings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Optional;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs GradleRunner on a sample two-module build with Debian's Gradle 4.4.1. */
class GradleRunnerTest {
  /**
   * The gradle.installation system property must be set; Paths.get throws NullPointerException on
   * null, which would fail class initialisation.
   */
  static final Path GRADLE_HOME = Paths.get(System.getProperty("gradle.installation"));

  @TempDir
  static Path root;
  static GradleRunner runner;

  /** Writes a sample build: the root project and the module lib, both Java with JUnit tests. */
  static void writeSample(final Path dir, final String libCode) throws IOException {
    write(dir.resolve("settings.gradle"), "rootProject.name = 'sample'\ninclude 'lib'\n");
    // Each setting here shows up in an assertion: ISO-8859-1 as the label, 1.8 as the compliance
    // level, 0.8.12 as the JaCoCo plugin version, and junit-4.13.2.jar on the class path.
    write(dir.resolve("build.gradle"), "allprojects {\n"
        + "  apply plugin: 'java'\n  apply plugin: 'jacoco'\n"
        + "  repositories { mavenLocal(); mavenCentral() }\n"
        + "  dependencies { testImplementation 'junit:junit:4.13.2' }\n"
        + "  jacoco { toolVersion = '0.8.12' }\n"
        + "  sourceCompatibility = '1.8'\n  targetCompatibility = '1.8'\n"
        + "  tasks.withType(JavaCompile) { options.encoding = 'ISO-8859-1' }\n}\n");
    write(dir.resolve("src/main/java/a/App.java"), "package a;\npublic class App {\n"
        + "  public String hello() { return \"hi\"; }\n}\n");
    // libCode lets callers swap in a class that does not compile, as
    // executeThrowsWithTheCommandWhenTheBuildFails does.
    write(dir.resolve("lib/src/main/java/b/Lib.java"), libCode);
    write(dir.resolve("lib/src/test/java/b/LibTest.java"), "package b;\n"
        + "public class LibTest {\n  @org.junit.Test public void twice() {\n"
        + "    org.junit.Assert.assertEquals(4, Lib.twice(2));\n  }\n}\n");
  }

  static void write(final Path file, final String text) throws IOException {
    // Parent directories are created first because the source files sit in nested package folders;
    // Files.write then replaces any existing content.
    Files.createDirectories(file.getParent());
    Files.write(file, text.getBytes(StandardCharsets.UTF_8));
  }

  @BeforeAll
  static void connect() throws IOException {
    writeSample(root, "package b;\npublic class Lib {\n"
        + "  public static int twice(int x) { return 2 * x; }\n}\n");
    runner = new GradleRunner(root, "lib", GRADLE_HOME);
  }

  @AfterAll
  static void close() {
    runner.close();
  }

  @Test
  void describesTheModule() {
    // toString gives the build tool type followed by the Gradle version of the installation.
    assertEquals("GRADLE 4.4.1", runner.toString());
    // Only the root build.gradle is listed, since lib has no build file of its own.
    assertEquals(Collections.singletonList(root.resolve("build.gradle")), runner.getPomFiles());
    // The label is the source encoding set on every JavaCompile task.
    assertEquals(Optional.of("ISO-8859-1"), runner.getLabel());
    final ProjectSettings settings = runner.getReporter();
    assertEquals("1.8", settings.getComplianceLevel());
    assertEquals(Collections.singletonList(root.resolve("lib/src/main/java").toFile()),
        settings.getProductionSources());
    assertEquals(root.resolve("lib/build/classes/java/main").toFile(), settings.getProductionClasses());
    assertTrue(settings.getClasspath().stream().anyMatch(f -> f.getName().equals("junit-4.13.2.jar")));
    // The settings object is a ProjectModule, so the module-level getters can be checked too.
    final ProjectModule module = (ProjectModule) settings;
    // The parent module's name is the root project name from settings.gradle, and the build system
    // name and version come from the Gradle installation.
    assertEquals(Arrays.asList("lib", "sample", "gradle", "4.4.1"), Arrays.asList(module.getModuleName(),
        module.getParentModuleName(), module.getName(), module.getVersion()));
    assertEquals(root.resolve("lib").toFile(), module.getLocation());
    assertEquals(Collections.singletonList(root.resolve("lib/build/test-results/test").toString()),
        module.getJunitReport());
    assertEquals(Collections.singletonList(
        root.resolve("lib/build/reports/jacoco/test/jacocoTestReport.xml").toString()),
        module.getJacocoReport());
    assertTrue(module.getPlugins().stream().anyMatch(plugin -> "0.8.12".equals(plugin.getVersion())
        && plugin.getClassName().endsWith("JacocoPlugin")));
  }

  @Test
  void executeBuildsTheModule() {
    // execute compiles lib, runs its tests and writes the JaCoCo report, as the next three checks
    // confirm.
    runner.execute();
    final Path lib = root.resolve("lib/build");
    assertTrue(Files.exists(lib.resolve("classes/java/main/b/Lib.class")));
    assertTrue(Files.exists(lib.resolve("test-results/test/TEST-b.LibTest.xml")));
    assertTrue(Files.exists(lib.resolve("reports/jacoco/test/jacocoTestReport.xml")));
    // After the build, the path mappings hold a single entry linking lib's main source directory
    // to its compiled classes.
    assertEquals(Collections.singletonMap(root.resolve("lib/src/main/java"),
        root.resolve("lib/build/classes/java/main")), runner.getPathMappings());
  }

  @Test
  void resolveFilesRunsTheRecipeAndReturnsTheChangedFiles(@TempDir final Path dir) throws IOException {
    writeSample(dir, "package b;\npublic class Lib {\n"
        + "  public static int twice(int x) { return 2 * x; }\n}\n");
    final Path recipe = dir.resolve("recipe.yml");
    write(recipe, "type: specs.openrewrite.org/v1beta/recipe\n"
        + "name: com.zalviren.cover.refactoring.Recipe\nrecipeList:\n"
        + "  - org.openrewrite.java.ChangeMethodName:\n"
        + "      methodPattern: a.App hello()\n      newMethodName: greet\n"
        + "  - org.openrewrite.java.ChangeMethodName:\n"
        + "      methodPattern: org.junit.Assert assertEquals(..)\n      newMethodName: assertSame\n");
    try (GradleRunner rewriting = new GradleRunner(dir, "DiffblueRootModuleName", GRADLE_HOME)) {
      // Changed files come back relative to the project directory: one main source in the root
      // project and one test source in lib.
      assertEquals(Arrays.asList(Paths.get("src/main/java/a/App.java"), Paths.get("lib/src/test/java/b/LibTest.java")),
          rewriting.resolveFiles(recipe));
      assertTrue(new String(Files.readAllBytes(dir.resolve("src/main/java/a/App.java")),
          StandardCharsets.UTF_8).contains("public String greet()"));

      // Malformed YAML must make resolveFiles throw a BaseException whose text starts with the
      // refactoring failure message.
      write(recipe, "type: [unclosed\n");
      final BaseException e = assertThrows(BaseException.class, () -> rewriting.resolveFiles(recipe));
      assertTrue(e.getMessage().startsWith("The refactoring failed"), e.getMessage());
    }
  }

  @Test
  void executeThrowsWithTheCommandWhenTheBuildFails(@TempDir final Path broken) throws IOException {
    // The syntax error in Lib makes compilation fail; both BuildSystemMessage forms for a failed
    // command begin with "The build failed".
    writeSample(broken, "package b;\npublic class Lib { oops }\n");
    try (GradleRunner failing = new GradleRunner(broken, "lib", GRADLE_HOME)) {
      final BaseException e = assertThrows(BaseException.class, failing::execute);
      assertTrue(e.getMessage().startsWith("The build failed"), e.getMessage());
    }
  }
}
