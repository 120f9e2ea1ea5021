package com.zalviren.cover.message.environment;

import com.zalviren.cover.message.Message;

/**
 * A file could not be installed in the local Maven repository.
 */
public final class MavenInstallFileMessage extends Message {
  /**
   * Creates the message.
   *
   * @param command the command that installed the file
   */
  public MavenInstallFileMessage(final String command) {
    super("Failed to install a file into the local Maven repository: " + command, null);
  }
}
