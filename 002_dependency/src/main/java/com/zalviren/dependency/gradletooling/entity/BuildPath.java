package com.zalviren.dependency.gradletooling.entity;

import java.beans.ConstructorProperties;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Represents a path in a build.
 */
public class BuildPath {
    public final String Name;
    public final String OutputDirectory;
    public final List<String> SourceDirectories;

    @ConstructorProperties({"name", "sourceDirectories", "outputDirectory"})
    public BuildPath(String name, List<String> sourceDirectories, String outputDirectory) {
        Name = name;
        SourceDirectories = Collections.unmodifiableList(sourceDirectories);
        OutputDirectory = outputDirectory;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BuildPath path = (BuildPath) o;
        return Objects.equals(Name, path.Name) &&
                Objects.equals(OutputDirectory, path.OutputDirectory) &&
                Objects.equals(SourceDirectories, path.SourceDirectories);
    }

    @Override
    public int hashCode() {
        return Objects.hash(Name, OutputDirectory, SourceDirectories);
    }

    @Override
    public String toString() {
        return "BuildPath{" +
                "Name='" + Name + '\'' +
                ", OutputDirectory='" + OutputDirectory + '\'' +
                ", SourceDirectories=" + SourceDirectories +
                '}';
    }
}
