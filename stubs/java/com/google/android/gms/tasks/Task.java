// Stand-in for Google Play services' Task: an already completed task holding a result or an
// exception; listeners run at once.
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<T> {
    private final T m_result;
    private final Exception m_exception;

    Task(T result, Exception exception) {
        m_result = result;
        m_exception = exception;
    }

    public boolean isSuccessful() {
        return m_exception == null;
    }

    public T getResult() {
        if (m_exception != null) {
            throw new RuntimeException(m_exception);
        }
        return m_result;
    }

    public <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(m_exception)) {
            throw exceptionType.cast(m_exception);
        }
        return getResult();
    }

    /**
     * Runs the listener at once in the caller's thread, while Play services delivers listeners
     * later on the main thread.
     */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (isSuccessful()) {
            listener.onSuccess(m_result);
        }
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (!isSuccessful()) {
            listener.onFailure(m_exception);
        }
        return this;
    }
}
