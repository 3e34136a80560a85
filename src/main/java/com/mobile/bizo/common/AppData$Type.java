package com.mobile.bizo.common;

/**
 * What an entry's address opens: a store page or a web page.
 */
public enum AppData$Type {
    /**
     * Names must match the config's type column exactly, since valueOf parses that column.
     */
    MARKET, WEB
}
