package com.zalviren.cover.buildsystem.gradle.plugin;

import com.zalviren.cover.buildsystem.model.DefaultPlugin;
import com.zalviren.cover.buildsystem.model.DefaultProjectModuleBuilder;
import com.zalviren.cover.buildsystem.model.Plugin;
import com.zalviren.cover.buildsystem.model.ProjectModule;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.function.Supplier;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.gradle.api.Project;
import org.gradle.api.UnknownDomainObjectException;
import org.gradle.api.internal.plugins.DefaultPluginManager;
import org.gradle.api.plugins.PluginManager;
import org.gradle.api.reporting.DirectoryReport;
import org.gradle.api.reporting.Report;
import org.gradle.api.reporting.SingleFileReport;
import org.gradle.api.tasks.compile.JavaCompile;
import org.gradle.api.tasks.testing.Test;
import org.gradle.api.tasks.testing.TestTaskReports;
import org.gradle.plugin.use.PluginId;
import org.gradle.testing.jacoco.plugins.JacocoPlugin;
import org.gradle.testing.jacoco.plugins.JacocoPluginExtension;
import org.gradle.testing.jacoco.tasks.JacocoReport;
import org.gradle.testing.jacoco.tasks.JacocoReportsContainer;
import org.gradle.tooling.provider.model.ToolingModelBuilder;

/**
 * Builder class for gradle extracting and construction of build information.
 *
 * <p>It is important to note that this class is run from gradle's powerful
 * classpath, pay close attention to the use of gradle, internal to gradle,
 * and internal JDK classes, they and the methods used within those classes
 * may not be available to use.
 */
public class ProjectModuleModelBuilder implements ToolingModelBuilder {
  public static final String MODEL_NAME = ProjectModule.class.getName();
  private static final String IMPLEMENTATION_NAME_ATTRIBUTE_KEY = "Implementation-Version";

  /**
   * @param modelName Determines if the passed model name is requesting a {@link ProjectModule}.
   */
  @Override
  public boolean canBuild(String modelName) {
    return MODEL_NAME.equals(modelName);
  }

  /**
   * Process the project (and sub-projects) into a {@link ProjectModule}.
   *
   * @param requestedProject the requested project; processing starts from its root project.
   */
  @Override
  public Object buildAll(String modelName, Project requestedProject) {
    // Always start from the root project, regardless of the project
    // requested by the gradle tooling api.

    final Queue<Project> projects = new LinkedList<>();
    projects.add(requestedProject.getRootProject());

    final Map<File, DefaultProjectModuleBuilder> modules = new LinkedHashMap<>();
    final Map<File, List<File>> moduleTree = new LinkedHashMap<>();

    while (!projects.isEmpty()) {
      // dequeue
      Project project = projects.poll();

      // connect
      //noinspection ConstantConditions
      projects.addAll(project.getChildProjects().values());

      // create model
      DefaultProjectModuleBuilder moduleBuilder = buildModule(project);

      // discover name
      String name = project.getName();
      moduleBuilder.setName(name);

      // discover parent
      //noinspection ConstantConditions
      String parentName = project.getParent() == null ? null : project.getParent().getName();
      moduleBuilder.setParent(parentName);

      // store location
      File location = project.getProjectDir();
      moduleBuilder.setLocation(location);

      // store parent location
      //noinspection ConstantConditions
      File parentLocation = project.getParent() == null ? null : project.getParent().getProjectDir();

      // construct module tree
      moduleTree.computeIfAbsent(parentLocation, k -> new LinkedList<>())
          .add(location);

      // map project location to model
      modules.put(location, moduleBuilder);
    }

    return treeify(moduleTree, modules)
        // build the module and start connecting
        .build();
  }

