/*
 * Callback for short and long clicks on an item view at a position.
 */
package nl.alvinor.socie.helper.recyclerview;

import android.view.View;

public interface RecyclerViewClickListener {

    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
