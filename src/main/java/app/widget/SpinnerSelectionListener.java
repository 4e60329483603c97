/*
 * Subclasses implement only onSelectionChanged, which receives both indexes and items unchanged
 * and in the order the spinner gives them.
 */
package app.widget;

import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;

/**
 * Hands PowerSpinner's item selection on as onSelectionChanged.
 */
public abstract class SpinnerSelectionListener<T> implements OnSpinnerItemSelectedListener<T> {

    public abstract void onSelectionChanged(int oldIndex, T oldItem, int newIndex, T newItem);

    @Override
    public void onItemSelected(int oldIndex, T oldItem, int newIndex, T newItem) {
        onSelectionChanged(oldIndex, oldItem, newIndex, newItem);
    }
}
