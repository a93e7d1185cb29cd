package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.h_2;
import androidx.fragment.app.l_2;

import java.util.List;

/**
 * 含多个fragment页面
 */
public class FragmentListAdapter extends l_2 {
    /**
     * Pages are served by position straight from this list. An index outside 0..size-1 throws.
     */
    private List<Fragment> fragments;

    public FragmentListAdapter(h_2 fm, List<Fragment> _fragments) {
        super(fm);
        fragments = _fragments;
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
