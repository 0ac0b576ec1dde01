/*
 * Keeps at most maxSize entries: each put that pushes the size past it drops the oldest inserted
 * entry, since the map keeps insertion order.
 */
package openlink.jdbc4;

import java.util.LinkedHashMap;
import java.util.Map;

class LRUCache<K,V> extends LinkedHashMap<K, V> {

    int maxSize;
    public LRUCache(int _maxSize) {
        super(_maxSize);
        maxSize = _maxSize;
    }

    protected boolean removeEldestEntry(Map.Entry eldest) {
        return size() > maxSize;
    }
}
