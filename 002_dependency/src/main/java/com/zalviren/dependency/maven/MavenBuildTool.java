/*
 * Drives a Maven project through the Maven Invoker API. The constructor extracts an extension jar
 * and runs --version to learn the Maven version. It then runs the dependency and help plugins to
 * read the module's class path, base directory and effective POM into the ProjectConfig held in
 * coverageReport, which the getters answer from. Every run goes through runMaven, which builds the
 * request, and invokeMaven, which executes it and wraps exit code, output and exception in a
 * BuildResult; runMavenGoals adds a throw on failure. resolveFiles installs bundled artifacts and
 * runs the rewrite plugin, returning the files it reports as changed.
 */
package com.zalviren.dependency.maven;

import com.zalviren.cover.commons.dependency.BuildToolType;
import com.zalviren.cover.commons.system.Resources;
import com.zalviren.cover.exception.BaseException;
import com.zalviren.cover.logging.Logging;
import com.zalviren.cover.message.coveragereport.NoCoverageReportMessage;
import com.zalviren.cover.message.environment.BuildSystemMessage;
import com.zalviren.cover.message.environment.MavenInstallFileMessage;
import com.zalviren.cover.message.environment.RefactoringExecutionMessage;
import com.zalviren.cover.message.internalexception.UnexpectedMessage;
import com.zalviren.cover.plugin.model.ProjectSettings;
import com.zalviren.cover.utils.Constants;
import com.zalviren.dependency.i18n.Messages;
import com.zalviren.dependency.parser2.VersionParser;
import com.zalviren.dependency.parser.MavenErrorParser;
import com.zalviren.dependency.result.BuildResult;
import com.zalviren.dependency.tool.BuildTool;
import com.vdurmont.semver4j.Semver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.time.Duration;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.shared.invoker.DefaultInvocationRequest;
import org.apache.maven.shared.invoker.DefaultInvoker;
import org.apache.maven.shared.invoker.InvocationResult;
import org.apache.maven.shared.invoker.Invoker;
import org.apache.maven.shared.invoker.MavenInvocationException;
import org.apache.maven.shared.utils.cli.CommandLineTimeOutException;
import org.jetbrains.annotations.TestOnly;
import org.jetbrains.annotations.VisibleForTesting;
import org.slf4j.Logger;
import org.slf4j.Marker;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Maven build tool. This class is a representation of a maven build process. It identifies and
 * executes the build tool, and returns its information.
 *
 * <p>Maven goals are run in batch mode.
 */
public class MavenBuildTool extends BuildTool {

  /**
   * Entries are copied into every invocation request as shell environment variables.
   */
  private final Map<String, String> shellEnvironment = new LinkedHashMap<>();
  private final boolean enabled;
  /**
   * Passed to Maven only when the file exists at the time of each invocation.
   */
  private final Path userSettingsPath;
  private final Optional<Semver> mavenVersion;
  /**
   * At most one of mavenHome and mavenExecutable is present; the constructor fills them from the
   * same path, split by directory versus regular file.
   */
  private final Optional<Path> mavenHome;
  private final Optional<Path> mavenExecutable;
  private final String moduleName;
  private final Path extensionClassPath;
  private final MavenErrorParser outputParser = new MavenErrorParser();
  private final Path sourceRoot;
  private final Path reportDirectory;
  private final Path pomFile;
  private final MavenEnvironment mavenEnvironment;
  /**
   * Settings read by the constructor from Maven; getPathMappings, getLabel and getReporter all
   * answer from it.
   */
  private ProjectConfig coverageReport;
  private ProjectConfig coverageOutput;

  /**
   * Versions of the plugins this class runs, loaded once from a properties file on the class path;
   * a read failure stops class initialisation with a BaseException.
   */
  private static final Properties pluginVersions;

