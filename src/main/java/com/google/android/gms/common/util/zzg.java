package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class zzg {
    /**
     * Up to 256 elements use zzb. Larger sizes use a HashSet with load factor 1.0, so i elements
     * fit without a resize.
     */
    private static <T> Set<T> a(int i, boolean z) {
        return i <= 256 ? new zzb(i) : new HashSet(i, 1.0f);
    }

    /**
     * Same 256 cutoff as a(), choosing between ArrayMap and HashMap.
     */
    private static <K, V> Map<K, V> b(int i, boolean z) {
        return i <= 256 ? new ArrayMap(i) : new HashMap(i, 1.0f);
    }

    /**
     * Returns a read-only view, so callers cannot change the backing map.
     */
    public static <K, V> Map<K, V> zza(K k, V v, K k2, V v2) {
        Map newMap = b(2, false);
        newMap.put(k, v);
        newMap.put(k2, v2);
        return Collections.unmodifiableMap(newMap);
    }

    public static <K, V> Map<K, V> zza(K k, V v, K k2, V v2, K k3, V v3, K k4, V v4, K k5, V v5, K k6, V v6) {
        Map newMap = b(6, false);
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
        Set newSet = a(3, false);
        newSet.add(t);
        newSet.add(t2);
        newSet.add(t3);
        return Collections.unmodifiableSet(newSet);
    }

    /**
     * Lengths 0 and 1 return the platform's immutable empty and singleton sets. Five or more go
     * through a() sized to the array, so more than 256 gives a HashSet. A null array throws on
     * length.
     */
    public static <T> Set<T> zzb(T... tArr) {
        Set singleton;
        switch (tArr.length) {
            case 0:
                return Collections.emptySet();
            case 1:
                return Collections.singleton(tArr[0]);
            case 2:
                T t = tArr[0];
                T t2 = tArr[1];
                singleton = a(2, false);
                singleton.add(t);
                singleton.add(t2);
                return Collections.unmodifiableSet(singleton);
            case 3:
                return zza(tArr[0], tArr[1], tArr[2]);
            case 4:
                T t3 = tArr[0];
                T t4 = tArr[1];
                T t5 = tArr[2];
                T t6 = tArr[3];
                singleton = a(4, false);
                singleton.add(t3);
                singleton.add(t4);
                singleton.add(t5);
                singleton.add(t6);
                return Collections.unmodifiableSet(singleton);
            default:
                singleton = a(tArr.length, false);
                Collections.addAll(singleton, tArr);
                return Collections.unmodifiableSet(singleton);
        }
    }
}
