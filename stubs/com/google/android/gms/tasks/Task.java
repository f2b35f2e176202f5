// Stand-in for Google Play services' com.google.android.gms.tasks.Task.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The result of work that runs on a background thread. The task completes on the main thread,
 * where its listeners run; a listener added after completion is still called (posted).
 */
public class Task<TResult> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<TResult>> completeListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    /**
     * Starts the work on a new thread. The task then completes with what it returns, or fails
     * with what it throws.
     */
    public Task(final Callable<TResult> work) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TResult value = null;
                Exception error = null;
                try {
                    value = work.call();
                } catch (Exception e) {
                    error = e;
                }
                final TResult finalValue = value;
                final Exception finalError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(finalValue, finalError);
                    }
                });
            }
        }, "Task").start();
    }

    private void finish(TResult value, Exception error) {
        result = value;
        exception = error;
        complete = true;
        for (OnCompleteListener<TResult> listener : completeListeners) {
            listener.onComplete(this);
        }
        if (error != null) {
            for (OnFailureListener listener : failureListeners) {
                listener.onFailure(error);
            }
        }
        completeListeners.clear();
        failureListeners.clear();
    }

    public boolean isSuccessful() {
        return complete && exception == null;
    }

    /** The value the work returned; null until the task has succeeded. */
    public TResult getResult() {
        // The real Task.getResult throws when unfinished or failed; this returns null.
        return result;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        if (!complete) {
            completeListeners.add(listener);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(Task.this);
                }
            });
        }
        return this;
    }

    /** Adds a listener that hears the result once the task has succeeded. */
    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        return addOnCompleteListener(new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> task) {
                if (task.isSuccessful()) {
                    listener.onSuccess(task.getResult());
                }
            }
        });
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        if (!complete) {
            failureListeners.add(listener);
        } else if (exception != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(exception);
                }
            });
        }
        return this;
    }
}
