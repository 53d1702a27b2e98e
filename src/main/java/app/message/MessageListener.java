/*
 * Receives the what, arg1, arg2 and obj values of each dispatched message.
 */
package app.message;

public interface MessageListener {

    void onMessage(int what, int arg1, int arg2, Object obj);

}
