package c.z.a.a;

import android.graphics.drawable.Drawable;

/**
 * Declares no members, so subclasses must still implement all abstract Drawable methods
 * themselves.
 */
public abstract class a extends Drawable {

}
