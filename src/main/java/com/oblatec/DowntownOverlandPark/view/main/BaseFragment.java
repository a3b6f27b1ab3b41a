/*
 * Common base for the app's screens: on creation it styles the hosting activity's toolbar and
 * records a view through Common.trackView under the screen's menu name. Subclasses override
 * getMenu to choose the toolbar title and tracked name. refreshNavigation casts the activity to
 * MainActivity, so the host must be one.
 */
package com.oblatec.DowntownOverlandPark.view.main;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.oblatec.DowntownOverlandPark.R;
import com.oblatec.DowntownOverlandPark.common.utilities.Common;
import com.oblatec.DowntownOverlandPark.common.utilities.Menu;

public abstract class BaseFragment extends Fragment {

    public Menu getMenu() {
        return Menu.base;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        refreshNavigation();

        Common.trackView(getContext(), getMenu().toString());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refreshNavigation() {
        Menu menu = getMenu();

        // A detached fragment has no toolbar to update, so it returns without changes.
        if (this.getActivity() == null) {
            return;
        }

        if (((MainActivity) getActivity()).mToolbar != null) {
            ((MainActivity) getActivity()).mToolbar.setNavigationIcon(R.drawable.menu_icon);
        }

        if (((MainActivity) getActivity()).mToolbar_title != null) {
            // The explore screens keep whatever toolbar title is already shown; every other screen
            // shows its menu title in upper case.
            if(menu != Menu.exploreList && menu != Menu.exploreDetail && menu != Menu.exploreMap) {
                ((MainActivity) getActivity()).mToolbar_title.setText(menu.title().toUpperCase());
            }
        }

        // The action bar's own title is cleared so only mToolbar_title shows text.
        if (((MainActivity) getActivity()).getSupportActionBar() != null) {
            ((MainActivity) getActivity()).getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.appDarkBlue)));
            ((MainActivity) getActivity()).getSupportActionBar().setTitle("");
        }
    }
}
