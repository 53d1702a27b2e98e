/*
 * Adapts BaseQueue to offer and remove by delegating to enqueue and dequeue.
 */
package app.image.queue;

public class TaskQueue<T> extends BaseQueue<T> {

    @Override
    public boolean offer(T t) {
       return super.enqueue(t);
    }

    @Override
    public T remove() {
        return (T) super.dequeue();
    }
}
