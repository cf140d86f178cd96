package com.installshield.qjml;

/**
 * Marks a class whose bean properties may be read and set by name.
 */
public interface PropertyAccessible {
}