  static {
    pluginVersions = new Properties();
    try (final InputStream is =
        MavenBuildTool.class.getResourceAsStream("/com/zalviren/maven-plugin-versions.properties")) {

      pluginVersions.load(is);

    } catch (IOException e) {
      throw new BaseException(
          new UnexpectedMessage("Failed to extract maven-plugin-versions.properties"));
    }
  }

  /**
   * The help plugin version is pinned into both help goals below, so those goals run that version
   * whatever the project's POM declares.
   */
  private static String helpPluginVersion = pluginVersions.getProperty("maven-help-plugin");
  private static String dependencyPluginVersion =
      pluginVersions.getProperty("maven-dependency-plugin");
  /**
   * Expands to org.apache.maven.plugins:maven-help-plugin:<version>:evaluate, with the version
   * read above.
   */
  private static final String evaluateGoal =
      String.format("%s:%s:%s:evaluate", "org.apache.maven.plugins", "maven-help-plugin", helpPluginVersion);

  private static final String helpEffectivePomGoal =
      String.format("%s:%s:%s:effective-pom", "org.apache.maven.plugins", "maven-help-plugin", helpPluginVersion);

  private static Pattern reportsDirectoryPattern =
      Pattern.compile("Please refer to (?<reportsDirectory>.*)\\sfor the individual test results");
  /**
   * Run together in one invocation by readProjectConfig: build-classpath writes the class path
   * file and evaluate writes the base directory, each configured through properties set there.
   */
  private static final String[] goals = {
    String.format(
        "%s:%s:%s:build-classpath", "org.apache.maven.plugins", "maven-dependency-plugin", dependencyPluginVersion),
    evaluateGoal
  };

  private static final Logger logger = Logging.getLogger(MavenBuildTool.class);
  private static final Marker marker = Logging.getMarker();
  private static final String jacocoVersion = pluginVersions.getProperty("jacoco-maven-plugin");

  /**
   * For tests only: every path and both configs are null, Maven is marked disabled and no Maven
   * process runs; moduleName is the root marker, so runMaven would add no -pl.
   */
  @VisibleForTesting
  @TestOnly
  public MavenBuildTool() {
    moduleName = "DiffblueRootModuleName";
    extensionClassPath = null;
    mavenEnvironment = null;
    coverageReport = null;
    coverageOutput = null;
    sourceRoot = null;
    reportDirectory = null;
    pomFile = null;
    enabled = false;
    userSettingsPath = null;
    mavenVersion = Optional.empty();
    mavenHome = Optional.empty();
    mavenExecutable = Optional.empty();
  }

  /**
   * Makes the build tool of a Maven project and reads the module's settings from Maven.
   *
   * @param pomFile the project's {@code pom.xml}
   * @param moduleName the module's name, {@code DiffblueRootModuleName} for the root project
   * @param maven the Maven home or executable to use; null for the one on the path
   */
  public MavenBuildTool(final Path pomFile, final String moduleName, @Nullable final Path maven) {
    // The module name becomes a -pl argument only when it is non-empty and not the root marker;
    // see runMaven.
    this.moduleName = moduleName;
    this.pomFile = pomFile.toAbsolutePath();
    this.sourceRoot = this.pomFile.getParent();
    this.reportDirectory = null;
    this.mavenEnvironment = null;
    this.coverageOutput = null;
    this.enabled = true;
    this.userSettingsPath = Paths.get(System.getProperty("user.home"), ".m2", "settings.xml");
    // A directory is taken as the Maven home and a regular file as the executable; null or a path
    // that does not exist leaves both empty, and invokeMaven then sets neither.
    this.mavenHome = Optional.ofNullable(maven).filter(Files::isDirectory);
    this.mavenExecutable = Optional.ofNullable(maven).filter(Files::isRegularFile);
    // The extension jar goes to the system temp directory under its name and version, and runMaven
    // passes this path as maven.ext.class.path on every call, so it must be extracted before the
    // first Maven run below.
    this.extensionClassPath = Paths.get(System.getProperty("java.io.tmpdir"),
        Constants.MAVEN_EXTENSION_NAME + "-" + Constants.MAVEN_EXTENSION_VERSION + ".jar");
    Resources.extract("/" + extensionClassPath.getFileName(), extensionClassPath);

    final OutputCollector versionOutput = new OutputCollector();
    // The version probe passes true as ignoreNonZeroExit, which invokeMaven receives as quiet:
    // nothing is logged and a failed run does not throw; the result is discarded and only the
    // collected output lines are parsed.
    runMaven(versionOutput, new Properties(), false, defaultTimeout, true, false, this.pomFile,
        "DiffblueRootModuleName", "--version");
    // Only a line containing "Apache Maven " followed by digits and dots matches; the named group
    // hands those characters to VersionParser.
    this.mavenVersion = VersionParser.parseVersion(
        Pattern.compile(".*Apache Maven (?<version>[0-9.]+).*"), versionOutput.getOutputLines());
    // Must come last: readProjectConfig calls runMaven, which reads extensionClassPath, mavenHome,
    // mavenExecutable and userSettingsPath, all assigned above.
    this.coverageReport = readProjectConfig();
  }

