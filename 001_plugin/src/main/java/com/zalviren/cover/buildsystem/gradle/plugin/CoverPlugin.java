package com.zalviren.cover.buildsystem.gradle.plugin;

import javax.inject.Inject;

import org.gradle.api.Plugin;
import org.gradle.api.Project;
import org.gradle.tooling.provider.model.ToolingModelBuilderRegistry;

/**
 * Plugin used to provide meta information about a gradle build so we can run
 * Diffblue Cover from the command line.
 */
public class CoverPlugin implements Plugin<Project> {
  private final ToolingModelBuilderRegistry registry;
  private final DownloadManager downloads = new DownloadManager();

  @Inject
  public CoverPlugin(final ToolingModelBuilderRegistry registry) {
    this.registry = registry;
    registry.register(downloads);
  }

  @Override
  public void apply(final Project project) {
    registry.register(new ProjectModuleModelBuilder());
    downloads.configure(project);
    JacocoManager.configure(project);
  }
}
