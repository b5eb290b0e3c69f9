/*
 * Implements a fixed-capacity FIFO queue over a circular array. offer writes at putIndex, poll
 * reads at takeIndex, inc wraps both indices to 0, and count tracks how many slots are filled.
 * Null elements are rejected, so a null from poll or peek always means the queue is empty;
 * iteration is unsupported.
 */
package com.evledex.thinkmail.lib.util;

import java.util.AbstractQueue;
import java.util.Iterator;

public class ArrayQueue<E> extends AbstractQueue<E> {

    private final E[] items;

    private int takeIndex;

    private int putIndex;

    private int count;

    /**
     * Advances an index by one and wraps at items.length; with capacity 3, inc(2) gives 0.
     */
    final int inc(int i) {
        return (++i == items.length) ? 0 : i;
    }

    private void insert(E x) {
        items[putIndex] = x;
        putIndex = inc(putIndex);
        count ++;
    }

    private E extract() {
        final E[] items = this.items;
        E x = items[takeIndex];
        // Clears the slot so the array keeps no reference to removed elements.
        items[takeIndex] = null;
        takeIndex = inc(takeIndex);
        count --;
        return x;
    }

    public ArrayQueue(int capacity) {
        if (capacity <= 0) {
            throw new IllegalArgumentException();
        }
        // Creates a generic array through an unchecked cast of Object[]; only E values are ever
        // stored in it.
        items = (E[]) new Object[capacity];
    }

    public boolean offer(E e) {
        if (e == null) {
            throw new NullPointerException();
        }
        final E[] items = this.items;

        // The queue is full when count equals capacity, and offer then returns false without
        // overwriting anything.
        if (count == items.length) {
            return false;
        } else {
            insert(e);
            return true;
        }
    }

    public E poll() {
        return (count == 0) ? null : extract();
    }

    public E peek() {
        return (count == 0) ? null : items[takeIndex];
    }

    public Iterator<E> iterator() {
        throw new UnsupportedOperationException("iterator not be supported!");
    }

    public int size() {
        return count;
    }
}
