package com.zalviren.dependency.gradletooling.args;

import java.util.Map;
import java.util.function.Function;

final class EntryFormatter implements Function<Map.Entry<String, String>, Object> {

    private final String format;

    EntryFormatter(String format) {
        this.format = format;
    }

    @Override
    public Object apply(Map.Entry<String, String> e) {
        return String.format(format, e.getKey(), e.getValue());
    }
}
