/*
 * Callback reporting whether the user accepted or rejected the license dialog.
 */
package app.core;

public interface EulaCallback {
    void onRejected();
    void onAccepted();
}
