/*
 * Wraps a public string map whose lookup returns an empty string for a key that is absent.
 */
package cn.jj.result;

import java.util.HashMap;
import java.util.Map;

public class StringStore {
    public Map<String, String> values = new HashMap<String, String>();

    /**
     * A key that is present with a null value still returns null.
     */
    public String lookup(String key) {
        if (values.containsKey(key)) {
            return values.get(key);
        } else {
            return "";
        }
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
