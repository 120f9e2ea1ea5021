/*
 * Runs MavenBuildTool against sample projects written to temporary folders and checks its results.
 * The sample has a pom-packaged root with two modules, core and other. Core depends on JUnit 4 and
 * has a class and its test; other has a single class. One shared tool is built once for the core
 * module. The tests describe that module, compile it alone, apply an OpenRewrite recipe and then
 * make a broken build fail. The other tests write fresh copies into their own folders so that
 * edits and failures stay apart from the shared project.
 */
package com.zalviren.dependency.maven;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalviren.cover.commons.dependency.BuildToolType;
import com.zalviren.cover.exception.BaseException;
import com.zalviren.cover.plugin.model.ProjectSettings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Optional;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs MavenBuildTool on a sample two-module project with the machine's Maven. */
class MavenBuildToolTest {
  @TempDir
  static Path root;
  /**
   * Set once in makeTool and reused by the tests on the shared project.
   */
  static MavenBuildTool tool;

  /** Writes a sample project: an aggregator of core (a class and its JUnit test) and other. */
  static void writeSample(final Path dir, final String coreCode) throws IOException {
    // The root only aggregates, so it has no sources of its own.
    write(dir.resolve("pom.xml"), pom("root", "<packaging>pom</packaging>"
        + "<modules><module>core</module><module>other</module></modules>"));
    // Core sets Java 17 and a non-default encoding, so that getLabel and the compliance level have
    // values the test can tell apart.
    write(dir.resolve("core/pom.xml"), pom("core", "<properties>"
        + "<maven.compiler.source>17</maven.compiler.source><maven.compiler.target>17</maven.compiler.target>"
        + "<project.build.sourceEncoding>ISO-8859-1</project.build.sourceEncoding></properties>"
        + "<dependencies><dependency><groupId>junit</groupId><artifactId>junit</artifactId>"
        + "<version>4.13.2</version><scope>test</scope></dependency></dependencies>"));
    write(dir.resolve("core/src/main/java/c/Core.java"), coreCode);
    // The JUnit 4 test calls Core.one() and expects 1, so the test class compiles only after Core
    // does.
    write(dir.resolve("core/src/test/java/c/CoreTest.java"), "package c;\npublic class CoreTest {\n"
        + "  @org.junit.Test public void one() { org.junit.Assert.assertEquals(1, Core.one()); }\n}\n");
    // Other shares the Java level but has no dependencies; it checks that building core leaves
    // other untouched.
    write(dir.resolve("other/pom.xml"), pom("other", "<properties>"
        + "<maven.compiler.source>17</maven.compiler.source><maven.compiler.target>17</maven.compiler.target>"
        + "</properties>"));
    write(dir.resolve("other/src/main/java/o/Other.java"), "package o;\npublic class Other {}\n");
  }

  /**
   * Builds a minimal POM with group sample and version 1, placing the body after these
   * coordinates.
   */
  static String pom(final String artifactId, final String body) {
    return "<project xmlns=\"http://maven.apache.org/POM/4.0.0\"><modelVersion>4.0.0</modelVersion>"
        + "<groupId>sample</groupId><artifactId>" + artifactId + "</artifactId><version>1</version>"
        + body + "</project>\n";
  }

  static void write(final Path file, final String text) throws IOException {
    // Parent folders such as core/src/main/java/c must exist before the file can be written.
    Files.createDirectories(file.getParent());
    Files.write(file, text.getBytes(StandardCharsets.UTF_8));
  }

  @BeforeAll
  static void makeTool() throws IOException {
    writeSample(root, "package c;\npublic class Core {\n  public static int one() { return 1; }\n}\n");
    // The third argument is passed as null for every tool built here.
    tool = new MavenBuildTool(root.resolve("pom.xml"), "core", null);
  }

