package com.britetro.android.util;

import java.util.Collection;
import java.util.Map;

/**
 * A utility class that provides some static functions for dealing with collections.
 *
 */
public final class CollectionUtil {

    /**
     * @param collection the collection to check if it is empty
     * @return true if the provided collection is null or empty
     */
    public static boolean isEmpty(Collection<?> collection) {

        // check if the provided collection is null or empty
        return collection == null || collection.isEmpty();

    }

    /**
     * @param map the map to check if it is empty
     * @return true if the provided map is null or empty
     */
    public static boolean isEmpty(Map<?, ?> map) {

        // check if the provided map is null or empty
        return map == null || map.isEmpty();

    }

    /**
     * @param collection the collection to check if it is not empty
     * @return true if the provided collection is not null and not empty
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * @param map the map to check if it is not empty
     * @return true if the provided map is not null and not empty
     */
    public static boolean isNotEmpty(Map<?, ?> map) {
        return !isEmpty(map);
    }
}
