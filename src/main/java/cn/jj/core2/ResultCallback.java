/*
 * Receives a result as a type, an outcome and a message.
 */
package cn.jj.core2;

public interface ResultCallback {
    void onResult(int type, int outcome, String message);
}
