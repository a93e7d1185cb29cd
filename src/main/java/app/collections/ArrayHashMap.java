/*
 * Implements a Map over the array storage inherited from ArrayBaseMap, adding the entry set, key
 * set and values views. All three views come from one MapCollectionHelper. It is created lazily as
 * an anonymous subclass, and each of its callbacks forwards to this map's own fields and methods,
 * such as entryCount, entries, locateKey, put and removeEntryAt. Reads and writes through any view
 * therefore act directly on the same backing array as the map itself.
 */
package app.collections;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class ArrayHashMap<K, V> extends ArrayBaseMap<K, V> implements Map<K, V> {
    MapCollectionHelper<K, V> viewHelper;
    public ArrayHashMap() {}
    public ArrayHashMap(int initialCapacity) { super(initialCapacity); }
    /**
     * Built on the first view request and cached in viewHelper, so every later entrySet, keySet or
     * values call gets views from the same helper.
     */
    private MapCollectionHelper<K, V> collections() {
        if(viewHelper == null) {
            viewHelper = new MapCollectionHelper<K, V>() {
                @Override
                protected Map<K, V> getMap() { return ArrayHashMap.this; }
                @Override
                protected int getSize() { return ArrayHashMap.this.entryCount; }
                // keys and values are stored interleaved: key at 2*index, value at 2*index+1
                @Override
                protected Object getEntryPart(int index, int offset) { return ArrayHashMap.this.entries[(index << 1) + offset]; }
                @Override
                protected int indexOfKey(Object key) { return ArrayHashMap.this.locateKey(key); }
                @Override
                protected int indexOfValue(Object value) { return ArrayHashMap.this.locateValue(value); }
                @Override
                protected void putEntry(K key, V value) { ArrayHashMap.this.put(key, value); }
                @Override
                protected void removeAt(int index) { ArrayHashMap.this.removeEntryAt(index); }
                @Override
                protected V setValueAt(int index, V value) { return ArrayHashMap.this.replaceValueAt(index, value); }
                @Override
                protected void clearAll() { ArrayHashMap.this.clear(); }
            };
        }
        return viewHelper;
    }
    @Override
    public Set<Map.Entry<K, V>> entrySet() { return collections().getEntrySet(); }
    @Override
    public Set<K> keySet() { return collections().getKeySet(); }
    /**
     * Not a Map override: removes every key found in the collection, delegating to the static
     * helper, which works on this map through its public interface.
     */
    public boolean removeKeys(Collection<?> collection) { return MapCollectionHelper.removeAllKeys(this, collection); }
    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        // Capacity is reserved once for the summed sizes before inserting, e.g. 3 existing plus 4
        // incoming reserves 7. Keys already present are replaced by put, so the final size can be
        // smaller than the reservation.
        int newSize = entryCount + map.size();
        ensureCapacity(newSize);
        for(Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }
    @Override
    public Collection<V> values() { return collections().getValues(); }
}
