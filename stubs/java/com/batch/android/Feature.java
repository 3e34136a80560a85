package com.batch.android;

/**
 * Stand-in for a Batch feature (its reference).
 */
public final class Feature {
    private final String reference;

    Feature(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }
}
