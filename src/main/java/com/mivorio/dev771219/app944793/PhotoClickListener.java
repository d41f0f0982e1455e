package com.mivorio.dev771219.app944793;

/**
 * Told when a photo of an index grid is tapped.
 */
public interface PhotoClickListener {
    /**
     * Receives the position of the tapped photo in its grid.
     */
    void onItemClick(int position);
}
