// Stand-in for the Android-PickerView library (com.bigkoo.pickerview), which is not served here: only the members this app calls.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.List;

/**
 * A dialog with a title, a cancel button (id android.R.id.button2), a submit button
 * (android.R.id.button1) and one to three wheels, one NumberPicker each, showing the items of the
 * lists given to setPicker. Submit reports the selected position of each wheel (0 for an unused
 * wheel) to the listener and closes the dialog; cancel only closes it. With linkage on, turning a
 * wheel moves the wheels after it back to their first item.
 */
public class OptionsPickerView {

    /** Receives the positions selected when the submit button is pressed. */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3);
    }

    private final Context context;
    private final LinearLayout root;
    private final TextView title;
    private final Button submitButton;
    private final Button cancelButton;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private boolean linkage;
    private OnOptionsSelectListener listener;
    private Dialog dialog;

    public OptionsPickerView(Context context) {
        this.context = context;

        cancelButton = new Button(context);
        cancelButton.setId(android.R.id.button2);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(v -> dismiss());

        title = new TextView(context);
        title.setId(android.R.id.title);
        title.setGravity(Gravity.CENTER);

        submitButton = new Button(context);
        submitButton.setId(android.R.id.button1);
        submitButton.setText(android.R.string.ok);
        submitButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onOptionsSelect(position(0), position(1), position(2));
            }
            dismiss();
        });

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.addView(cancelButton);
        header.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        header.addView(submitButton);

        LinearLayout wheelRow = new LinearLayout(context);
        wheelRow.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < wheels.length; i++) {
            NumberPicker wheel = new NumberPicker(context);
            // Keeps the picker a wheel: its text field never takes focus or opens a keyboard.
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheel.setVisibility(View.GONE);
            int index = i;
            wheel.setOnValueChangedListener((picker, oldValue, newValue) -> {
                if (!linkage) return;
                for (int j = index + 1; j < wheels.length; j++) {
                    wheels[j].setValue(0);
                }
            });
            wheels[i] = wheel;
            wheelRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        }

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(header);
        root.addView(wheelRow);
    }

    public void setPicker(List<?> options1Items) {
        setWheels(false, options1Items, null, null);
    }

    public void setPicker(List<?> options1Items, List<?> options2Items, boolean linkage) {
        setWheels(linkage, options1Items, options2Items, null);
    }

    public void setPicker(List<?> options1Items, List<?> options2Items, List<?> options3Items, boolean linkage) {
        setWheels(linkage, options1Items, options2Items, options3Items);
    }

    public void setSelectOptions(int option1) {
        select(option1);
    }

    public void setSelectOptions(int option1, int option2) {
        select(option1, option2);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        select(option1, option2, option3);
    }

    /** Whether each wheel wraps around from its last item to its first. */
    public void setCyclic(boolean cyclic) {
        setCyclic(cyclic, cyclic, cyclic);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        wheels[0].setWrapSelectorWheel(cyclic1);
        wheels[1].setWrapSelectorWheel(cyclic2);
        wheels[2].setWrapSelectorWheel(cyclic3);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public View getSubmitButton() {
        return submitButton;
    }

    public View getCancelButton() {
        return cancelButton;
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
        }
        dialog.show();
    }

    private void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    /** Fills a wheel per non-empty list, each starting at its first item; the others are hidden. */
    private void setWheels(boolean linkage, List<?>... lists) {
        this.linkage = linkage;
        for (int i = 0; i < wheels.length; i++) {
            NumberPicker wheel = wheels[i];
            List<?> items = lists[i];
            // Displayed values are cleared first: the picker rejects a range longer than them.
            wheel.setDisplayedValues(null);
            wheel.setMinValue(0);
            if (items == null || items.isEmpty()) {
                wheel.setMaxValue(0);
                wheel.setVisibility(View.GONE);
                continue;
            }
            String[] shown = new String[items.size()];
            for (int j = 0; j < shown.length; j++) {
                shown[j] = String.valueOf(items.get(j));
            }
            wheel.setMaxValue(shown.length - 1);
            wheel.setDisplayedValues(shown);
            wheel.setValue(0);
            wheel.setVisibility(View.VISIBLE);
        }
    }

    /** Checks every position before moving any wheel, so a bad one changes nothing. */
    private void select(int... positions) {
        for (int i = 0; i < positions.length; i++) {
            NumberPicker wheel = wheels[i];
            int count = wheel.getVisibility() == View.VISIBLE ? wheel.getMaxValue() + 1 : 0;
            if (positions[i] < 0 || positions[i] >= count) {
                throw new IndexOutOfBoundsException("Position " + positions[i] + " on wheel " + (i + 1)
                        + ", which has " + count + " items");
            }
        }
        for (int i = 0; i < positions.length; i++) {
            wheels[i].setValue(positions[i]);
        }
    }

    private int position(int wheel) {
        return wheels[wheel].getVisibility() == View.VISIBLE ? wheels[wheel].getValue() : 0;
    }
}
