package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class zzg {
    /**
     * Up to 256 elements use zzb. Larger sizes use a HashSet with load factor 1.0, so all of them
     * fit without a resize.
     */
    private static <T> Set<T> createSet(int size, boolean z) {
        return size <= 256 ? new zzb(size) : new HashSet(size, 1.0f);
    }

    /**
     * Same 256 cutoff as createSet(), choosing between ArrayMap and HashMap.
     */
    private static <K, V> Map<K, V> createMap(int size, boolean z) {
        return size <= 256 ? new ArrayMap(size) : new HashMap(size, 1.0f);
    }

    /**
     * Returns a read-only view, so callers cannot change the backing map.
     */
    public static <K, V> Map<K, V> zza(K k, V v, K k2, V v2) {
        Map newMap = createMap(2, false);
        newMap.put(k, v);
        newMap.put(k2, v2);
        return Collections.unmodifiableMap(newMap);
    }

    public static <K, V> Map<K, V> zza(K k, V v, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6) {
        Map newMap = createMap(6, false);
        newMap.put(k, v);
        newMap.put(k2, v2);
        newMap.put(k3, v3);
        newMap.put(k4, v4);
        newMap.put(k5, v5);
        newMap.put(k6, v6);
        return Collections.unmodifiableMap(newMap);
    }

    /**
     * Equal arguments collapse because zzb.add skips elements already present, so zza(x, x, y) has
     * size 2.
     */
    public static <T> Set<T> zza(T t, T t2, T t3) {
        Set newSet = createSet(3, false);
        newSet.add(t);
        newSet.add(t2);
        newSet.add(t3);
        return Collections.unmodifiableSet(newSet);
    }

    /**
     * Lengths 0 and 1 return the platform's immutable empty and singleton sets. Five or more go
     * through createSet() sized to the array, so more than 256 gives a HashSet. A null array throws
     * on length.
     */
    public static <T> Set<T> zzb(T... elements) {
        Set set;
        switch (elements.length) {
            case 0:
                return Collections.emptySet();
            case 1:
                return Collections.singleton(elements[0]);
            case 2:
                set = createSet(2, false);
                set.add(elements[0]);
                set.add(elements[1]);
                return Collections.unmodifiableSet(set);
            case 3:
                return zza(elements[0], elements[1], elements[2]);
            case 4:
                set = createSet(4, false);
                set.add(elements[0]);
                set.add(elements[1]);
                set.add(elements[2]);
                set.add(elements[3]);
                return Collections.unmodifiableSet(set);
            default:
                set = createSet(elements.length, false);
                Collections.addAll(set, elements);
                return Collections.unmodifiableSet(set);
        }
    }
}
