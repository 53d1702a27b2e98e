/*
 * Names two load orderings, first-in-first-out and last-in-first-out, with no behaviour of its
 * own.
 */
package app.image.loader.task;

public enum LoadOrder {
    FIFO,
    LIFO
}
