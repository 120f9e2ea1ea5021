/*
 * Answers ProjectModule queries about a Gradle project by reading its source sets and Java compile
 * tasks: the test runtime classpath, the Java compliance level, source directories and class
 * output directories. Each public query passes one or more lookup suppliers to a Safely helper
 * built from the project's logger, and turns an empty result into null. Each lookup fetches the
 * source set container again through getSourceSetContainer rather than caching it. The remaining
 * queries, such as the module name, location, reports, plugins, version and encoding, return null.
 */
package com.zalviren.cover.buildsystem.gradle.plugin;

import static org.gradle.api.tasks.SourceSet.MAIN_SOURCE_SET_NAME;
import static org.gradle.api.tasks.SourceSet.TEST_SOURCE_SET_NAME;

import com.zalviren.cover.buildsystem.model.Plugin;
import com.zalviren.cover.buildsystem.model.ProjectModule;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import org.gradle.api.JavaVersion;
import org.gradle.api.Project;
import org.gradle.api.file.Directory;
import org.gradle.api.tasks.SourceSet;
import org.gradle.api.tasks.SourceSetContainer;
import org.gradle.api.tasks.compile.AbstractCompile;
import org.gradle.api.tasks.compile.JavaCompile;

public class QueryProjectModule implements ProjectModule {
    private final Project project;
    private final Safely safely;

    public QueryProjectModule(Project project) {
        this.project = project;
        this.safely = new Safely(project.getLogger());
    }

    @Nullable
    public List<ProjectModule> getSubModules() {
        return null;
    }

    @Nullable
    public String getModuleName() {
        return null;
    }

    @Nullable
    public String getParentModuleName() {
        return null;
    }

    @Nullable
    public File getLocation() {
        return null;
    }

    @Nullable
    public List<String> getJunitReport() {
        return null;
    }

    @Nullable
    public List<String> getJacocoReport() {
        return null;
    }

    @Nullable
    @Override
    public List<File> getClasspath() {
        // The classpath comes only from the runtime classpath of the "test" source set.
        return safely.getFirst(this::getClasspathFromTestSourceSetRuntime).orElse(null);
    }

    @Nullable
    public List<File> getClasspathFromTestSourceSetRuntime() {
        SourceSetContainer sourceSetContainer = getSourceSetContainer();
        if (sourceSetContainer == null) {
            return null;
        }
        // getByName throws if the project has no "test" source set. The resolved file set is
        // copied into a new ArrayList.
        return new ArrayList<>(sourceSetContainer.getByName(TEST_SOURCE_SET_NAME).getRuntimeClasspath().getFiles());
    }

    @Nullable
    @Override
    public String getComplianceLevel() {
        return safely.getFirst(this::getComplianceLevelFromJavaCompile)
            .orElse(null);
    }

    @Nullable
    String getComplianceLevelFromJavaCompile() {
        // Takes the lowest target compatibility across all JavaCompile tasks. For example, targets
        // "11" and "1.8" map to VERSION_11 and VERSION_1_8, and the smaller ordinal gives "1.8".
        // With no JavaCompile tasks the stream is empty and the result is null.
        return project.getTasks().withType(JavaCompile.class).stream()
            .map(AbstractCompile::getTargetCompatibility)
            .distinct()
            .map(JavaVersion::toVersion)
            .min(Comparator.comparingInt(e -> e.ordinal()))
            .map(JavaVersion::toString)
            .orElse(null);
    }

    @Override
    public List<File> getProductionSources() {
        return getSources(MAIN_SOURCE_SET_NAME);
    }

    @Override
    public List<File> getTestSources() {
        return getSources(TEST_SOURCE_SET_NAME);
    }

    private List<File> getSources(String sourceSetName) {
        // sourceSetName is MAIN_SOURCE_SET_NAME or TEST_SOURCE_SET_NAME, supplied by the two
        // public callers.
        return safely.getFirst(() -> getSourcesFromSourceSetJavaSrcDirs(sourceSetName)).orElse(null);
    }

    @Nullable
    List<File> getSourcesFromSourceSetJavaSrcDirs(String sourceSetName) {
        SourceSetContainer sourceSetContainer = getSourceSetContainer();
        if (sourceSetContainer == null) {
            return null;
        }
        Set<File> srcDirs = sourceSetContainer.getByName(sourceSetName).getJava().getSrcDirs();
        // The list's order follows the iteration order of the srcDirs set.
        return new ArrayList<>(srcDirs);
    }

    @Override
    public File getProductionClasses() {
        return getClasses(MAIN_SOURCE_SET_NAME);
    }

    @Override
    public File getTestClasses() {
        return getClasses(TEST_SOURCE_SET_NAME);
    }

    private File getClasses(String testSourceSetName) {
        // Although the parameter is named testSourceSetName, it receives the main source set name
        // as well. Three lookups of the Java classes output directory are passed in this order:
        // the classesDirectory property, getOutputDir, then the destinationDirectory property.
        return safely.getFirst(
                () -> getClassesFromJavaClassesDirectory(testSourceSetName),
                () -> getClassesFromJavaOutputDir(testSourceSetName),
                () -> getClassesFromDestinationDirectory(testSourceSetName))
            .orElse(null);
    }

    @Nullable
    File getClassesFromJavaClassesDirectory(String testSourceSetName) {
        SourceSetContainer sourceSetContainer = getSourceSetContainer();
        if (sourceSetContainer == null) {
            return null;
        }
        SourceSet sourceSet = sourceSetContainer.getByName(testSourceSetName);
        // getOrNull gives null when the property has no value, so the method returns null instead
        // of failing.
        Directory directory = sourceSet.getJava().getClassesDirectory().getOrNull();
        if (directory == null) {
            return null;
        }
        return directory.getAsFile();
    }

    @Nullable
    File getClassesFromJavaOutputDir(String testSourceSetName) {
        SourceSetContainer sourceSetContainer = getSourceSetContainer();
        if (sourceSetContainer == null) {
            return null;
        }
        SourceSet sourceSet = sourceSetContainer.getByName(testSourceSetName);
        return sourceSet.getJava().getOutputDir();
    }

    @Nullable
    File getClassesFromDestinationDirectory(String testSourceSetName) {
        SourceSetContainer sourceSetContainer = getSourceSetContainer();
        if (sourceSetContainer == null) {
            return null;
        }
        SourceSet sourceSet = sourceSetContainer.getByName(testSourceSetName);
        // The provider is mapped to a File, and getOrNull yields null if the destination directory
        // is unset.
        return sourceSet.getJava().getDestinationDirectory().getAsFile().getOrNull();
    }

    @Nullable
    public List<Plugin> getPlugins() {
        return null;
    }

    @Nullable
    public String getVersion() {
        return null;
    }

    @Nullable
    public String getName() {
        return null;
    }

    @Nullable
    public String getEncoding() {
        return null;
    }

    @Nullable
    SourceSetContainer getSourceSetContainer() {
        // Passes the extension lookup before the "sourceSets" project property lookup.
        return safely.getFirst(
            this::getSourceSetContainerFromExtension,
            this::getSourceSetContainerFromProperty
        ).orElse(null);
    }

    SourceSetContainer getSourceSetContainerFromExtension() {
        return (SourceSetContainer) project.getExtensions().getByType(SourceSetContainer.class);
    }

    @Nullable
    SourceSetContainer getSourceSetContainerFromProperty() {
        // findProperty returns null when no such property exists; a property of another type fails
        // the cast with ClassCastException.
        return (SourceSetContainer) project.findProperty("sourceSets");
    }
}
