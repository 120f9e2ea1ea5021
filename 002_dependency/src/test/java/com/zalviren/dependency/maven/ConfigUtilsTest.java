/*
 * Tests which Java level ConfigUtils reads from a POM root element. The order tested is: the
 * maven-compiler-plugin configuration first, then the release property over the source property.
 * Null is expected when nothing applies.
 */
package com.zalviren.dependency.maven;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

class ConfigUtilsTest {
  /**
   * Wraps the given XML in a project element with the POM namespace and parses it with the default
   * DOM factory, returning the root element.
   */
  static Element project(final String body) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(
        ("<project xmlns=\"http://maven.apache.org/POM/4.0.0\">" + body + "</project>")
            .getBytes(StandardCharsets.UTF_8))).getDocumentElement();
  }

  @Test
  void complianceLevelPrefersTheCompilerConfigurationThenReleaseOverSource() throws Exception {
    final String properties = "<properties><maven.compiler.source>8</maven.compiler.source>"
        + "<maven.compiler.release>17</maven.compiler.release></properties>";
    // With no plugin configuration, release 17 wins over source 8.
    assertEquals("17", ConfigUtils.getComplianceLevel(project(properties)));
    // Only the compiler plugin's configuration counts: the surefire plugin's release 21 is
    // ignored, and the compiler's source 11 beats the release property 17.
    assertEquals("11", ConfigUtils.getComplianceLevel(project(properties
        + "<build><plugins><plugin><artifactId>maven-surefire-plugin</artifactId>"
        + "<configuration><release>21</release></configuration></plugin>"
        + "<plugin><artifactId>maven-compiler-plugin</artifactId>"
        + "<configuration><source>11</source></configuration></plugin></plugins></build>")));
    // An empty properties element yields null, not a default level.
    assertNull(ConfigUtils.getComplianceLevel(project("<properties/>")));
  }
}
