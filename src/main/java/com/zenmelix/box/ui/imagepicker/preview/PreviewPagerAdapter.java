/*
 * Feeds a ViewPager from a caller-supplied list of fragments. The page count is the list size, and
 * each position returns the fragment at that index. The short constructor picks the behavior in
 * which only the current page is resumed.
 */
package com.zenmelix.box.ui.imagepicker.preview;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class PreviewPagerAdapter extends FragmentPagerAdapter {

    /**
     * Stored as given rather than copied, so changes to the caller's list change what the pager
     * sees.
     */
    private List<? extends Fragment> fragments;

    public PreviewPagerAdapter(@NonNull FragmentManager fm, List<? extends Fragment> fragments) {
        this(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, fragments);
    }

    public PreviewPagerAdapter(@NonNull FragmentManager fm, int behavior, List<? extends Fragment> fragments) {
        super(fm, behavior);
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

}
