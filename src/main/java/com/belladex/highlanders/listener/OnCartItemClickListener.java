/*
 * Change callback; ProfileActivity answers any call by reloading addresses.
 */
package com.belladex.highlanders.listener;

public interface OnCartItemClickListener {
    void onPlusMinus(boolean changed, int position);
}
