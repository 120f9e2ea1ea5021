package com.zalviren.cover.buildsystem.model;

import java.io.File;

/**
 * The Tooling API model of one artifact downloaded by the build.
 */
public interface Download {
  /** Returns the downloaded file. */
  File getFile();
}
