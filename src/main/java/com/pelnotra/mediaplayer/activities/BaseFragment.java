package com.pelnotra.mediaplayer.activities;

import androidx.fragment.app.Fragment;

/**
 * Common base of the tab fragments that PagerAdapter hands to the ViewPager.
 */
public class BaseFragment extends Fragment {
}
