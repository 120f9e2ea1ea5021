package com.zalviren.dependency.i18n;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Messages shown to the user. They are stored encrypted and decrypted when the class is loaded.
 */
public class Messages {
    // AES key (placeholder value); declared first so it is set before the messages are decrypted
    private static final byte[] KEY = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static final String verification_timeout =
        decrypt("15a1r1nIrM+G/j1styU7D14PrVqe2WpdYU5hGjN5a7+g02jKWPkZ0DjNPyUUx3Mt2x6mQ2pDhohR0nRVcGx9xQ==");

    public static final String standard_output_of_build_tool =
        decrypt("0ROFt+pXzZP2ande57N/3lGYR9sSwu9AM/NqWkLyj3Y=");

    public static final String standard_error_of_build_tool =
        decrypt("UuZH+3AutfJcsS0u7Nnru5bVf3ygKIyjHnlo+hL9dFY=");

    public static final String build_environment_maven_multi_module_detail =
        decrypt("GAkt8HeYqZ32X1GvAG5qqaP4HWhoRZybsGJXV68zWAnfldp0Dn1HyAbd8kTphAg/r0IpUXOXDw4X8kP77Bz0JA==");

    public static final String maven_home_not_in_expected_state =
        decrypt("MD0R277lrgYrXf+2Pvslfq/hZUGIpedfS+yuS1MNZR1CQ9T+DFNC52ruh99LNS6MTu8KVWCXmtCEAHhz/+QMSw==");

    public static final String maven_goal_timeout =
        decrypt("zkHoBQ/RqKjvHpWzW/bZqSxw+HD3rR2f3BCtuVA3Rs5ZWQFicGYNiD1Pd1M5MLVcLGR4AEZAoCu0RRtwpaMVPA==");

    public static final String build_environment_gradle_incompatible_project_warning =
        decrypt("Z2klMOyZCHdOv5KOJsrlsH8V3SaJ8eVoF58at7ggwm55AXpJ3mAbkmj5QTIpmaGj/tFaiLnqDKk2NemH0ForvQ==");

    public static final String find_maven_executable_unexpected_exception =
        decrypt("PYyTyiejdjhZGQoMbD72IYT7DXVlx/eKVXQQSkvJC/eO4CkApCTlSmykd4kv8PCUk+gStw8lWM3S6HqUV257ZA==");

    public static final String gradle_running_command =
        decrypt("6Gu4B5XfNsZnJtxmU9M6omBO7k8ZvZh7HTLcKgFnt+A=");

    public static final String gradle_running_current_dir =
        decrypt("GpRzwpR9kuedqO0vPtFGeQ==");

    public static final String gradle_running_environment =
        decrypt("ZqtsHUCGvl/EY+rWjlEpTHBaZrKcL4e3L2Z9Q8p7P14=");

    public static final String gradle_running_java_home_and_current_dir =
        decrypt("26r5bro5eISIdRbRFINzSb4J8Bhs+9UfX18yV+MumUo=");

    public static final String invalid_path_in_classpath_at_index =
        decrypt("FFe+mrhmIdCx4djAC5SE4gGyfHON3rs74BVcXlxUdjlt+9APUG95yjoQCyAFMRYh");

    public static final String invalid_path_in_classpath_with_reason =
        decrypt("FFe+mrhmIdCx4djAC5SE4gGyfHON3rs74BVcXlxUdjmYJv6+G8cuZw6GtKMs3Q63");

    public static final String maven_effective_pom_not_found =
        decrypt("KL+Z3nP5bG5xeHvxfinh+yHRxfdU4381fvfJYarW41So4kMk7W1+GqS0dFXxQ8wK");

    public static final String maven_effective_pom_xml_error =
        decrypt("KL+Z3nP5bG5xeHvxfinh+yVrvm2yOlhYZkuTe67HDyN8MESRj9Rksf7y/KshVbki");

    public static final String maven_effective_pom_parsing_error =
        decrypt("AwLAwzJohhF5m0qUG5Rr38RIzLac9Shy4p5JHEj1T1lltBnu9JHwyafYHPj8TwJi");

    public static final String maven_effective_pom_missing_required_elements =
        decrypt("KL+Z3nP5bG5xeHvxfinh+3L4S37c+HYUuGpa/FOKLorZkwUwJ2/hBS40X0X34lxi");

    public static final String maven_effective_pom_missing_expected_element =
        decrypt("KL+Z3nP5bG5xeHvxfinh+6DcAlOcgBUiIHagKWO31dA58OYWj04bL9Diwf+TXye5");

    public static final String single_line_expected =
        decrypt("eyHez8z+bxSkHoZUdrllOPhT4O227/W0kxUN1sie7eI6LZqGv4fsn5xBMdN7avgy");

    private static String decrypt(final String message) {
        final byte[] messageContent;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec secretKey_ = new SecretKeySpec(KEY, "AES");
            IvParameterSpec iv_ = new IvParameterSpec(new byte[cipher.getBlockSize()]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey_, iv_);

            messageContent = cipher.doFinal(Base64.getDecoder().decode(message));
        } catch (GeneralSecurityException exc) {
            throw new RuntimeException(exc);
        }

        return new String(messageContent, StandardCharsets.UTF_8);
    }
}
