/*
 * Plain mutable pair of a string key and a string value.
 */
package cn.jj.result;

public class KeyValue {
    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String key;
    public String value;
}
