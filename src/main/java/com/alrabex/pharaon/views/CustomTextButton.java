package com.alrabex.pharaon.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's text button. While in progress it is disabled and dimmed, so it cannot be pressed
 * twice.
 */
public class CustomTextButton extends AppCompatButton {

    public CustomTextButton(Context context) {
        super(context);
    }

    public CustomTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setButtonText(CharSequence text) {
        setText(text);
    }

    public void setButtonText(int textId) {
        setText(textId);
    }

    public void setProgress(boolean inProgress) {
        setEnabled(!inProgress);
        setAlpha(inProgress ? 0.5f : 1f);
    }
}
