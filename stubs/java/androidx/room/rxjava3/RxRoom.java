// Stand-in for room-rxjava3 (androidx.room:room-rxjava3), which is not served here: only the members this app calls.
package androidx.room.rxjava3;

import io.reactivex.rxjava3.core.Single;

import java.util.concurrent.Callable;

/** Wraps Room queries into RxJava types. */
public final class RxRoom {

    private RxRoom() {
    }

    /**
     * A Single that runs the callable on each subscription, on the subscribing thread. An exception
     * from the callable is the error; a null result is an EmptyResultSetException.
     */
    public static <T> Single<T> createSingle(Callable<? extends T> callable) {
        return Single.create(emitter -> {
            // tryOnError drops the error when the subscriber has already gone away.
            try {
                T result = callable.call();
                if (result == null) {
                    emitter.tryOnError(new EmptyResultSetException("Query returned empty result set"));
                } else {
                    emitter.onSuccess(result);
                }
            } catch (Exception e) {
                emitter.tryOnError(e);
            }
        });
    }
}