  /** Reads the module's settings: its class path and directory, then its effective POM. */
  private ProjectConfig readProjectConfig() {
    // Recursion is turned on only for a named non-root module, the same test runMaven uses to add
    // -pl; for "" or the root marker only the given POM's project is processed.
    final boolean recursive = !moduleName.isEmpty() && !"DiffblueRootModuleName".equals(moduleName);
    // Created up front so its path can go in the output property; help:evaluate writes the
    // evaluated project.basedir into it.
    final Path basedirFile = temporaryFile("diffblue-basedir", ".txt");
    final Properties properties = new Properties();
    // A relative name; readModuleClasspath later reads diffblue-cp.txt back from inside the base
    // directory read below.
    properties.put("mdep.outputFile", "diffblue-cp.txt");
    // A marker separator that readClasspathFile splits on, so the class path reads the same
    // whatever the platform's path separator is.
    properties.put("mdep.pathSeparator", "#SEP#");
    properties.put("expression", "project.basedir");
    properties.put("output", basedirFile.toString());
    // ignoreNonZeroExit is false here, so a failed run throws from runMavenGoals before any file
    // is read.
    runMavenGoals(new OutputCollector(), properties, recursive, false, false, pomFile, moduleName, goals);

    final Path effectivePomFile = temporaryFile("diffblue-effective-pom", ".xml");
    final Properties pomProperties = new Properties();
    pomProperties.put("output", effectivePomFile.toString());
    // A second invocation, since the effective POM goes to its own file through the same output
    // property name.
    runMavenGoals(new OutputCollector(), pomProperties, recursive, false, false, pomFile, moduleName,
        helpEffectivePomGoal);

    final Element project;
    final File location;
    try {
      // The evaluated base directory, trimmed of surrounding whitespace such as a trailing
      // newline.
      location = new File(new String(Files.readAllBytes(basedirFile), StandardCharsets.UTF_8).trim());
      project = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(effectivePomFile.toFile()).getDocumentElement();
      // Both temporary files are deleted only after both reads have succeeded.
      Files.delete(basedirFile);
      Files.delete(effectivePomFile);
    } catch (final SAXException e) {
      // Malformed XML gets its own message; I/O and parser-configuration failures share the
      // parsing message below.
      throw new BaseException(new BuildSystemMessage(
          MessageFormat.format(Messages.maven_effective_pom_xml_error, effectivePomFile, e.getMessage())));
    } catch (final IOException | ParserConfigurationException e) {
      throw new BaseException(new BuildSystemMessage(
          MessageFormat.format(Messages.maven_effective_pom_parsing_error, effectivePomFile, e.getMessage())));
    }

    final List<File> directories = new ArrayList<>();
    // Order matters: ProjectConfig below takes indices 0 to 3 as source, test source, output and
    // test output directories.
    for (final String element : Arrays.asList("sourceDirectory", "testSourceDirectory",
        "outputDirectory", "testOutputDirectory")) {
      final String directory = ConfigUtils.getText(project, "./build/" + element);
      // All four elements must be present in the effective POM's build section, or reading stops
      // with the missing element's name in the message.
      if (directory == null) {
        throw new BaseException(new BuildSystemMessage(MessageFormat.format(
            Messages.maven_effective_pom_missing_expected_element, effectivePomFile, element)));
      }
      directories.add(new File(directory));
    }
    // The class path is read from the base directory, and the encoding is null when
    // project.build.sourceEncoding is absent.
    return new ProjectConfig(
        location,
        readModuleClasspath(new AbstractMap.SimpleEntry<>(moduleName, location)),
        Collections.singletonList(directories.get(0)),
        Collections.singletonList(directories.get(1)),
        directories.get(2),
        directories.get(3),
        ConfigUtils.getComplianceLevel(project),
        ConfigUtils.getText(project, "./properties/project.build.sourceEncoding"));
  }