  private static <T> DefaultProjectModuleBuilder treeify(
      Map<T,    /* parent */ List<T>>    moduleTree,
      Map<T,    /* location */ DefaultProjectModuleBuilder> modules) {
    // Process the found modules and connect them together
    moduleTree.forEach((parent, children) -> {
      List<DefaultProjectModuleBuilder> childModules = children.stream()
          .filter(modules::containsKey)
          .map(modules::get)
          .collect(Collectors.toList());

      DefaultProjectModuleBuilder parentModelBuilder = modules.getOrDefault(parent, null);

      // ensure the parent is recognized as a module
      if (parentModelBuilder != null) {
        // connect session
        parentModelBuilder.setSubModules(childModules);
      } else {
        // null-out the parent session of any child, indicating the recognized
        // parent is not a module.
        childModules.forEach(child -> child.setParent(null));
      }
    });

    // Only the root module is expected to have no parent
    Set<DefaultProjectModuleBuilder> roots = modules.values().stream()
        .filter(builder -> builder.getParent() == null)
        .collect(Collectors.toCollection(LinkedHashSet::new));

    assert roots.size() == 1 : "expect only a single root module when constructing a model "
        + "of the gradle project";

    return roots.stream().findFirst().get();
  }

  private DefaultProjectModuleBuilder buildModule(Project project) {
    List<String> junitReportDir = getJunitReportDir(project);
    List<String> jacocoTestReport = getJacocoTestReport(project);
    List<Plugin> activePlugins = getPlugins(project);
    String buildSystemVersion = project.getGradle().getGradleVersion();
    String testEncoding = getTestEncoding(project);

    // Queries the classpath, compliance level, sources and classes of the project.
    ProjectModule query = new QueryProjectModule(project);

    return new DefaultProjectModuleBuilder()
        .setJunitReportDirectories(junitReportDir)
        .setJacocoReportDirectories(jacocoTestReport)
        .setRuntimeClasspath(query.getClasspath())
        .setJavaComplianceLevel(query.getComplianceLevel())
        .setProductionSourceDirectories(query.getProductionSources())
        .setTestSourceDirectories(query.getTestSources())
        .setProductionClasses(query.getProductionClasses())
        .setTestClasses(query.getTestClasses())
        .setActivePlugins(activePlugins)
        .setBuildSystemVersion(buildSystemVersion)
        .setEncoding(testEncoding)
        .setBuildSystemName("gradle")
        .setName(project.getName());
  }

  /**
   * Collect information about the plugins which have been activated in this Project. Keep track of
   * version and full class name.
   */
  private @Nullable List<Plugin> getPlugins(final Project project) {

    final List<Plugin> plugins = new ArrayList<>();
    final DefaultPluginManager manager = (DefaultPluginManager) project.getPluginManager();

    for (org.gradle.api.Plugin<?> plugin : manager.getPluginContainer()) {
      final String fullClassName = plugin.getClass().getName();
      String pluginVersion;

      try {
        Optional<String> jaccoVersion = (plugin instanceof JacocoPlugin)
            ? getJacocoVersion(project)
            : getVersionFromJar(plugin);
        pluginVersion = jaccoVersion.orElse(null);
      } catch (NullPointerException e) {
        // Manifest is null
        // Version cannot be found
        pluginVersion = null;
      }

      // finally, record the found plugin
      plugins.add(
          new DefaultPlugin(
              null,
              null,
              pluginVersion,
              fullClassName
          )
      );
    }

    return plugins;
  }

  // Alternative plugin lookup relying on internal Gradle API.
  @SuppressWarnings("unused")
  private @Nullable List<Plugin> getPluginsUnstable(final Project project) {
    final PluginManager manager = project.getPluginManager();

    if (!(manager instanceof DefaultPluginManager)) {
      return null;
    }

    if (!isDefaultPluginManagerFindPluginIdForClassAvailable()) {
      return null;
    }

    return safe(
        () -> project
            .getPlugins()
            .stream()
            .map(plugin -> {
              final Optional<PluginId> possibleId =
                  ((DefaultPluginManager) manager).findPluginIdForClass(plugin.getClass());

              if (!possibleId.isPresent()) {
                return null;
              }

              final PluginId pluginId = possibleId.get();
              final String groupId = pluginId.getNamespace();
              final String artifactId = pluginId.getName();

              final Optional<String> possibleVersion = getVersionFromJar(plugin);
              final String version;
              if (possibleVersion != null) {
                version = possibleVersion.orElse(project.getGradle().getGradleVersion());
              } else {
                version = null;
              }

              return new DefaultPlugin(
                  groupId,
                  artifactId,
                  version,
                  null
              );
            })
            .filter(Objects::nonNull)
            .collect(Collectors.toList())
    );
  }

