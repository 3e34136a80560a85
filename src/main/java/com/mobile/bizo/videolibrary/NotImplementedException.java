package com.mobile.bizo.videolibrary;

/**
 * Thrown by base-class methods that a subclass has to override.
 */
public class NotImplementedException extends RuntimeException {
}
