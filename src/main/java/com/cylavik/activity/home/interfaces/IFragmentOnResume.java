package com.cylavik.activity.home.interfaces;

/**
 * Lets the activity pass its resume event down to a fragment.
 */
public interface IFragmentOnResume {
    /**
     * Called when activity resumed to update the fragment data
     */
    void onFragmentResume();
}
