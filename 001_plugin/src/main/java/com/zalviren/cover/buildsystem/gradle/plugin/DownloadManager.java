package com.zalviren.cover.buildsystem.gradle.plugin;

import com.zalviren.cover.buildsystem.model.Download;

import java.io.File;
import java.io.Serializable;

import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.api.artifacts.Configuration;
import org.gradle.api.artifacts.dsl.DependencyHandler;
import org.gradle.tooling.provider.model.ToolingModelBuilder;

/**
 * Adds a lightweight mechanism for downloading an artifact.
 *
 * <p>The simple requirement for this class is to be able to download
 * a dependency regardless of the state of the dependency locking.
 */
public class DownloadManager implements ToolingModelBuilder {
  public static class ImmutableDownload implements Download, Serializable {
    private final File file;

    ImmutableDownload(final File file) {
      this.file = file;
    }

    @Override
    public File getFile() {
      return file;
    }
  }

  @Override
  public boolean canBuild(final String modelName) {
    return Download.class.getName().equals(modelName);
  }

  @Override
  public Object buildAll(final String modelName, final Project project) {
    assert canBuild(modelName) : "Unsupported model name: " + modelName;

    final Configuration configuration =
        project.getConfigurations().getByName("__diffblue__Download");

    final File singleFile = configuration.getSingleFile();

    return new ImmutableDownload(singleFile);
  }

  /**
   * Configure the project with dependencies in a configuration and a task
   * for acquiring the dependencies.
   *
   * <p>If any of the following properties are missing from the project,
   * then no configuration is performed:
   *
   * <ul>
   *   <li>__diffblue__Download__groupId</i>
   *   <li>__diffblue__Download__artifactId</i>
   *   <li>__diffblue__Download__version</i>
   * </ul>
   *
   * @param project the current project to modify
   */
  public void configure(final Project project) {
    final Object groupId = project.findProperty("__diffblue__Download__groupId");
    final Object artifactId = project.findProperty("__diffblue__Download__artifactId");
    final Object version = project.findProperty("__diffblue__Download__version");
    final boolean valid = groupId != null && artifactId != null && version != null;

    if (!valid) {
      return;
    }

    final Safely safely = new Safely(project.getLogger());
    final Configuration configuration = safely.<Configuration>getFirst(
        () -> project.getConfigurations().register("__diffblue__Download").get(),
        () -> project.getConfigurations().create("__diffblue__Download")).get();
    safely.runFirst(() -> configuration.getResolutionStrategy().deactivateDependencyLocking());
    configuration.setTransitive(false);

    final DependencyHandler dependencies = project.getDependencies();

    dependencies.add(
        "__diffblue__Download",
        String.format("%s:%s:%s", groupId, artifactId, version));

    final Task task = safely.<Task>getFirst(
        () -> project.getTasks().register("__diffblue__Download").get(),
        () -> project.getTasks().create("__diffblue__Download")).get();
    task.dependsOn(configuration);
  }
}
