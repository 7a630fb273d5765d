package com.solleno.listadapters;

import java.util.Stack;

/**
 * Used as LIFO: the last item pushed is popped first. Callers lock photosToLoad for push and pop.
 */
class PhotosQueue {
    public Stack<Item> photosToLoad = new Stack<Item>();

    /**
     * Removes one occurrence. Item has no equals, so this compares identity.
     */
    public void Clean(Item item) {
        if (photosToLoad.contains(item))
            photosToLoad.remove(item);
    }
}
