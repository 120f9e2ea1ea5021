package com.zalviren.dependency.maven;

import com.zalviren.cover.logging.Logging;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.Nullable;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.slf4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class ConfigUtils {
  private static final Logger LOGGER = Logging.getLogger(ConfigUtils.class);
  private static final List<String> PROPERTIES_WITH_SOURCE_RELEASE =
          Collections.unmodifiableList(Arrays.asList("./properties/maven.compiler.release",
                  "./properties/maven.compiler.target",
                  "./properties/maven.compiler.source",
                  "./properties/java.version"));
  private static final List<String> PLUGIN_CONFIG_WITH_SOURCE_RELEASE =
          Collections.unmodifiableList(Arrays.asList("configuration/release", "configuration/target","configuration/source"));

  private ConfigUtils() { }

  /**
   * Reads the Java version that a project is compiled for from its effective POM: the compiler
   * plugin's configuration, else the properties that set it.
   *
   * @param project the project element of the effective POM
   * @return the version, or null when the POM sets none
   */
  @Nullable
  public static String getComplianceLevel(final Element project) {
    final List<String> paths = new LinkedList<>();
    for (final String config : PLUGIN_CONFIG_WITH_SOURCE_RELEASE) {
      paths.add("./build/plugins/plugin[artifactId='maven-compiler-plugin']/" + config);
    }
    paths.addAll(PROPERTIES_WITH_SOURCE_RELEASE);
    for (final String path : paths) {
      final String value = getText(project, path);
      if (value != null) {
        LOGGER.debug("Compliance level {} from {}", value, path);
        return value;
      }
    }
    return null;
  }

  /**
   * Returns the trimmed text of the element at an XPath below a node.
   *
   * @param node the node
   * @param path the XPath
   * @return the text, or null when there is no such element or it is empty
   */
  @Nullable
  public static String getText(final Node node, final String path) {
    try {
      final Node found = (Node) XPathFactory.newInstance().newXPath()
          .evaluate(path, node, XPathConstants.NODE);
      return found == null || found.getTextContent().trim().isEmpty() ? null : found.getTextContent().trim();
    } catch (final XPathExpressionException e) {
      throw new IllegalArgumentException(path, e);
    }
  }

  private static Path toPath(final String string) {
    return Paths.get(string);
  }


  private static Option newOption(final String optionValue) {
    return new Option().value(optionValue);
  }


  private static List newTaskList() {
    return new LinkedList<>();
  }
}
