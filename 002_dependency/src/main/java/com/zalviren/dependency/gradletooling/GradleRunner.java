/*
 * Drives a Gradle build through the Tooling API. The constructor extracts the plugin jar, model
 * jar and init script to the temp directory and patches the jar paths into the script. It then
 * opens one connection and reads the project model, the module settings produced with the init
 * script, and the Gradle version. Later calls reuse that connection: execute runs the module's
 * build task, resolveFiles runs a rewrite task and collects changed paths from its output, and the
 * getters answer from the settings read at construction. Task names carry the module's path so a
 * submodule's tasks are addressed from the root build.
 */
package com.zalviren.dependency.gradletooling;

import com.zalviren.cover.buildsystem.model.ProjectModule;
import com.zalviren.cover.commons.dependency.BuildToolType;
import com.zalviren.cover.commons.system.Resources;
import com.zalviren.cover.exception.BaseException;
import com.zalviren.cover.logging.Logging;
import com.zalviren.cover.message.environment.BuildSystemMessage;
import com.zalviren.cover.message.environment.RefactoringExecutionMessage;
import com.zalviren.cover.message.internalexception.UnexpectedMessage;
import com.zalviren.cover.plugin.model.PluginResult;
import com.zalviren.cover.plugin.model.ProjectSettings;
import com.zalviren.cover.utils.Constants;
import com.zalviren.cover.utils.OperatingSystem;
import com.zalviren.dependency.tool.BuildTool;
import com.zalviren.dependency.parser.ErrorParser;
import com.zalviren.dependency.parser.GradleErrorParser;
import com.zalviren.dependency.gradletooling.args.CommandLineArgs;
import com.zalviren.dependency.gradletooling.entity.BuildPath;
import com.zalviren.dependency.gradletooling.entity.ProjectInfo;
import com.zalviren.dependency.i18n.Messages;
import com.zalviren.dependency.parser2.ResultParser;
import com.zalviren.dependency.result.BuildResult;
import com.google.common.collect.ObjectArrays;
import com.vdurmont.semver4j.Semver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;
import org.gradle.tooling.BuildLauncher;
import org.gradle.tooling.CancellationTokenSource;
import org.gradle.tooling.ConfigurableLauncher;
import org.gradle.tooling.GradleConnectionException;
import org.gradle.tooling.GradleConnector;
import org.gradle.tooling.ProjectConnection;
import org.gradle.tooling.ResultHandler;
import org.gradle.tooling.internal.consumer.ConnectorServices;
import org.gradle.tooling.internal.consumer.DefaultCancellationTokenSource;
import org.gradle.tooling.model.GradleProject;
import org.gradle.tooling.model.build.BuildEnvironment;
import org.jetbrains.annotations.VisibleForTesting;
import org.slf4j.Logger;
import org.slf4j.Marker;

/**
 * Gradle provides a Tooling API that can be used to automate builds.
 * This implementation relies on the Tooling API, as opposed to starting Gradle via the
 * command line.
 */
public class GradleRunner extends BuildTool implements AutoCloseable {
  private static final Logger LOGGER = Logging.getLogger(GradleRunner.class);
  private static final Marker MARKER = Logging.getMarker();
  /**
   * Captures the reportsDirectory named group from a test-report log line; parseReportDirectory
   * reads that group.
   */
  private static Pattern REPORT_PATTERN = Pattern.compile(
          "Finished generating test XML results \\(.*?\\) into: (?<reportsDirectory>.*)");

  private final ErrorParser collector = new GradleErrorParser();
  private final String rootModuleName;
  private final Path pluginPath;
  private final Path initScriptPath;
  private final Path projectDirectory;
  private final ProjectConnection connection;
  private final GradleProject projectModel;
  /**
   * Empty for the root module, otherwise the module's Gradle path; prefixTasks and execute put it
   * in front of every task name.
   */
  private final String taskPrefix;
  @Deprecated
  private final GradleProject project;
  /**
   * Module settings tree for the whole build as returned by the init-script query; settings points
   * at the selected node within it.
   */
  private final ProjectSettings scriptSettings;
  @Deprecated
  private final GradleProject gradleProject;
  private final ProjectSettings settings;
  /**
   * Filled once in the constructor; empty only on the test instance.
   */
  private final Optional<Semver> gradleVersion;

