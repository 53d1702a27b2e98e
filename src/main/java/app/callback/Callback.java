/*
 * Single-method callback that receives a result as a String.
 */
package app.callback;

public interface Callback {
    public void onResult(String result);
}
