// Stand-in for room-rxjava3 (androidx.room:room-rxjava3), which is not served here: only what RxRoom needs.
package androidx.room.rxjava3;

/** Signals that a query meant to give one result gave none. */
public class EmptyResultSetException extends RuntimeException {

    public EmptyResultSetException(String message) {
        super(message);
    }
}
