/*
 * A mutable box that lets a method hand a value back through a parameter.
 */
package cn.jj.push.aggpushsdk.c;

public class ValueHolder<T> {

	protected T value = null;
	
	public T get() {
		return value;
	}
	
	public void set(T val) {
		value = val;
	}
}