  /**
   * Wraps the checked IOException so callers need not handle it.
   */
  private static Path temporaryFile(final String prefix, final String suffix) {
    try {
      return Files.createTempFile(prefix, suffix);
    } catch (final IOException e) {
      throw new BaseException(new UnexpectedMessage("Failed to create a temporary file", e));
    }
  }

  @Override
  public final BuildToolType getToolType() {
    return BuildToolType.MAVEN;
  }

  @Override
  public final Optional<Semver> getVersion() {
    return mavenVersion;
  }

  @Override
  public final void execute() {
    final String[] args = {"test-compile"};
    runMavenGoals(new OutputCollector(), new Properties(), true, false, true, pomFile, moduleName, args);
  }

  /** Derives the path mappings from the coverage report. */
  @Override
  public final Map<Path, Path> getPathMappings() {

    // Insertion order follows the production sources list.
    final Map<Path, Path> mappings = new LinkedHashMap<>();

    final ProjectConfig coverage = coverageReport;
    for (final File source : coverage.getProductionSources()) {
      // Sources that are not existing directories get no mapping, so the result may be empty; each
      // kept source maps to the one production classes directory.
      if (source.isDirectory()) {
        mappings.put(source.toPath(), coverage.getProductionClasses().toPath());
      }
    }
    return mappings;
  }

  @Override
  public final List<Path> getPomFiles() {
    return Collections.singletonList(pomFile);
  }

  @Nonnull
  private static List<String> readClasspathFile(Path classpathFile) {
    // A missing file yields an empty class path rather than an error.
    if (!classpathFile.toFile().exists()) {
      return Collections.emptyList();
    }
    final List<String> resolvedClasspaths;

    try {
      // The inner finally deletes the file whether or not reading succeeds; an IOException from
      // either the read or the delete becomes a BuildSystemMessage.
      try {
        resolvedClasspaths = Files.readAllLines(classpathFile);
      } finally {
        Files.delete(classpathFile);
      }
    } catch (IOException e) {
      final String message = new StringBuilder()
          .append("Failed to build classpath dependencies with ")
          .append(e.getMessage())
          .toString();

      throw new BaseException(new BuildSystemMessage(message));
    }

    // An empty file means no entries; more than one line is rejected, since the marker separator
    // keeps the whole class path on one line.
    if (resolvedClasspaths.isEmpty()) {
      return Collections.emptyList();
    } else if (resolvedClasspaths.size() != 1) {
      final String expected =
          MessageFormat.format(
              Messages.single_line_expected,
              resolvedClasspaths.size());

      final String message = new StringBuilder()
          .append("Failed to build classpath dependencies with ")
          .append(expected)
          .toString();

      throw new BaseException(new BuildSystemMessage(message));
    }
    // For example "a.jar#SEP#b.jar" gives the two entries a.jar and b.jar.
    return Arrays.asList(resolvedClasspaths.get(0).split("#SEP#"));
  }