  /**
   * Leaves every connection, path and settings field null and the version empty, so only members
   * that touch none of them work on this instance.
   */
  @VisibleForTesting
  public GradleRunner() {
    this.pluginPath = null;
    this.initScriptPath = null;
    this.settings = null;
    rootModuleName = "DiffblueRootModuleName";
    this.projectDirectory = null;
    this.connection = null;
    this.projectModel = null;
    this.taskPrefix = null;
    this.project = null;
    this.scriptSettings = null;
    this.gradleProject = null;
    this.gradleVersion = Optional.empty();
  }

  /**
   * Connects to the Gradle build of a project, with the Cover plugin loaded by an init script, and
   * reads the module's settings from it.
   *
   * @param projectDirectory the root directory of the build
   * @param moduleName the name of the module, {@code DiffblueRootModuleName} for the root project
   * @param gradleInstallation the Gradle installation to use, when it holds {@code bin/gradle}
   */
  public GradleRunner(
      final Path projectDirectory,
      final String moduleName,
      @Nullable final Path gradleInstallation) {
    this.rootModuleName = "DiffblueRootModuleName";
    this.projectDirectory = projectDirectory.toAbsolutePath();
    this.pluginPath = createTempScript(
        Constants.GRADLE_PLUGIN_NAME, Constants.GRADLE_PLUGIN_VERSION, "jar");
    final Path modelPath = createTempScript("cover-model", Constants.GRADLE_PLUGIN_VERSION, "jar");
    this.initScriptPath = createTempScript("cover-init", Constants.GRADLE_PLUGIN_VERSION, "gradle");
    // The init script is a template. Its %%PLUGIN_JAR%% and %%MODEL_JAR%% markers are replaced
    // with the extracted jar paths, and the file is rewritten in place. This must finish before
    // the ProjectModule query below passes the script with --init-script.
    try {
      final String template = new String(Files.readAllBytes(initScriptPath), StandardCharsets.UTF_8);
      final String script = replaceModelJar(modelPath.toString(),
          replacePluginJar(pluginPath.toString(), template));
      Files.write(initScriptPath, script.getBytes(StandardCharsets.UTF_8));
    } catch (final IOException e) {
      throw new BaseException(new UnexpectedMessage("Failed to write the init script", e));
    }

    final GradleConnector connector =
        GradleConnector.newConnector().forProjectDirectory(this.projectDirectory.toFile());
    // The given installation is used only when bin/gradle, or bin/gradle.bat on Windows, exists
    // under it; otherwise the connector's default distribution is kept.
    if (gradleInstallation != null && Files.exists(gradleWrapper(gradleInstallation))) {
      connector.useInstallation(gradleInstallation.toFile());
    }
    this.connection = connector.connect();

    // An empty module name and the root module constant both select the root project, which skips
    // both findModule searches and leaves the task prefix empty.
    final boolean root = moduleName.isEmpty() || rootModuleName.equals(moduleName);
    this.projectModel = connection.getModel(GradleProject.class);
    this.project = projectModel;
    // The GradleProject tree and the ProjectModule tree are searched separately by name, each with
    // its own name and children accessors, so both must contain a module of that name or
    // BaseException is thrown.
    this.gradleProject = root ? projectModel
        : findModule(projectModel, moduleName, GradleProject::getName, GradleProject::getChildren);
    this.taskPrefix = root ? "" : gradleProject.getPath();
    // The ProjectModule model is requested with the patched init script added, so the plugin and
    // model jars it refers to take part in building this model.
    this.scriptSettings = connection.model(ProjectModule.class)
        .withArguments("--init-script", initScriptPath.toAbsolutePath().toString())
        .get();
    this.settings = root ? scriptSettings : findModule((ProjectModule) scriptSettings, moduleName,
        ProjectModule::getModuleName, ProjectModule::getSubModules);
    // LOOSE parsing accepts Gradle version strings that strict semantic versioning would reject.
    this.gradleVersion = Optional.of(new Semver(
        connection.getModel(BuildEnvironment.class).getGradle().getGradleVersion(),
        Semver.SemverType.LOOSE));
  }

  /** Finds the module of the given name in a module tree. */
  private static <T> T findModule(
      final T module,
      final String name,
      final Function<T, String> nameOf,
      final Function<T, ? extends Collection<? extends T>> children) {
    // Breadth-first search. The list acts as a queue that grows while it is walked, so the
    // shallowest match wins. For a root A with children B and C, and D under B, a search for D
    // checks A, B, C, then D. A name that is not found throws only after every node has been
    // visited.
    final List<T> modules = new ArrayList<>(Collections.singletonList(module));
    for (int i = 0; i < modules.size(); i++) {
      if (name.equals(nameOf.apply(modules.get(i)))) {
        return modules.get(i);
      }
      modules.addAll(children.apply(modules.get(i)));
    }
    throw new BaseException(new BuildSystemMessage("The build has no module " + name));
  }

