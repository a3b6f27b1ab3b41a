/*
 * Lists every Help record from the local Realm store and opens HelpDetailFragment for the tapped
 * row. onCreate runs the query and builds the adapter once. onCreateView, which can run again when
 * the user returns from a detail screen, attaches that same adapter to a new ListView. The tapped
 * item's id is passed in the arguments under the key HelpDetailFragment reads.
 */
package com.oblatec.DowntownOverlandPark.view.help;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.oblatec.DowntownOverlandPark.R;
import com.oblatec.DowntownOverlandPark.common.utilities.Menu;
import com.oblatec.DowntownOverlandPark.data.Help;
import com.oblatec.DowntownOverlandPark.view.adapters.HelpAdapter;
import com.oblatec.DowntownOverlandPark.view.main.BaseFragment;

import io.realm.Realm;
import io.realm.RealmResults;

public class HelpFragment extends BaseFragment {

    private RealmResults<Help> items;
    private HelpAdapter adapter;

    @Override
    public Menu getMenu() {
        return Menu.help;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get help items from local DB
        items = Realm.getDefaultInstance().where(Help.class).findAll();

        adapter = new HelpAdapter(getContext(), items);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater localinflater = getActivity().getLayoutInflater();

        View rootView = localinflater.inflate(R.layout.help_fragment, container, false);

        refreshNavigation();

        ListView listView = (ListView) rootView.findViewById(R.id.listView);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Help item = adapter.getItem(position);
                // A position with no item ends the handler without navigating.
                if(item == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // Must match the key HelpDetailFragment reads in onCreate, or the detail screen
                // falls back to the notification key.
                bundle.putString("Help_To_Detail", item.getId());
                Fragment fragment = new HelpDetailFragment();
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // Replaces whatever fills the main content container. Adding the transaction to
                // the back stack lets Back return to this list.
                fragmentTransaction.replace(R.id.flContent, fragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        return rootView;
    }
}
