/*
 * Holds one string option value, set through a chaining setter.
 */
package com.zalviren.dependency.maven;

public final class Option {

  private String value;

  public final Option value(final String optionValue) {
    this.value = optionValue;
    return this;
  }
}
