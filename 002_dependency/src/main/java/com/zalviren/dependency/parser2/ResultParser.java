/*
 * Extracts plugin results from build log lines. Lines containing the bracketed marker tag have it
 * removed, the rest is read as a JSON PluginMessage, and only PluginResult instances are kept. The
 * shared mapper is set up once, at class load, to ignore unknown JSON properties.
 */
package com.zalviren.dependency.parser2;

import com.zalviren.cover.plugin.json.ObjectMappers;
import com.zalviren.cover.plugin.model.PluginMessage;
import com.zalviren.cover.plugin.model.PluginResult;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Parses results sent by Diffblue Cover.
 */
public final class ResultParser {

  private static final ObjectMapper MAPPER = ObjectMappers.create();

  static {
    // Runs once at class load, before any parseResults call, so messages with extra fields still
    // deserialize.
    MAPPER.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
  }

  private ResultParser() {
  }

  public static List<PluginResult> parseResults(final List<String> lines) {
    final Class<PluginResult> resultType = PluginResult.class;

    // Every occurrence of the marker is removed, but text before it stays, so a line parses only
    // if the remainder is valid JSON. Equal messages are kept once, in first-seen order.
    return lines.stream()
            .filter(line -> line.contains("[DIFFBLUE]"))
            .map(line -> line.replace("[DIFFBLUE]", ""))
            .map(line -> {
              try {
                return MAPPER.readValue(line, PluginMessage.class);
              } catch (final JsonProcessingException exception) {
                // An unparsable line is dropped instead of failing the whole parse.
                return null;
              }
            })
            .filter(Objects::nonNull)
            .distinct()
            .filter(variable -> (resultType).isAssignableFrom(variable.getClass()))
            .map(resultType::cast)
            .collect(Collectors.toList());
  }
}
