package xzd.xiaozhida.com.View.Slidingmenu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

/**
 * FragmentActivity whose whole content sits in a SlidingMenu. setBehindContentView gives the
 * menu; after onCreate the views set with setContentView are moved into the drawer. Views of the
 * menu can be found with findViewById (also by fragments placed into it) before that move.
 */
public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;
    private boolean attached;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slidingMenu = new SlidingMenu(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (attached) {
            return;
        }
        attached = true;
        ViewGroup contentParent = findViewById(android.R.id.content);
        FrameLayout content = new FrameLayout(this);
        while (contentParent.getChildCount() > 0) {
            View child = contentParent.getChildAt(0);
            contentParent.removeViewAt(0);
            content.addView(child);
        }
        slidingMenu.setContent(content);
        contentParent.addView(slidingMenu, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public <T extends View> T findViewById(int id) {
        T view = super.findViewById(id);
        if (view == null && slidingMenu != null && !attached) {
            view = slidingMenu.findViewById(id);
        }
        return view;
    }

    public void setBehindContentView(int layoutRes) {
        slidingMenu.setMenu(LayoutInflater.from(this).inflate(layoutRes, slidingMenu, false));
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }

    public void showMenu() {
        slidingMenu.showMenu();
    }

    public void showContent() {
        slidingMenu.showContent();
    }

    public void toggle() {
        slidingMenu.toggle();
    }
}
