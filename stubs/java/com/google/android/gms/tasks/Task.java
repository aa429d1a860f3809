// Stand-in for Google Play services' Task (play-services-tasks): always an already successful task, so a
// listener is called at once.
package com.google.android.gms.tasks;

public class Task<T> {

    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        // The listener runs at once here, whereas Play services posts it to the main thread.
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return result;
    }
}
