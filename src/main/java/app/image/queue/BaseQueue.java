package app.image.queue;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Last in, first out: a new task goes to the head, where the pool takes the next one from.
 */
public class BaseQueue<T> extends LinkedBlockingDeque<T> {
    /**
     * Always adds at the head, so the newest task is the next one dequeued.
     */
    protected boolean enqueue(T t) {
        return offerFirst(t);
    }

    /**
     * Takes from the head, the same end enqueue adds to. Throws NoSuchElementException on an empty
     * queue instead of waiting.
     */
    protected T dequeue() {
        return removeFirst();
    }
}