  /**
   * Runs the goals with defaultTimeout and logs the full output. When the result is not a success,
   * it throws a BuildSystemMessage carrying the command line, output lines, error lines and exit
   * code.
   */
  @VisibleForTesting
  private void runMavenGoals(
      OutputCollector outputCollector,
      Properties properties,
      boolean recursive,
      boolean ignoreNonZeroExit,
      boolean alsoMake,
      Path pomFile,
      String module,
      String... goals) {

    BuildResult buildResult = runMaven(outputCollector, properties, recursive, defaultTimeout,
        ignoreNonZeroExit, alsoMake, pomFile, module, goals);

    buildResult.logOutput(BuildToolType.MAVEN.toString());
    if (!buildResult.isSuccess()) {
      throw new BaseException(
        new BuildSystemMessage(
          buildResult.getCommandLine().get(),
          buildResult.getOutputLines(),
          buildResult.getErrorLines(),
          buildResult.getExitCode()));
    }
  }

  /**
   * Prefers JAVA_HOME, stripping one pair of surrounding single quotes and then one pair of double
   * quotes, so '/opt/jdk' and "/opt/jdk" both become /opt/jdk; without the variable the running
   * JVM's java.home is used.
   */
  private static Path getJavaHome() {
    String javaHomeFromEnvironment = System.getenv(Constants.JAVA_HOME_ENV);
    if (javaHomeFromEnvironment != null) {
      javaHomeFromEnvironment =
          StringUtils.unwrap(StringUtils.unwrap(javaHomeFromEnvironment, '\''), '"');

      return Paths.get(javaHomeFromEnvironment);
    }

    return Paths.get(System.getProperty("java.home"));
  }

  /**
   * Invoke a Maven target with the given goals, setting the specified properties and using the given
   * OutputCollector.
   *
   * @param recursive Allow the Maven process to recursively invoke build plugin goals.
   * @param alsoMake If true, also build any modules that this module depends on.
   * @param goals the Maven goals to run.
   */
  @VisibleForTesting
  private BuildResult runMaven(
      OutputCollector outputCollector,
      Properties mavenProperties,
      boolean recursive,
      Duration timeout,
      boolean ignoreNonZeroExit,
      boolean alsoMake,
      Path pomFile,
      String module,
      String... goals) {

    // Each call builds a fresh request, so settings never carry over between invocations.
    final DefaultInvocationRequest request = new DefaultInvocationRequest();
    for (Map.Entry<String, String> entry : shellEnvironment.entrySet()) {
      request.addShellEnvironment(entry.getKey(), entry.getValue());
    }

    final List<String> allGoals = new LinkedList<>(Arrays.asList(goals));
    // Module selection and -am are added as extra entries after the goals: goal test-compile for
    // module core with alsoMake gives test-compile -pl core -am.
    if (!module.isEmpty() && !"DiffblueRootModuleName".equals(module)) {
      allGoals.addAll(Arrays.asList("-pl", module));
    }

    if (alsoMake) {
      allGoals.add("-am");
    }

    request.setPomFile(pomFile.toFile());
    // These puts write into the caller's Properties object, so the extension jar is loaded on
    // every run, including runs that pass their own properties.
    mavenProperties.put("maven.ext.class.path", extensionClassPath.toString());
    mavenProperties.put("skipTestOptimizer", "true");
    request.setProperties(mavenProperties);
    request.setGoals(allGoals);
    request.setBatchMode(true);
    request.setOutputHandler(outputCollector.getOutputHandler());
    request.setErrorHandler(outputCollector.getErrorHandler());
    request.setRecursive(recursive);
    // Converted to whole seconds and cast to int; the 30-minute timeouts used elsewhere become
    // 1800.
    request.setTimeoutInSeconds((int) timeout.getSeconds());

    // Set Java home based on the environment variable first, if that isn't set
    // fall back to the java.home system variable.
    request.setJavaHome(getJavaHome().toFile());

    // Checked on each call, so a settings file created after construction is still picked up.
    if (Files.exists(userSettingsPath)) {
      request.setUserSettingsFile(userSettingsPath.toFile());
    }

    final BuildResult buildResult =
        invokeMaven(outputCollector, request, mavenHome, mavenExecutable, ignoreNonZeroExit);

    return buildResult;
  }

