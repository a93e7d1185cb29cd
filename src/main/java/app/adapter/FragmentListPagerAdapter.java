package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.l_2;

import java.util.List;

/**
 * Pages over a fixed fragment list passed by reference.
 */
public class FragmentListPagerAdapter extends l_2 {

    private List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public int e() {
        return fragments.size();
    }

    @Override
    public Fragment s(int position) {
        return fragments.get(position);
    }
}
