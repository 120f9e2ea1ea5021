package com.zalviren.cover.buildsystem.gradle.plugin;

import groovy.json.JsonOutput;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Optional;

import org.gradle.api.Action;
import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.logging.Logger;
import org.gradle.api.plugins.JavaPlugin;
import org.gradle.api.tasks.testing.Test;
import org.gradle.testing.jacoco.plugins.JacocoPlugin;
import org.gradle.testing.jacoco.plugins.JacocoTaskExtension;
import org.gradle.testing.jacoco.tasks.JacocoReport;

/**
 * Handles any configuration needs of the Jacoco Plugin and associated tasks.
 */
class JacocoManager {
  private final Project project;
  private final Logger logger;
  private final Safely safely;

  static void configure(final Project project) {
    final JacocoManager manager = new JacocoManager(project);

    project.afterEvaluate(evaluated -> manager.configure());
  }

  JacocoManager(final Project project) {
    this.project = project;
    this.logger = project.getLogger();
    this.safely = new Safely(logger);
  }

  void configure() {
    if (configurePlugins()) {
      configureTasks();
    }
  }

  boolean configurePlugins() {
    if (!this.project.getPlugins().hasPlugin(JavaPlugin.class)) {
      return false;
    }

    logger.info("Configuring Jacoco Plugin for use with Diffblue Cover");

    // Jacoco Plugin requires the java plugin. Since normally java plugin will be
    // included it is not certain that the jacoco plugin will be (meaning the
    // tasks we are looking for might not exist). So we go ahead and add this
    // plugin so that the tasks we are looking for exist.
    project.getPlugins().apply(JacocoPlugin.class);

    return true;
  }

  void configureTasks() {
    Test test = configureTestTask();
    JacocoReport jacocoReport = configureJacocoReportTask(test);
    Task jacocoReportDeletePrevious = configureJacocoReportDeletePrevious(jacocoReport);
    Task jacocoReportPrepareEmptyExec = configureJacocoReportPrepareEmptyExecTask(
        test,
        jacocoReport);

    // Disable caching for the tasks that we care about, so that the coverage
    // information is always fresh.
    configureTasksDisableCaching(jacocoReport, jacocoReportDeletePrevious,
        jacocoReportPrepareEmptyExec);
  }

  private void configureTasksDisableCaching(Task... tasks) {
    for (Task task : tasks) {
      safely.runFirst(
          () -> //
              task.doNotTrackState("Cover needs fresh coverage information"),
          () -> //
              task.getOutputs().upToDateWhen(t -> false)
      );
    }
  }

  private Test configureTestTask() {
    final Test test = //
        (Test) project.getTasks().withType(Test.class).getByName("test");

    logger.info("Configuring task {} for use with Diffblue Cover", test.getPath());

    final Optional<Boolean> ignoreFailures = //
        Optional.ofNullable(project.findProperty("ignoreFailures"))
            .map("true"::equals);
    ignoreFailures //
        .ifPresent(test::setIgnoreFailures);

    final Optional<String> excludeTests =
        Optional.ofNullable(project.findProperty("excludeTests"))
            .map(Object::toString);
    excludeTests //
        .ifPresent(test::exclude);

    final Optional<String> includeTests = //
        Optional.ofNullable(project.findProperty("includeTests"))
            .map(Object::toString);
    includeTests //
        .ifPresent(test::include);

    logger.info("ignoreFailures: {}", test.getIgnoreFailures());
    logger.info("excludes: {}", test.getExcludes());
    logger.info("includes: {}", test.getIncludes());

    return test;
  }

  private JacocoReport configureJacocoReportTask(final Test test) {
    final JacocoReport jacocoReport = //
        (JacocoReport) project.getTasks().withType(JacocoReport.class).getByName(
            "jacocoTestReport");

    logger.info("Configuring task {} for use with Diffblue Cover", jacocoReport.getPath());

    test.finalizedBy(jacocoReport);

    // Always run this task, even if the `test` task fails
    jacocoReport.setOnlyIf(spec -> true);

    setJacocoReportXmlRequired(jacocoReport);

    jacocoReport.doLast(task -> {
      // Report the location of the xml report once it has been produced
      final String json = JsonOutput.toJson(Collections.singletonMap(
          "jacocoXmlReport",
          getJacocoReportOutputLocation(jacocoReport)
              .map(File::getAbsoluteFile)
              .map(File::toString)
              .orElse(null)
      ));
      logger.info("(diffblue-json){}(/diffblue-json)", json);
    });

    return jacocoReport;
  }

  private Task configureJacocoReportDeletePrevious(JacocoReport jacocoReport) {
    return project.getTasks().create(jacocoReport.getName() + "DeletePrevious", task -> {
      logger.info("Configuring task {} for use with Diffblue Cover", task.getPath());

      jacocoReport.dependsOn(task);

      getJacocoReportOutputLocation(jacocoReport)
          .ifPresent(file -> //
              task.getDestroyables().register(file)
          );
    });
  }

  private Task configureJacocoReportPrepareEmptyExecTask(
      final Test test,
      JacocoReport jacocoReport) {
    return project.getTasks().create(jacocoReport.getName() + "PrepareEmptyExec", task -> {
      logger.info("Configuring task {} for use with Diffblue Cover", task.getPath());

      task.mustRunAfter(test);
      jacocoReport.dependsOn(task);

      Optional.ofNullable(test.getExtensions().getByType(JacocoTaskExtension.class)
              .getDestinationFile())
          .map(File::getAbsoluteFile)
          .map(File::toPath)
          .ifPresent(path -> {
            task.getOutputs().file(path);

            task.doLast(new Action<Task>() {
              @Override
              public void execute(final Task ig) {
                logger.info("preparing empty exec: {}", path);
                // Ensure the jacoco exec file is present to allow
                // Jacoco Report to run even if the test task doesn't run
                // the file will get replaced when a test task runs
                if (!Files.exists(path)) {
                  try {
                    Files.createDirectories(path.getParent());
                  } catch (IOException ignored) {
                    // Doesn't matter if something goes wrong here, if that happens
                    // then the report will fail, but that seems like the right
                    // thing to do as that means something really wrong happened
                  }
                  try {
                    Files.createFile(path);
                  } catch (IOException ignored) {
                    // Doesn't matter if something goes wrong here, if that happens
                    // then the report will fail, but that seems like the right
                    // thing to do as that means something really wrong happened
                  }
                }
              }
            });
          });
    });
  }

  private void setJacocoReportXmlRequired(JacocoReport jacocoReport) {
    // Needed in order to produce the xml data

    jacocoReport.reports(reports -> {
      safely.runFirst(
          () -> //
              reports.getXml().getRequired().set(true),
          () -> //
              {
            //noinspection deprecation
            reports.getXml().setEnabled(true);
          }
      );
    });
  }

  private Optional<File> getJacocoReportOutputLocation(JacocoReport jacocoReport) {
    return safely.<File>getFirst(
            () -> //
                jacocoReport.getReports().getXml().getOutputLocation().get().getAsFile(),
            () -> //
                jacocoReport.getReports().getXml().getDestination()
        )
        .map(File::getAbsoluteFile);
  }
}
