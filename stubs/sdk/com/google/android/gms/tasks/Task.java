/*
 * Stand-in for Google Play services' Task (com.google.android.gms.tasks), served by no reachable
 * registry: a task that has already completed with its result.
 */
package com.google.android.gms.tasks;

public class Task<T> {

    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }
}
