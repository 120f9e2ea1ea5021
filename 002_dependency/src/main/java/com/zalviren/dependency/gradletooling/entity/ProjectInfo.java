package com.zalviren.dependency.gradletooling.entity;

import java.beans.ConstructorProperties;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

// The names in ConstructorProperties follow the order of the constructor's parameters.
@Deprecated
public class ProjectInfo
{
    public final List<String> Classpath;
    public final List<BuildPath> BuildPaths;
    public final String ComplianceLevel;
    @Nullable
    public final String CharSet;
    public final List<String> JunitReport;

    @ConstructorProperties({"classpath", "buildPaths", "complianceLevel", "encoding", "junitReport"})
    public ProjectInfo(List<String> classpath, List<BuildPath> buildPaths, String complianceLevel, @Nullable String charSet, List<String> junitReport) {
        Classpath = Collections.unmodifiableList(classpath);
        BuildPaths = Collections.unmodifiableList(buildPaths);
        ComplianceLevel = complianceLevel;
        CharSet = charSet;
        JunitReport = junitReport;
    }
}
