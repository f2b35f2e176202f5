// Stand-in for Glide's SimpleTarget (shrunk name com.bumptech.glide.f.a.f_2).
package com.bumptech.glide.f.a;

import com.bumptech.glide.f.b.b_2;

/**
 * Receives a loaded resource on the main thread.
 */
public interface f_2<T> {
    void a(T resource, b_2<? super T> transition);
}
