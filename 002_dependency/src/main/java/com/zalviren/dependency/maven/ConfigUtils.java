package com.zalviren.dependency.maven;

import com.zalviren.cover.logging.Logging;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;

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
