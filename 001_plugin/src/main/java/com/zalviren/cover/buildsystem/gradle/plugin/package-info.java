/**
 * Treats parameters in this package as non-null unless annotated otherwise.
 */
@ParametersAreNonnullByDefault
package com.zalviren.cover.buildsystem.gradle.plugin;

import javax.annotation.ParametersAreNonnullByDefault;