  /**
   * Executes the request with a fresh DefaultInvoker and turns every outcome into a BuildResult.
   * An invocation exception gives exit code 1, and a command-line timeout is flagged and wrapped
   * with a message naming the goals. Otherwise the exit code and execution exception are kept. The
   * quiet flag, which callers pass as ignoreNonZeroExit, stops lines from being collected or
   * logged.
   */
  private static BuildResult invokeMaven(OutputCollector outputCollector,
      DefaultInvocationRequest request,
      Optional<Path> mavenHome,
      Optional<Path> mavenExecutable,
      boolean quiet) {
    final Invoker invoker = new DefaultInvoker();

    if (mavenHome.isPresent()) {
      invoker.setMavenHome(mavenHome.get().toFile());
    }

    // The executable's parent directory, or the working directory when it has none, becomes the
    // Maven home, and the file itself is set as the executable.
    if (mavenExecutable.isPresent()) {
      final File directory =
          Optional.ofNullable(mavenExecutable.get().getParent()).map(Path::toFile).orElse(new File("."));

      invoker.setMavenHome(directory);
      invoker.setMavenExecutable(mavenExecutable.get().toFile());
    }

    // Filled only by the logger callback; it is the only source for the command line set at the
    // end.
    final List<String> logLines = new ArrayList<>();

    // Log all Maven output.
    invoker.setLogger(
        new ForwardingLogger(
            invoker.getLogger(),
            line -> {
              // When quiet, lines are dropped entirely, so a quiet run that completes gets an
              // empty command line.
              if (!quiet) {
                logLines.add(line);
                // Single quotes are removed from the logged copy only; logLines keeps the line as
                // received.
                logger.info(marker, "Maven {}", line.replaceAll("'", ""));
              }
            }));

    InvocationResult invocationResult;
    try (final AllowAmbiguousCommandsScope scope = new AllowAmbiguousCommandsScope()) {
      invocationResult = invoker.execute(request);
    } catch (MavenInvocationException e) {

      // Exit code 1 is recorded with the exception and whatever output was collected, and the run
      // is not marked as timed out.
      final BuildResult buildResult = new BuildResult(
          1,
          e,
          outputCollector.getOutputLines(),
          outputCollector.getErrorLines(),
          outputCollector.getMessages(),
          false);

      buildResult.logOutput(BuildToolType.MAVEN.toString());
      if (!quiet) {
        logLines.forEach((line) -> logger.info(marker, "Maven {}", line));
      }

      // With no collected Executing line to rely on, the command line is rebuilt from the goals,
      // which include any -pl and -am entries.
      buildResult.setCommandLine("mvn " + String.join(" ", request.getGoals()));
      return buildResult;
    }

    final Throwable invocationResultException;
    final boolean timedOut;
    // Only a CommandLineTimeOutException counts as a timeout; any other execution exception, or
    // null, is passed on unchanged.
    if (invocationResult.getExecutionException() instanceof CommandLineTimeOutException) {
      timedOut = true;
      final String message =
          MessageFormat.format(
              Messages.maven_goal_timeout,
              String.join(" ", request.getGoals()));

      // Keeps the timeout exception as the cause, under a message naming the goals that were run.
      invocationResultException = new Exception(message, invocationResult.getExecutionException());
    } else {
      timedOut = false;
      invocationResultException = invocationResult.getExecutionException();
    }

    final BuildResult buildResult = new BuildResult(
        invocationResult.getExitCode(),
        invocationResultException,
        outputCollector.getOutputLines(),
        outputCollector.getErrorLines(),
        outputCollector.getMessages(),
        timedOut);

    buildResult.logOutput(BuildToolType.MAVEN.toString());

    // Collected lines are logged again under a different prefix, and only for a failed, non-quiet
    // run.
    if (buildResult.getExitCode() != 0 && !quiet) {
      logLines.forEach(line -> logger.info(marker, "Maven command {}", line));
    }
    // The command line is the first collected line containing "Executing: ", with that text
    // removed, or "" when no such line was seen.
    buildResult.setCommandLine(
        logLines.stream()
            .filter(line -> line.contains("Executing: "))
            .map((line) -> line.replace("Executing: ", ""))
            .findFirst()
            .orElse(""));

    return buildResult;
  }

