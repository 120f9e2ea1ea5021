package com.zalviren.cover.commons.system;

import com.zalviren.cover.exception.BaseException;
import com.zalviren.cover.message.internalexception.UnexpectedMessage;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * Access to the resources bundled with the program.
 */
public final class Resources {
  private Resources() {
  }

  /**
   * Copies a classpath resource to a file, replacing the file.
   *
   * @param resource the absolute name of the resource
   * @param target the file to write
   */
  public static void extract(final String resource, final Path target) {
    try (InputStream in = Resources.class.getResourceAsStream(resource)) {
      if (in == null) {
        throw new IOException("no resource " + resource);
      }
      Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
    } catch (final IOException e) {
      throw new BaseException(new UnexpectedMessage("Failed to extract " + resource, e));
    }
  }
}
