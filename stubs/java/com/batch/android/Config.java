package com.batch.android;

/**
 * Stand-in for Batch's configuration (the API key).
 */
public final class Config {
    public Config(String apiKey) {
    }
}
