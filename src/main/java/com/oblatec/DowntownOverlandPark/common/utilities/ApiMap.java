package com.oblatec.DowntownOverlandPark.common.utilities;

import java.util.HashMap;

/**
 * The attributes of one API object, as Gson fills them: text as String, numbers as Double.
 */
public class ApiMap<K, V> extends HashMap<K, V> {

    /**
     * A missing key or a JSON null gives the default, so the models never read a null.
     */
    @Override
    public V getOrDefault(Object key, V defaultValue) {
        V value = get(key);
        return value != null ? value : defaultValue;
    }
}
