// Stand-in for Glide's com.bumptech.glide.request.target.SimpleTarget.
package com.bumptech.glide.request.target;

import com.bumptech.glide.request.transition.Transition;

/**
 * Receives a loaded resource on the main thread.
 */
public abstract class SimpleTarget<T> {
    public abstract void onResourceReady(T resource, Transition<? super T> transition);
}
