/*
 * Fragment that only shows a fixed input-placeholder layout and keeps no state.
 */
package app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import xzd.xiaozhida.com.R;

public class PlaceholderFragment extends Fragment {

    public PlaceholderFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so container's layout params are not applied to the root.
        return inflater.inflate(R.layout.fragment_placeholder_input, null);
    }
}
