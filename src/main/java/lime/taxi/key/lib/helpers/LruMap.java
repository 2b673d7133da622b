package lime.taxi.key.lib.helpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Map in access order that drops its least recently used entry once it holds more than maxSize.
 */
public class LruMap<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;

    public LruMap(int maxSize) {
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
