package c.z.a.a;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Paints nothing and ignores alpha and color filter changes, so it can stand in wherever a
 * Drawable is required.
 */
public class b_2 extends a {

    @Override
    public void draw(@NonNull Canvas canvas) {

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        // UNKNOWN makes no claim about transparency or opacity.
        return PixelFormat.UNKNOWN;
    }
}
