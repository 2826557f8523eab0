/*
 * Generic mutable holder for one value of type T, null until set.
 */
package cn.jj.result;

public class ValueHolder <T> {
    public ValueHolder () {
        value = null;
    }

    public T value;
}
