/*
 * A hash-free Set that stores each element as both key and value in an ArrayMap, so membership and
 * removal are key lookups. addAll from another instance of this class copies the whole backing map
 * in one putAll. Any other collection goes through AbstractSet's per-element add.
 */
package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;

@Deprecated
public final class zzb<E> extends AbstractSet<E> {
    /**
     * Each element is both key and value.
     */
    private final ArrayMap<E, E> map;

    public zzb() {
        this.map = new ArrayMap();
    }

    public zzb(int capacity) {
        this.map = new ArrayMap(capacity);
    }

    @Override
    public final boolean add(E e) {
        // A duplicate leaves the stored element in place and reports no change.
        if (this.map.containsKey(e)) {
            return false;
        }
        this.map.put(e, e);
        return true;
    }

    @Override
    public final boolean addAll(Collection<? extends E> collection) {
        if (!(collection instanceof zzb)) {
            return super.addAll(collection);
        }
        zzb other = (zzb) collection;
        int size = size();
        this.map.putAll((SimpleArrayMap<E, E>) other.map);
        // Reports whether the set grew. Example: 3 elements plus 2 more with one overlap gives 4 >
        // 3, so it returns true.
        return size() > size;
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean contains(Object obj) {
        return this.map.containsKey(obj);
    }

    @Override
    public final Iterator<E> iterator() {
        // Iterates the map's keys, which are the elements.
        return this.map.keySet().iterator();
    }

    @Override
    public final boolean remove(Object obj) {
        // Checks first so the return value tells whether anything was removed.
        if (!this.map.containsKey(obj)) {
            return false;
        }
        this.map.remove(obj);
        return true;
    }

    @Override
    public final int size() {
        return this.map.size();
    }
}
