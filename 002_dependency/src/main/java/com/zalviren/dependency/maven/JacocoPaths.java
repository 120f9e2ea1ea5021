package com.zalviren.dependency.maven;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

public final class JacocoPaths {
  private static final Path defaultJacocoDirectory = Paths.get("target/site/jacoco");

  /** Returns the directory of the JaCoCo report, relative to the module. */
  public Path getJacocoSourceDirectory() {
    return defaultJacocoDirectory;
  }

  /**
   * Selects the "jacoco.xml" file in the directory or returns the provided file
   *
   * @param path a directory that potentially includes a jacoco file or the file itself
   * @return the full path to the jacoco xml file.
   */
  private static Path resolveJacocoXml(Path path) {
    return path.getFileName().toString().endsWith("jacoco.xml")
        ? path
        : path.resolve("jacoco.xml");
  }

  /**
   * Resolves a file location relative to the project directory unless it is an absolute path.
   *
   * @param projectPath the project directory
   * @param path a path which is relative to the project directory or an absolute path
   * @return the absolute path
   */
  private static Path resolvePath(Path projectPath, Path path) {
    return path.isAbsolute() ? path : projectPath.resolve(path);
  }

  private static Boolean isXmlFormat(List<String> formats) {
    // if formats is empty, assume jacoco returns default xml
    return formats.isEmpty() || formats.stream().anyMatch(fmt -> fmt.equalsIgnoreCase("xml"));
  }
}
