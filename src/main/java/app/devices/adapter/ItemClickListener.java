/*
 * Receives a row click with its view, bound item and position.
 */
package app.devices.adapter;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View v, Object item, int position);

}