  @Override
  public final BuildToolType getToolType() {
    return BuildToolType.GRADLE;
  }

  @Override
  public final Optional<Semver> getVersion() {
    return this.gradleVersion;
  }


  @Override
  public final void execute() {
    // Only the build task of the selected module runs, e.g. :build for the root or :app:build for
    // a module at path :app.
    final String[] tasks = new String[]{
            taskPrefix + ":build"
    };
    final BuildLauncher launcher = connection.newBuild().forTasks(tasks);
    final GradleCommand command = new GradleCommand(project.getProjectDirectory().getAbsolutePath(), tasks);

    ArrayList<String> argument = new ArrayList<>(Arrays.asList("--init-script", initScriptPath.toAbsolutePath().toString()));
    // withArguments sets the whole argument list, so the init script is the only command-line
    // argument here. The same argument is added to the GradleCommand so the logged line matches.
    launcher.withArguments(argument);
    command.addArguments("--init-script", initScriptPath.toAbsolutePath().toString());
    command.logCommand();

    try {
      // Blocking run with no output capture. Any exception is wrapped together with the command
      // description, so the error shows what was run.
      launcher.run();
    } catch (final Exception e) {
      throw new BaseException(new BuildSystemMessage(command.describe(), e));
    }
  }

  /**
   * Prepends taskPrefix and a colon to each task name: rewriteRun becomes :rewriteRun for the root
   * and :app:rewriteRun for module path :app.
   */
  private String[] prefixTasks(final List<String> tasks) {
    final String[] prefixedTasks = new String[tasks.size()];
    for (int i = 0; i < tasks.size(); i++) {
      final String task = tasks.get(i);
      final StringBuilder sb = new StringBuilder(taskPrefix);
      sb.append(":");
      sb.append(task);
      prefixedTasks[i] = sb.toString();
    }
    return prefixedTasks;
  }

  private BuildResult runTasks(
          final List tasks,
          final DefaultCancellationTokenSource cts,
          final Duration timeout,
          final Map systemProperties,
          final Map projectProperties,
          final String... otherArguments) throws InterruptedException {
    final String[] prefixedTasks = prefixTasks(tasks);
    final BuildLauncher launcher = connection.newBuild().forTasks(prefixedTasks);
    // Project properties become the leading arguments, followed by otherArguments in their given
    // order.
    final String[] arguments = ObjectArrays.concat(CommandLineArgs.withProjectProperties(projectProperties), otherArguments, String.class);
    launcher.addArguments(arguments);
    final GradleCommand cmd = new GradleCommand(
            project.getProjectDirectory().getAbsolutePath(), String.join(" ", tasks));

    cmd.addArguments(arguments);
    cmd.addArguments("--init-script", initScriptPath.toAbsolutePath().toString());

    // launcher::run is passed as the start step, so runLauncher can attach output streams, Java
    // home and JVM arguments before the build begins.
    final BuildResult result = runLauncher(launcher, launcher::run, cts, timeout, systemProperties, cmd);

    return result;
  }


