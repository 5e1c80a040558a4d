package com.lanrato.riversdk.core.constant;

/**
 * API addresses set at init time.
 */
public class ApiConstants {

    /** The events API base, set by the init task once the domain is known. */
    public static String EVENTS_API_URL;
}
