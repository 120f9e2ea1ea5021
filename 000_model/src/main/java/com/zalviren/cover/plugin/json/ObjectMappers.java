package com.zalviren.cover.plugin.json;

import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Creates the JSON mappers that write and read the messages of a build.
 */
public final class ObjectMappers {
  private ObjectMappers() {
  }

  /**
   * Creates a mapper for the messages of a build.
   *
   * @return a new mapper
   */
  public static ObjectMapper create() {
    return new ObjectMapper();
  }
}
