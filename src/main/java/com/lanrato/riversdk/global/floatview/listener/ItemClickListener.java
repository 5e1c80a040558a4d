/*
 * A generic callback that receives the clicked view, the item bound to it and its position in the
 * list.
 */
package com.lanrato.riversdk.global.floatview.listener;

import android.view.View;

/**
 * Told when a list item is clicked.
 */
public interface ItemClickListener<T> {

    void onItemClick(View view, T item, int position);
}
