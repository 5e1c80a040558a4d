/*
 * Namespaces the Platform enum; the class has no fields or methods of its own.
 */
package com.lanrato.riversdk.component.core.model;

/**
 * The stores a purchase can go through.
 */
public class PlatformInfo {

    public enum Platform {
        GOOGLEPLAY,
        ONESTORE
    }
}
