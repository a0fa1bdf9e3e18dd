package com.briravia.rcms.common.config;

/**
 * Reads settings from the environment.
 */
public class PropertyHelper {

    /**
     * Returns the environment variable, or defaultVal when it is unset.
     */
    public static String getEnv(String name, String defaultVal) {
        String value = System.getenv(name);
        if (value == null) {
            return defaultVal;
        }
        return value;
    }
}