  @Override
  public final List<Path> resolveFiles(Path configLocation) {
    // Three artifacts are installed into the local repository before the rewrite run: the
    // extension jar, then the rewrite plugin's jar and its pom, each taken from resources bundled
    // with this class.
    installFromResource(
        "com.zalviren.cover",
        Constants.MAVEN_EXTENSION_NAME,
        Constants.MAVEN_EXTENSION_VERSION,
        "jar");

    // install jar
    installFromResource("org.openrewrite.maven", "rewrite-maven-plugin", Constants.REWRITE_MAVEN_PLUGIN_VERSION, "jar");

    // install pom
    installFromResource("org.openrewrite.maven", "rewrite-maven-plugin", Constants.REWRITE_MAVEN_PLUGIN_VERSION, "pom");

    // Allows the rewrite run up to 1800 seconds.
    final Duration timeout = Duration.ofMinutes(30);

    final Properties mavenProperties = new Properties();
    // These select the recipe and style detection the rewrite plugin applies; the config location
    // is made absolute so it does not depend on the directory Maven runs in.
    mavenProperties.put("rewrite.activeRecipes", "com.zalviren.cover.refactoring.Recipe");
    mavenProperties.put("rewrite.activeStyles", "org.openrewrite.java.Autodetect");
    mavenProperties.put("rewrite.configLocation",
        configLocation.toAbsolutePath().toString());

    // Builds the groupId:artifactId:version: prefix; appending run below gives the fully qualified
    // run goal.
    final String label =
        new StringBuilder()
            .append("org.openrewrite.maven:rewrite-maven-plugin")
            .append(":")
            .append(Constants.REWRITE_MAVEN_PLUGIN_VERSION)
            .append(":")
            .toString();

    // This run is not quiet and has ignoreNonZeroExit false, so output lines are collected for the
    // pattern below and the command line can come from the Executing line.
    final BuildResult buildResult =
        runMaven(
            new OutputCollector(),
            mavenProperties,
            true,
            timeout,
            false,
            false,
            pomFile,
            moduleName,
            label + "run");

    // A failed run throws, naming the command line, or 'unknown', and the recorded exception if
    // there is one.
    if (!buildResult.isSuccess()) {
      throw new BaseException(
        new RefactoringExecutionMessage(buildResult.getCommandLine().orElse("'unknown'"),
          buildResult.getException().orElse(null)));
    }

    // Collect the files reported as changed by the rewrite plugin.
    final Pattern pattern = Pattern.compile(".*Changes have been made to (.*) by:");

    // Each output line matching the whole pattern gives its captured path: "[WARNING] Changes have
    // been made to src/A.java by:" gives src/A.java. Other lines map to null and are dropped, and
    // paths keep the order of the output.
    return buildResult
        .getOutputLines()
        .stream()
        .map(line -> {
          final Matcher matcher = pattern.matcher(line);
          return matcher.matches() && matcher.groupCount() > 0 ? matcher.group(1) : null;
        })
        .filter(Objects::nonNull)
        .map(Paths::get)
        .collect(Collectors.toList());
  }

