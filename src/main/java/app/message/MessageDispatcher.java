/*
 * Process-wide message bus: post packs four values into a Message and sends it through one
 * Handler, and handleMessage then hands them to every registered MessageListener in registration
 * order. Delivery is asynchronous and runs on the thread whose Looper the Handler bound to when
 * the singleton was first created.
 */
package app.message;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageDispatcher implements Handler.Callback{
    private static MessageDispatcher instance;
    /**
     * Handler(Callback) binds to the constructing thread's Looper, so the first getInstance call
     * must come from a thread that has one.
     */
    private Handler handler=new Handler(this);
    private List<MessageListener> listeners=new ArrayList<>();

    private MessageDispatcher(){};

    public static MessageDispatcher getInstance(){
        if(instance==null){
            instance=new MessageDispatcher();
        }
        return instance;
    }
    public void post(int what, int arg1, int arg2, Object obj){
       Message msg=new Message();
       msg.what=what;
       msg.arg1=arg1;
       msg.arg2=arg2;
       msg.obj=obj;
       handler.sendMessage(msg);
    }

    public void addListener(MessageListener listener){
        if(listener!=null){
            // Duplicates are ignored, so a listener added twice is still called once per message.
            if(! listeners.contains(listener)){
                listeners.add(listener);
            }
        }
    }

    public void removeListener(MessageListener listener){
        if(listener!=null){
            listeners.remove(listener);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        if(listeners!=null){
           // A copy, so that a listener may remove itself from inside onMessage.
           List<MessageListener> snapshot=new ArrayList<>(listeners);
           int count= snapshot.size();
           for(int j=0;j<count;j++){
              MessageListener listener= snapshot.get(j);
              listener.onMessage(msg.what,msg.arg1,msg.arg2,msg.obj);
           }
        }
        // Returning true marks the message handled, so the Handler's own handleMessage is not
        // called.
        return true;
    }
}
