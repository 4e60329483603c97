package app.base;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialogs: a support-library dialog fragment.
 */
public class BaseDialogFragment extends DialogFragment {
}