  @Override
  public final Optional<String> getLabel() {
    // Returns the source encoding read from the effective POM, empty when the POM sets none.
    final ProjectConfig coverageLocation = coverageReport;
    return Optional.ofNullable(coverageLocation.getEncoding());
  }

  private void installFromResource(String groupId, String artifactId, String version,
      String packaging) {

    // Resource and file name are artifactId-version.packaging: artifact a, version v and packaging
    // jar give a-v.jar, read from /a-v.jar on the class path and written to the temp directory.
    final String resourceName =
        new StringBuilder()
            .append(artifactId)
            .append("-")
            .append(version)
            .append(".")
            .append(packaging)
            .toString();

    final Path temp =
        Paths.get(System.getProperty("java.io.tmpdir"), resourceName);

    final String resourcePath =
        new StringBuilder().append("/").append(resourceName).toString();

    Resources.extract(resourcePath, temp);
    installFile(temp, groupId, artifactId, version, packaging);
  }

  private void installFile(
      Path file, String groupId, String artifactId, String version, String packaging) {
    // These five properties are install:install-file's file and coordinate parameters.
    final Properties mavenProperties = new Properties();
    mavenProperties.put("file", file.toString());
    mavenProperties.put("groupId", groupId);
    mavenProperties.put("artifactId", artifactId);
    mavenProperties.put("version", version);
    mavenProperties.put("packaging", packaging);
    final OutputCollector outputCollector = new OutputCollector();
    final Duration timeout = Duration.ofMinutes(30);
    // Runs against the project POM with module selection, -am and recursion, not quiet, and with
    // up to 30 minutes.
    final BuildResult buildResult =
        runMaven(
            outputCollector,
            mavenProperties,
            true,
            timeout,
            false,
            true,
            pomFile,
            moduleName,
            "install:install-file");

    // A failure throws a MavenInstallFileMessage built from the recorded command line.
    if (!buildResult.isSuccess()) {
      assert buildResult.getCommandLine().isPresent() : "Maven command always expected to be set";
      throw new BaseException(new MavenInstallFileMessage(buildResult.getCommandLine().get()));
    }
  }

  @Override
  public ProjectSettings getReporter() {
    return coverageReport;
  }

  private static Path parseReportsDirectory(Matcher matcher) {
    final String path = matcher.group("reportsDirectory");
    return Paths.get(path);
  }

  /** Returns the coverage directory taken from the coverage report. */
  private Path getCoverageTarget() {

    final ProjectConfig coverage = coverageReport;
    // The coverage report is required here but is not available.
    throw new NullPointerException();
  }

  private static Path toPath2(String path) {
    return Paths.get(path);
  }

  /**
   * Names the first report path missing from disk; when every path exists, or the list is empty,
   * the message says no reports were found.
   */
  private static BaseException noCoverageReportException(List<Path> reports) {
    final Optional<Path> firstMissingReport =
        reports
            .stream()
            .filter(report -> !Files.exists(report))
            .findFirst();

    if(firstMissingReport.isPresent()) {
      return new BaseException(new NoCoverageReportMessage((Path) firstMissingReport.get()));
    }
    return new BaseException(new UnexpectedMessage("Cannot find any coverage reports -- do any test exist?"));
  }

  /** Reads the classpath written to the module directory given as the entry's value. */
  private static List<File> readModuleClasspath(Map.Entry<?, File> moduleEntry) {
    // The entry's key is ignored; only the directory is used, with the file name that
    // readProjectConfig set through mdep.outputFile.
    final Path classpathFile = moduleEntry.getValue().toPath().resolve("diffblue-cp.txt");
    return readClasspathFile(classpathFile).stream().map(File::new).collect(Collectors.toList());
  }
}
