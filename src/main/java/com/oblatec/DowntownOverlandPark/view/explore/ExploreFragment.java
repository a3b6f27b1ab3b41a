/*
 * onCreate builds a Realm-backed adapter over all Vendor rows, and onCreateView attaches it to the
 * list and wires up taps. A tap puts that vendor's id into the arguments of a new
 * VendorDetailFragment and swaps it into flContent with a fade. The change goes on the back stack,
 * so Back returns here. The adapter is made in onCreate, so it outlives any one view of this
 * fragment.
 */
package com.oblatec.DowntownOverlandPark.view.explore;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.oblatec.DowntownOverlandPark.R;
import com.oblatec.DowntownOverlandPark.common.utilities.Menu;
import com.oblatec.DowntownOverlandPark.data.Vendor;
import com.oblatec.DowntownOverlandPark.view.main.BaseFragment;

import io.realm.Realm;
import io.realm.RealmBaseAdapter;

/**
 * Lists the vendors by name; tapping one opens its detail screen.
 */
public class ExploreFragment extends BaseFragment {

    private RealmBaseAdapter<Vendor> adapter;

    @Override
    public Menu getMenu() {
        return Menu.explore;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // findAllSorted orders the results by the sortName field, ascending. adapterData in
        // getView is those results.
        adapter = new RealmBaseAdapter<Vendor>(Realm.getDefaultInstance().where(Vendor.class).findAllSorted("sortName")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A cell is inflated only when there is none to reuse. The name is set every time,
                // because a reused cell still shows its previous vendor.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_cell, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.vendor_name_text)).setText(adapterData.get(position).getName());
                return convertView;
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.explore_fragment, container, false);

        refreshNavigation();

        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Vendor vendor = adapter.getItem(position);
                // A null item ends the tap without opening anything.
                if (vendor == null) {
                    return;
                }
                Bundle bundle = new Bundle();
                // VendorDetailFragment reads this key for its exact-id lookup.
                bundle.putString("Explore_to_Detail", vendor.getId());
                Fragment fragment = new VendorDetailFragment();
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                // replace removes the fragment currently in flContent, this one included.
                // addToBackStack(null) lets Back restore it: onCreateView runs again, but onCreate
                // does not, so the same adapter is reused.
                fragmentTransaction.replace(R.id.flContent, fragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        return rootView;
    }
}
