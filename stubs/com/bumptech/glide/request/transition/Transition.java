// Stand-in for Glide's com.bumptech.glide.request.transition.Transition.
package com.bumptech.glide.request.transition;

/**
 * How a loaded resource is brought in. The stand-in shows images at once, so none is ever passed
 * (targets get null).
 */
public interface Transition<T> {
}
