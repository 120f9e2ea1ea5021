/*
 * Checks that each map entry is turned into a Gradle-style argument, -P for project properties and
 * -D for system properties, with key and value joined by '='.
 */
package com.zalviren.dependency.gradletooling.args;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CommandLineArgsTest {
  @Test
  void formatsProjectAndSystemProperties() {
    // A LinkedHashMap keeps insertion order, so the expected arrays can list a before b.
    final Map<String, String> properties = new LinkedHashMap<>();
    properties.put("a", "1");
    // The space in the value is kept as is, without quotes, since each argument is its own array
    // element.
    properties.put("b", "x y");

    assertArrayEquals(new String[] {"-Pa=1", "-Pb=x y"},
        CommandLineArgs.withProjectProperties(properties));
    assertArrayEquals(new String[] {"-Da=1", "-Db=x y"},
        CommandLineArgs.withSystemProperties(properties));
  }
}
