/*
 * Holds one shared separator string in a non-final public static field.
 */
package cn.jj.log;

public class Constants {
	public static String SEPARATOR = "<&~#>";
}