  private BuildResult runLauncher(
          final ConfigurableLauncher<?> launcher,
          final Consumer<ResultHandler<? super Void>> executeBuild,
          final CancellationTokenSource cts,
          final Duration timeout,
          final Map<String, String> systemProperties,
          final GradleCommand cmd
  ) {
    // Separate stdout and stderr buffers, plus one combined log that both tee streams also write
    // to. Plugin messages are searched for in the combined log only.
    final ByteArrayOutputStream stdout = new ByteArrayOutputStream();
    final ByteArrayOutputStream stderr = new ByteArrayOutputStream();
    final ByteArrayOutputStream diffblueLog = new ByteArrayOutputStream();

    // Redirect output to both the respective log as well as diffblueLog (that we scan for [DIFFBLUE] notifications)
    final TeeStream teeStdout = new TeeStream<>(stdout, diffblueLog);
    final TeeStream teeStderr = new TeeStream<>(stderr, diffblueLog);

    launcher.setStandardOutput(teeStdout)
            .setStandardError(teeStderr)
            .withCancellationToken(cts.token());

    // A non-empty value of the environment variable named by Constants.JAVA_HOME_ENV picks the JVM
    // the build runs on. Without it, the launcher's default is kept and logCommand omits the Java
    // home.
    if (!StringUtils.isEmpty(System.getenv(Constants.JAVA_HOME_ENV))) {
      final File javaHome = new File(System.getenv(Constants.JAVA_HOME_ENV));
      launcher.setJavaHome(javaHome);
      cmd.setJavaHome(javaHome.getAbsolutePath());
    }

    final String[] jvmArguments = CommandLineArgs.withSystemProperties(systemProperties);
    launcher.addJvmArguments(jvmArguments);

    // Info logging and the skipTestOptimizer project property are added to every run. They are
    // mirrored into cmd so the logged command matches what was launched.
    launcher.addArguments("-i", "-PskipTestOptimizer=true");

    cmd.addJvmArguments(jvmArguments);
    cmd.addArguments("-i", "-PskipTestOptimizer=true");
    cmd.logCommand();

    // The exit code is set here rather than reported by Gradle: it stays 0 unless the build
    // reports a connection failure or the timeout passes, and is then 1.
    int exitCode = 0;
    boolean timeoutExceeded = false;
    Exception failure = null;
    try {
      // Run the build
      final BuildResultHandler handler = new BuildResultHandler();
      // The build starts asynchronously and reports to handler. On timeout the cancellation token
      // is triggered before TimeoutException is thrown, so the build is asked to stop.
      executeBuild.accept(handler);
      if (!handler.awaitCompletion(timeout)) {
        cts.cancel();
        throw new TimeoutException(Messages.verification_timeout);
      }
      // Check for handler failure
      handler.throwIfFailed();
    } catch (final GradleConnectionException e) {
      // A failure stored by the handler arrives here through throwIfFailed. Other runtime
      // exceptions are not caught and leave without a result.
      exitCode = 1;
      failure = e;
    } catch (TimeoutException e) {
      exitCode = 1;
      timeoutExceeded = true;
      failure = e;
    }

    final List<String> output;
    final List<String> error;
    try {
      final Charset charset = Charset.defaultCharset();
      // Buffers are decoded with the platform default charset and split on any line break. An
      // empty buffer gives a list holding one empty string, not an empty list.
      output = Arrays.asList(stdout.toString(charset.name()).split("\\R"));
      error = Arrays.asList(stderr.toString(charset.name()).split("\\R"));

      // used by GradleRunner to only read messages printed to diffblueLog
      final List<String> toolMessages =
              Arrays.asList(diffblueLog.toString(charset.name()).split("\\R"));
      // Parse valid messages from the of messages that may contain noise
      final List<PluginResult> validMessages = ResultParser.parseResults(toolMessages);
      // The result carries the exit code, failure, both line lists and the parsed plugin messages.
      // It is logged and tagged with the command description before being returned.
      final BuildResult toolResult = new BuildResult(exitCode, failure, output, error, validMessages, timeoutExceeded);
      toolResult.logOutput(BuildToolType.GRADLE.toString());
      toolResult.setCommandLine(cmd.describe());
      return toolResult;
    } catch (UnsupportedEncodingException e) {
      throw new BaseException(new UnexpectedMessage(String.format("Default charset %s should never be unsupported", Charset.defaultCharset().name()), e));
    }
  }


  @Override
  public void close() {
    connection.close();
    ConnectorServices.reset();
  }

  @Override
  public final Map<Path, Path> getPathMappings() {
    //Build Path mappings using plugin settings
    final String mainSource = "main";
    // Two sources fill the map. First comes the plugin-reported main build path, mapping each of
    // its source directories to its output directory. Then comes the conventional
    // src/main/<language> to build/classes/<language>/main layout.
    final ProjectInfo projectInfo = queryProjectInfo(settings);
    final Map<Path, Path> main = new LinkedHashMap<>();
    for (final BuildPath bs : projectInfo.BuildPaths) {
      if (mainSource.equals(bs.Name)) {
        for (final String sourceDirectory : bs.SourceDirectories) {
          final Path source = Paths.get(sourceDirectory);
          final Path compiled = Paths.get(bs.OutputDirectory);
          // Source directories that do not exist are skipped; the output directory is not checked
          // for this entry.
          if (Files.isDirectory(source)) {
            main.put(source, compiled);
          }
        }
      }
    }

    final Path projectDirectoryPath = this.gradleProject.getProjectDirectory().toPath();
    final Path buildDirectoryPath = this.gradleProject.getBuildDirectory().toPath();

    // Both directories must exist. For project /p with build directory /p/build, java maps
    // /p/src/main/java to /p/build/classes/java/main. An equal key already in the LinkedHashMap
    // gets the new value but keeps its first position.
    for (final String languageLabel : Arrays.asList("java", "kotlin")) {
      final Path sources = projectDirectoryPath.resolve(Paths.get("src", mainSource, languageLabel));
      final Path compiled = buildDirectoryPath.resolve(Paths.get("classes", languageLabel, mainSource));
      if (Files.isDirectory(sources) && Files.isDirectory(compiled)) {
        main.put(sources, compiled);
      }
    }
    return main;
  }

