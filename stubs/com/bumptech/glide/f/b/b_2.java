// Stand-in for Glide's Transition (shrunk name com.bumptech.glide.f.b.b_2).
package com.bumptech.glide.f.b;

/**
 * How a loaded resource is brought in. The stand-in shows images at once, so none is ever passed
 * (targets get null).
 */
public interface b_2<T> {
}
