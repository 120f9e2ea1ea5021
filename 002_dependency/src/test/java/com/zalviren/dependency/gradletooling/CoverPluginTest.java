/*
 * Builds the same sample as GradleRunnerTest and adds a failing test and a file-based Maven
 * repository holding one jar. A GradleRunner is created and closed only so that it writes its init
 * script; the test then opens its own Tooling API connection and runs builds with that script. The
 * three tests share the static root, script path and connection, so the setup in connect must run
 * first. ResultParser turns the captured build output back into task events for the checks.
 */
package com.zalviren.dependency.gradletooling;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalviren.cover.buildsystem.model.Download;
import com.zalviren.cover.buildsystem.model.State;
import com.zalviren.cover.plugin.model.PluginResult;
import com.zalviren.dependency.parser2.ResultParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.gradle.tooling.GradleConnectionException;
import org.gradle.tooling.GradleConnector;
import org.gradle.tooling.ProjectConnection;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The plugin's build-time jobs in Gradle 4.4.1, loaded by the init script that GradleRunner writes. */
class CoverPluginTest {
  @TempDir
  static Path root;
  static String initScript;
  static ProjectConnection connection;

  @BeforeAll
  static void connect() throws IOException {
    GradleRunnerTest.writeSample(root, "package b;\npublic class Lib {\n"
        + "  public static int twice(int x) { return 2 * x; }\n}\n");
    // FailingTest makes :lib:test fail unless failures are ignored or the test is excluded, which
    // is what each test below relies on.
    GradleRunnerTest.write(root.resolve("lib/src/test/java/b/FailingTest.java"), "package b;\n"
        + "public class FailingTest {\n  @org.junit.Test public void fails() {\n"
        + "    org.junit.Assert.fail(\"no\");\n  }\n}\n");
    // The path follows the group/artifact/version layout, so com.example:thing:1.0 resolves from
    // root/repo; its content is just the text read back at 1060.
    GradleRunnerTest.write(root.resolve("repo/com/example/thing/1.0/thing-1.0.jar"), "thing");
    // Appends to the build.gradle that writeSample wrote, adding the local repository to every
    // project.
    Files.write(root.resolve("build.gradle"), ("allprojects { repositories { maven { url '"
        + root.resolve("repo").toUri() + "' } } }\n").getBytes(), java.nio.file.StandardOpenOption.APPEND);
    new GradleRunner(root, "lib", GradleRunnerTest.GRADLE_HOME).close();
    // The file name carries 1.0.0, the value of Constants.GRADLE_PLUGIN_VERSION.
    initScript = Paths.get(System.getProperty("java.io.tmpdir"), "cover-init-1.0.0.gradle").toString();
    connection = GradleConnector.newConnector().forProjectDirectory(root.toFile())
        .useInstallation(GradleRunnerTest.GRADLE_HOME.toFile()).connect();
  }

  @AfterAll
  static void close() {
    connection.close();
  }

  /** Runs :lib:test with the init script and returns its output. */
  static String test(final String... properties) {
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    // Each call starts a fresh build on the shared connection; the given -P properties follow the
    // init script and -i arguments.
    connection.newBuild().forTasks(":lib:test").setStandardOutput(output)
        .withArguments("--init-script", initScript, "-i").addArguments(properties).run();
    return output.toString();
  }

  @Test
  void jacocoReportFollowsTestsAndTestPropertiesApply() {
    // ignoreFailures=true lets the build pass despite FailingTest, so run() does not throw and the
    // JaCoCo report is written.
    final String output = test("-PignoreFailures=true");
    final Path report = root.resolve("lib/build/reports/jacoco/test/jacocoTestReport.xml");
    assertTrue(Files.exists(report));
    // The plugin prints the report path as a JSON object between the two markers.
    assertTrue(output.contains("(diffblue-json){\"jacocoXmlReport\":\"" + report + "\"}(/diffblue-json)"));
    // \R splits on any line break; only STARTED events are kept, mapped to task names.
    final List<String> ran = ResultParser.parseResults(Arrays.asList(output.split("\\R"))).stream()
        .filter(result -> result.getState() == State.STARTED).map(PluginResult::getTask)
        .collect(Collectors.toList());
    assertTrue(ran.containsAll(Arrays.asList("test", "jacocoTestReportDeletePrevious",
        "jacocoTestReportPrepareEmptyExec", "jacocoTestReport")), ran.toString());

    test("-PincludeTests=b/*", "-PexcludeTests=**/FailingTest*");
    assertArrayEquals(new String[] {"TEST-b.LibTest.xml"},
        root.resolve("lib/build/test-results/test").toFile().list((dir, name) -> name.endsWith(".xml")));
  }

  @Test
  void taskEventsReadBackWithTheFailure() {
    final ByteArrayOutputStream output = new ByteArrayOutputStream();
    // Without ignoreFailures the failing test fails the build, so run() throws, yet the output
    // written so far is still captured.
    assertThrows(GradleConnectionException.class, () -> connection.newBuild().forTasks(":lib:test")
        .setStandardOutput(output).withArguments("--init-script", initScript).run());
    final List<PluginResult> results = ResultParser.parseResults(Arrays.asList(output.toString().split("\\R")));
    final List<String> events = results.stream().map(r -> r.getTask() + " " + r.getState())
        .collect(Collectors.toList());
    // processResources is SKIPPED because the sample has no resources, and jacocoTestReport still
    // reports SUCCESS after the test task's ERROR.
    assertTrue(events.containsAll(Arrays.asList("compileJava STARTED", "compileJava SUCCESS",
        "processResources SKIPPED", "test ERROR", "jacocoTestReport SUCCESS")), events.toString());
    assertTrue(results.stream().allMatch(r -> r.getProject().equals("lib")));
    assertTrue(results.stream().filter(r -> r.getState() == State.ERROR).findFirst().get()
        .getFailure().contains("There were failing tests"));
  }

  @Test
  void downloadModelResolvesTheNamedArtifact() throws IOException {
    // The artifact's coordinates are passed as project properties, and the Download model returns
    // the file resolved from the local repository.
    final File file = connection.model(Download.class).withArguments("--init-script", initScript,
        "-P__diffblue__Download__groupId=com.example", "-P__diffblue__Download__artifactId=thing",
        "-P__diffblue__Download__version=1.0").get().getFile();
    assertEquals("thing-1.0.jar", file.getName());
    assertEquals("thing", new String(Files.readAllBytes(file.toPath())));

    // Without those properties the model request fails, and the error must carry a message.
    final GradleConnectionException e = assertThrows(GradleConnectionException.class,
        () -> connection.model(Download.class).withArguments("--init-script", initScript).get());
    assertFalse(e.getMessage().isEmpty());
  }
}
