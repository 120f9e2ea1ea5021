package com.zalviren.dependency.gradletooling.args;

import java.util.Map;

public final class CommandLineArgs {
    public static String[] withProjectProperties(Map<String, String> projectProps) {
        return buildArgs("-P", projectProps);
    }

    public static String[] withSystemProperties(Map<String, String> systemProps) {
        return buildArgs("-D", systemProps);
    }

    private static String[] buildArgs(String prefix, Map<String, String> systemProps) {
        String format = prefix +"%s=%s";
        return systemProps.entrySet().stream().map(new EntryFormatter(format)).toArray(String[]::new);
    }
}