  @Override
  public final List<Path> getPomFiles() {
    final List<Path> buildFiles = new ArrayList<>();
    // Only files directly in projectDirectory are checked. The list may hold the Groovy build
    // file, the Kotlin one, both in that order, or nothing.
    if (Files.exists(this.projectDirectory.resolve("build.gradle"))) {
      buildFiles.add(this.projectDirectory.resolve("build.gradle"));
    }
    if (Files.exists(this.projectDirectory.resolve("build.gradle.kts"))) {
      buildFiles.add(this.projectDirectory.resolve("build.gradle.kts"));
    }
    return buildFiles;
  }

  @Deprecated
  private ProjectInfo queryProjectInfo(final ProjectSettings projectSettings) {
    LOGGER.debug("Querying Gradle project info using --init-script {} and plugin {}", this.initScriptPath, this.pluginPath);

    // Each settings getter may return null: null lists become empty lists, and a missing classes
    // directory becomes a null string.
    final List<String> productionSources = Optional.ofNullable(projectSettings.getProductionSources()).orElseGet(Collections::emptyList)
            .stream()
            .map(File::toString)
            .collect(Collectors.toList());

    final List<String> testSources = Optional.ofNullable(projectSettings.getTestSources()).orElseGet(Collections::emptyList)
            .stream()
            .map(File::toString)
            .collect(Collectors.toList());

    final String productionClasses = Optional.ofNullable(projectSettings.getProductionClasses())
            .map(File::toString)
            .orElse(null);

    final String testClasses = Optional.ofNullable(projectSettings.getTestClasses())
            .map(File::toString)
            .orElse(null);

    final List<String> classpath = Optional.ofNullable(projectSettings.getClasspath()).orElseGet(Collections::emptyList)
            .stream()
            .map(File::toString)
            // Remove testClasses directory from the classpath.
            .filter(entry -> !entry.equals(testClasses))
            .collect(Collectors.toList());

    // A missing compliance level becomes an empty string rather than null.
    final String complianceLevel = Optional.ofNullable(projectSettings.getComplianceLevel()).orElse("");


    // A build path is created only when its classes directory is known, so buildPaths holds zero,
    // one or two entries, main before test.
    final BuildPath main = productionClasses == null ? null : new BuildPath(
            "main",
            productionSources,
            productionClasses);

    final BuildPath test = testClasses == null ? null : new BuildPath(
            "test",
            testSources,
            testClasses);

    final List<BuildPath> buildPaths = Stream.of(main, test)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());