  private static Optional<String> getJacocoVersion(Project project) {
    return //
        Optional
            .ofNullable(
                project
                    .getExtensions()
                    .findByType(JacocoPluginExtension.class)
            )
            .map(JacocoPluginExtension::getToolVersion);
  }

  private static @Nullable Optional<String> getVersionFromJar(org.gradle.api.Plugin<?> plugin) {
    final URI pluginJarLocation;

    try {
      pluginJarLocation = //
          plugin
              .getClass()
              .getProtectionDomain()
              .getCodeSource()
              .getLocation()
              .toURI();
    } catch (URISyntaxException ignored) {
      return null;
    }

    // Perform a protected load of the found manifest
    try (final JarFile jarFile = new JarFile(Paths.get(pluginJarLocation).toFile())) {
      return //
          Optional.ofNullable(
              jarFile
                  .getManifest()
                  .getMainAttributes()
                  .getValue(IMPLEMENTATION_NAME_ATTRIBUTE_KEY)
          );
    } catch (IOException ignored) {
      return Optional.empty();
    }
  }

  /**
   * Collect information about the directory holding JUnit XML report.
   */
  private @Nullable List<String> getJunitReportDir(final Project project) {
    return safe(
        () ->
            project
                .getTasks()
                .withType(Test.class)
                .stream()
                .map(Test::getReports)
                .map(TestTaskReports::getJunitXml)
                .map(this::getOutput)
                .filter(Objects::nonNull)
                .map(File::getAbsolutePath)
                .collect(Collectors.toList())
    );
  }

  /**
   * Collect information about the files holding Jacoco coverage report.
   */
  private @Nullable List<String> getJacocoTestReport(final Project project) {
    return safe(
        () -> {
          final Collection<File> files =
              project
                  .getTasks()
                  .withType(JacocoReport.class)
                  .stream()
                  .map(JacocoReport::getReports)
                  .map(JacocoReportsContainer::getXml)
                  .map(this::getOutput)
                  .collect(Collectors.toList());

          return filesToPaths(files);
        }
    );
  }

  /**
   * Collect information about the directory holding information about the
   * encoding used during compilation.
   */
  private @Nullable String getTestEncoding(final Project project) {
    return safe(
        () ->
            ((JavaCompile) project.getTasks().withType(JavaCompile.class).getByName("compileTestJava"))
                .getOptions()
                .getEncoding()
    );
  }

  /**
   * Converts a list of files to a list of the corresponding string paths.
   */
  private @Nullable List<String> filesToPaths(final @Nullable Collection<File> files) {
    if (files == null) {
      return null;
    }
    return files.stream().map(File::getAbsolutePath).collect(Collectors.toList());
  }

  @Nullable
  private <R> R safe(final Supplier<R> fn) {
    R result;
    try {
      result = fn.get();
    } catch (UnknownDomainObjectException ignored) {
      return null;
    }
    return result;
  }

  /**
   * Support across diverse Gradle versions.
   */
  private File getOutput(final Report report) {
    if (report instanceof DirectoryReport
        && isMethodPresent(DirectoryReport.class, "getOutputLocation")) {
      return ((DirectoryReport) report).getOutputLocation().getAsFile().getOrNull();
    }
    if (report instanceof SingleFileReport
        && isMethodPresent(SingleFileReport.class, "getOutputLocation")) {
      return ((SingleFileReport) report).getOutputLocation().getAsFile().getOrNull();
    }
    if (isMethodPresent(Report.class, "getDestination")) {
      return report.getDestination().getAbsoluteFile();
    }

    // This should not be possible
    return null;
  }

  private boolean isDefaultPluginManagerFindPluginIdForClassAvailable() {
    return isMethodPresent(DefaultPluginManager.class, "findPluginIdForClass");
  }

  static boolean isMethodPresent(final Class<?> clazz, final String method) {
    return Arrays.stream(clazz.getMethods())
        .map(Method::getName)
        .anyMatch(method::equals);
  }
}
