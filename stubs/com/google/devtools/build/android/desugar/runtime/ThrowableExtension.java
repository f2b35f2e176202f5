// Stand-in for desugar's runtime helper com.google.devtools.build.android.desugar.runtime
// .ThrowableExtension, which backports Throwable methods for old Android versions.
package com.google.devtools.build.android.desugar.runtime;

/**
 * Throwable helpers that desugared code calls instead of the Throwable methods themselves.
 */
public final class ThrowableExtension {

    private ThrowableExtension() {}

    /**
     * Prints the throwable and its causes to standard error, as Throwable.printStackTrace does.
     */
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
