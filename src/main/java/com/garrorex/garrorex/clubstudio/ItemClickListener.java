package com.garrorex.garrorex.clubstudio;

import android.view.View;

/**
 * Click on a RecyclerView item, reported with the item's adapter position.
 */
public interface ItemClickListener {
    void onClick(View view, int position);
}
