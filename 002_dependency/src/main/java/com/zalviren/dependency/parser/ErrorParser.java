package com.zalviren.dependency.parser;

import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;

/** Base class for parsing line-oriented build tool output. */
public abstract class ErrorParser {

  private static List createLinkedList(Path path) {
    return new LinkedList();
  }

}
