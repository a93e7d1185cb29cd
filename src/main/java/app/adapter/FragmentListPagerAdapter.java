/*
 * Pages a fixed list of fragments, where page i is fragments.get(i). refreshFragments asks the
 * pages to reload by sending an "android.intent.action.MSG_REFRESH" local broadcast through the
 * first fragment that is attached to an activity.
 */
package app.adapter;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.List;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // Stored without copying here; getCount and getItem read whatever the list holds at call
        // time.
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    /**
     * Reloads the pages whose views exist: they reload from page 1 on the MSG_REFRESH local
     * broadcast, so one broadcast reaches all of them.
     */
    public void refreshFragments() {
        for (Fragment fragment : fragments) {
            // A fragment that is not attached returns a null activity and is skipped. The method
            // returns after the first broadcast, and sends nothing when no fragment is attached.
            if (fragment.getActivity() != null) {
                LocalBroadcastManager.getInstance(fragment.getActivity())
                        .sendBroadcast(new Intent("android.intent.action.MSG_REFRESH"));
                return;
            }
        }
    }
}