    return new ProjectInfo(classpath,
            buildPaths,
            complianceLevel,
            projectSettings.getEncoding(),
            projectSettings.getJunitReport());
  }

  /**
   * Compute the path to all resources for which some changes have been made. This takes
   * as parameter the yaml file containing the refactoring info.
   */
  @Override
  public final List<Path> resolveFiles(final Path yamlResourcePath) {
    final String initScriptIdProperty = Constants.GRADLE_PLUGIN_NAME;
    final String initScriptVersionProperty = Constants.GRADLE_PLUGIN_VERSION;
    // Copies the plugin jar into the temp directory before the run.
    createTempScript(initScriptIdProperty, initScriptVersionProperty, "jar");

    final String initScriptTemplate = Constants.REWRITE_PLUGIN_VERSION;
    final String templateExtension = "gradle";
    // The rewrite init script is named by REWRITE_PLUGIN_VERSION. It is passed to the run together
    // with the YAML file's absolute path as the configFile property.
    Path initScript = createTempScript("openrewrite.rewrite.gradle.plugin", initScriptTemplate, templateExtension);

    // The run uses no system or project properties and has a 50-minute limit; the task name is
    // prefixed with the selected module's path.
    final Duration timeout = Duration.ofMinutes(50);
    final BuildResult result;
    try {
      result = runTasks(
              Collections.singletonList("rewriteRun"),
              new DefaultCancellationTokenSource(),
              timeout,
              Collections.emptyMap(),
              new LinkedHashMap<String, String>(),
              "--init-script", initScript.toString(),
              "-DconfigFile=" + yamlResourcePath.toAbsolutePath().toString()
      );
    } catch (final InterruptedException e) {
      throw new RuntimeException(e);
    }

    // An unsuccessful run throws with the recorded command line, or 'unknown' when none was set,
    // plus the build's exception if there was one.
    if (!result.isSuccess())
      throw new BaseException(new RefactoringExecutionMessage(result.getCommandLine().orElse("'unknown'"), result.getException().orElse(null)));

    // Each stdout line that matches as a whole yields its captured path. The line 'Changes have
    // been made to src/A.java by:' gives src/A.java, any prefix before it is allowed, other lines
    // are dropped, and repeats are kept.
    final Pattern pattern = Pattern.compile(".*Changes have been made to (.*) by:");

    return result.getOutputLines().stream()
            .map(line -> {
              final Matcher matcher = pattern.matcher(line);
              if (matcher.matches() && matcher.groupCount() > 0) {
                return matcher.group(1);
              }
              return null;
            })
            .filter(Objects::nonNull)
            .map(Paths::get)
            .collect(Collectors.toList());
  }

  @Override
  public final Optional<String> getLabel() {
    // The selected module's encoding, empty when the settings report none.
    return Optional.ofNullable(this.settings.getEncoding());
  }

  /**
   * Copies a bundled resource into the temp directory.
   *
   * @param elementName     an identifier of the resource
   * @param elementProperty the version, name, etc
   * @param resourceType    the type of the resource
   * @return the path of the copied file in the temp directory
   */
  private static Path createTempScript(String elementName, String elementProperty, String resourceType) {
    // The file name is elementName-elementProperty.resourceType, e.g. cover-init-V.gradle for
    // version V. That name is used both for the resource at the classpath root and for the target
    // in java.io.tmpdir, so repeated calls target the same path.
    final String initScriptFileName = elementName
            + "-" + elementProperty + "." + resourceType;
    final Path initScriptPath = Paths.get(System.getProperty("java.io.tmpdir"), initScriptFileName);
    Resources.extract("/" + initScriptFileName, initScriptPath);
    return initScriptPath;
  }


  @Override
  public ProjectSettings getReporter() {
    return this.settings;
  }

  private static Path parseReportDirectory(final Matcher matcher) {
    return Paths.get(matcher.group("reportsDirectory"));
  }

  private static Path gradleWrapper(final Path projectDirectoryPath) {
    // Resolves the launcher script under the given directory; the constructor uses it to decide
    // whether a supplied installation is usable.
    return projectDirectoryPath.resolve("bin")
            .resolve(OperatingSystem.ofSystem().equals(OperatingSystem.WINDOWS) ? "gradle.bat" : "gradle");
  }


  /**
   * Both replacers substitute every occurrence of their marker. The constructor applies the
   * plugin-jar marker first, then the model-jar marker.
   */
  private static String replaceModelJar(String pluginJar, String model) {
    return model.replace("%%MODEL_JAR%%", pluginJar);
  }

  private static String replacePluginJar(String pluginJar, String gradleScript) {
    return gradleScript.replace("%%PLUGIN_JAR%%", pluginJar);
  }

  /**
   * OutputStream that collects written output for further consumption.
   * This implementation extends OutputStream to allow the one-byte
   * #write(int) method to be intercepted.
   */
  static final class TeeStream<T extends OutputStream> extends OutputStream {
    private final T first;

    private final T second;

    public TeeStream(final T first, final T second) {
      this.first = first;
      this.second = second;
    }

    /**
     * Only the single-byte write is overridden. OutputStream's inherited array writes call it once
     * per byte, so both streams receive every byte in the same order.
     */
    @Override
    @SuppressWarnings("PMD.SignatureDeclareThrowsException")
    public final void write(int b) throws IOException {
      first.write(b);
      second.write(b);
    }

    public final T getFirst() {
      return this.first;
    }

    public final T getSecond() {
      return this.second;
    }
  }
}
