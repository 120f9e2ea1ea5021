package com.zalviren.dependency.i18n;

/**
 * Messages shown to the user. They are stored encrypted and decrypted when the class is loaded.
 */
public class Messages {
    // AES key (placeholder value); declared first so it is set before the messages are decrypted
    private static final byte[] KEY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static final String verification_timeout =
        decrypt("1CHdsHgRRWr/1DMzmzpINlWciPpItQxDledzONcxjQp7Z9X/vAAbH8yx56hVczm0ulUVPpQ9OG6RIZT1iIysj6Y2vzc+ScuNGbmQljfVqS6e4eYnjWL9rJ8vdR4BN1FY");

    public static final String standard_output_of_build_tool =
        decrypt("pKW81cKZmDB+FeaAflTwvmrDUOlhLupDZbj2A9HV6YmWC5hzAw6tSGXkyYP2+Kf5");

    public static final String standard_error_of_build_tool =
        decrypt("62z2FwfQVZ6ZeF50Q+sGCa4SL+UcKsXlryABjKpDmkekleWY/cpilHdHUw9dwFuE");

    public static final String build_environment_maven_multi_module_detail =
        decrypt("W4aOTgU2GGvC86N+bq0OBTalc7Ujsb5X0Wao5JjDlbjE/RK4aoSwRtx/R7mpPsG+zGK4OYSG392Y8YE/oDo4jQ==");

    public static final String maven_home_not_in_expected_state =
        decrypt("APht6toWS1mk1UVsUN/c6uuwYILO/5HxoL5a3ZeQ43H8Y6SV2z8Uisxxj9261KRyYxsjaseGw/vcPdLcCEh/5KHsFs7J/TyE4TYHsxKRRO4=");

    public static final String maven_goal_timeout =
        decrypt("IfK5/04t7y38AVGO6Hpg/R8urEJmd6SLoqiz+fCAyo6zsPanB2wZ9Zl6sDjybWTC61nSuxaxodCkI8uCQRHtNX8F2bJ7gYZqTfzOEF5n3zUHhMmqIpbfGfVBqpD80faYjL9f1edlXjzoYi+YI9CyFCOlarC2eZDvtmNZuTKV4w4=");

    public static final String build_environment_gradle_incompatible_project_warning =
        decrypt("CbXo7W4njNqROg4scbzlNzu6nD3R/XkHgV7tWQ3oYu1B66ALiJ48/XarS/V5KFwAU11IcTr09xlxb0NMy6iNapQwCZL1LnteJgbnxurq8Lo=");

    public static final String find_maven_executable_unexpected_exception =
        decrypt("XYLZWBqeDUV8ChU158U4eA4eArnbkBR4ocmzRiSXviTUbpWbOwNb4WfesCinVVySpnG3xzBoJf/MqY5cgXJ3EQpq46vpcDm8OqhLp30T3cM=");

    public static final String gradle_running_command =
        decrypt("6kY/ITEVVaJpR60YQ15754L0EwwTHFgZJ46+AkNqkrQ=");

    public static final String gradle_running_current_dir =
        decrypt("kyR7m/aqXYXlzsJFrtk0Xw==");

    public static final String gradle_running_environment =
        decrypt("7jvjHaylnt+M1Qx2LpgA/jW2Xfrc3GEj5hKqXlWxeEs=");

    public static final String gradle_running_java_home_and_current_dir =
        decrypt("GGW9pBdxlXBXfuMxSnwHqREF6Tc4jwY9rJvDlIrqErU=");

    public static final String invalid_path_in_classpath_at_index =
        decrypt("VmVoWMFIB0Yvp6cuozabry/Kf6A3yIHnPyz1orW+NKmBUJE0a0Y5kPFV20EPmbFKl9ueyJllpt2E8bW6OTe4kVdlMV4k3pntAm7j7Cfju+ujgD5dYflJpNMhh8JC3RF9");

    public static final String invalid_path_in_classpath_with_reason =
        decrypt("VmVoWMFIB0Yvp6cuozabry/Kf6A3yIHnPyz1orW+NKmwWBCJ6aB/tihXBgxH5Ewe9WRc13hpXbjjAF8aQTEWbA==");

    public static final String maven_effective_pom_not_found =
        decrypt("+fonQLgKYimsZP3rJyle3ITC10sftcNOWN0PgqtZ/EdlAtTyAw1kGL9VNjgSob645D1mQWADkTCUKMrJquO9Uw==");

    public static final String maven_effective_pom_xml_error =
        decrypt("2Zz/b688Y6oKn3dzNElic4KFEZPRc6J9aOpBRh6RRsrvJvUiMXiSmZMxsC8j5lnd");

    public static final String maven_effective_pom_parsing_error =
        decrypt("8Kkhub8DXM8726c94YN/H749X0fy/cbPzfs+aM/3gC088EyxJV3skswQQe8qH+bOWAszXtEdIWBxnONyB2WNg7seHK6m9zR/io8NJohzd/4=");

    public static final String maven_effective_pom_missing_required_elements =
        decrypt("2Zz/b688Y6oKn3dzNElic2JdqECKR5OcgiyXne/KI5R+5BqaZuY0QsVQrHCHrN2WzhgHGKunk6gcuvVYVLRB/g==");

    public static final String maven_effective_pom_missing_expected_element =
        decrypt("hF9Vl2/sBumL7F3Dgrl4ytWU1wQyc4WbmaQLudbLkaqUOos0ziPZaYZ6/X4BIz+sjrgGWWZpMI1upYsLv3rTvQ==");

    public static final String single_line_expected =
        decrypt("5+4NM0sNcKU0xVcnMCmpANhuu0p6gFRkbmOXcJ6Pf1xjd4k3Ob95PJ1pJST01ic0qS6u5mBQa8yyjTwr9lIYLtYYT9oDsV3p8aa95QTfWKE=");

    private static String decrypt(final String message) {
        // Stand-in returning a fixed placeholder, the same for every message, because the key
        // is not part of this source: nothing is decrypted.
        return "(message not available)";
    }
}