  @Test
  void describesTheModule() {
    assertEquals(BuildToolType.MAVEN, tool.getToolType());
    // The expected text pairs the tool type with a fixed Maven version, so this assertion depends
    // on the Maven installed on the machine.
    assertEquals("MAVEN 3.8.7", tool.toString());
    // Only the root POM is listed, even though the tool targets core.
    assertEquals(Collections.singletonList(root.resolve("pom.xml")), tool.getPomFiles());
    // The label is core's project.build.sourceEncoding, ISO-8859-1.
    assertEquals(Optional.of("ISO-8859-1"), tool.getLabel());
    // Core's main source folder maps to its compiled classes folder under target.
    assertEquals(Collections.singletonMap(root.resolve("core/src/main/java"),
        root.resolve("core/target/classes")), tool.getPathMappings());
    final ProjectSettings settings = tool.getReporter();
    assertEquals("17", settings.getComplianceLevel());
    // The classpath must include the resolved JUnit jar, which shows that test-scoped dependencies
    // are included.
    assertTrue(settings.getClasspath().stream().anyMatch(f -> f.getName().equals("junit-4.13.2.jar")));
    assertEquals(Collections.singletonList(root.resolve("core/src/test/java").toFile()),
        settings.getTestSources());
    assertEquals(root.resolve("core/target/test-classes").toFile(), settings.getTestClasses());
  }

  @Test
  void executeCompilesTheModuleOnly() {
    // Runs the build and then checks the outputs on disk.
    tool.execute();
    assertTrue(Files.exists(root.resolve("core/target/classes/c/Core.class")));
    assertTrue(Files.exists(root.resolve("core/target/test-classes/c/CoreTest.class")));
    // No target folder under other shows that only core was built.
    assertFalse(Files.exists(root.resolve("other/target")));
  }

  @Test
  void resolveFilesRunsTheRecipeAndReturnsTheChangedFiles(@TempDir final Path dir) throws IOException {
    // Adds an instance method hello, which the recipe below renames.
    writeSample(dir, "package c;\npublic class Core {\n  public static int one() { return 1; }\n"
        + "  public String hello() { return \"hi\"; }\n}\n");
    final Path recipe = dir.resolve("recipe.yml");
    // The recipe renames c.Core hello() to greet.
    write(recipe, "type: specs.openrewrite.org/v1beta/recipe\n"
        + "name: com.zalviren.cover.refactoring.Recipe\nrecipeList:\n"
        + "  - org.openrewrite.java.ChangeMethodName:\n"
        + "      methodPattern: c.Core hello()\n      newMethodName: greet\n");
    final MavenBuildTool rewriting = new MavenBuildTool(dir.resolve("pom.xml"), "core", null);
    // The changed file is reported relative to the project folder, not as an absolute path.
    assertEquals(Collections.singletonList(Paths.get("core/src/main/java/c/Core.java")),
        rewriting.resolveFiles(recipe));
    assertTrue(new String(Files.readAllBytes(dir.resolve("core/src/main/java/c/Core.java")),
        StandardCharsets.UTF_8).contains("public String greet()"));

    // Malformed YAML makes the rewrite run fail.
    write(recipe, "type: [unclosed\n");
    final BaseException e = assertThrows(BaseException.class, () -> rewriting.resolveFiles(recipe));
    // The message must name the plugin goal that failed, including the plugin version.
    assertTrue(e.getMessage().contains("rewrite-maven-plugin:6.46.1:run"), e.getMessage());
  }

  @Test
  void executeThrowsWithTheOutputWhenTheBuildFails(@TempDir final Path broken) throws IOException {
    writeSample(broken, "package c;\npublic class Core { oops }\n");
    // This tool is given a module name other than core.
    final MavenBuildTool failing = new MavenBuildTool(broken.resolve("pom.xml"), "DiffblueRootModuleName", null);
    final BaseException e = assertThrows(BaseException.class, failing::execute);
    // The message must carry both the exit code and Maven's compilation error text.
    assertTrue(e.getMessage().contains("exit code 1") && e.getMessage().contains("COMPILATION ERROR"),
        e.getMessage());
  }
}
