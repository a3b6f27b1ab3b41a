/*
 * onCreate builds a TierAdapter over all Tier rows sorted by sortOrder, and onCreateView sets it
 * on the list. The same listener fills both of the adapter's listener parameters, so whichever one
 * fires, the sponsor's site opens through Common.loadUrl.
 */
package com.oblatec.DowntownOverlandPark.view.sponsor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.oblatec.DowntownOverlandPark.R;
import com.oblatec.DowntownOverlandPark.common.utilities.Common;
import com.oblatec.DowntownOverlandPark.common.utilities.Menu;
import com.oblatec.DowntownOverlandPark.data.Sponsor;
import com.oblatec.DowntownOverlandPark.data.Tier;
import com.oblatec.DowntownOverlandPark.view.adapters.TierAdapter;
import com.oblatec.DowntownOverlandPark.view.main.BaseFragment;

import io.realm.Realm;

/**
 * The sponsors' logos by tier, in tier order; tapping a logo opens that sponsor's site.
 */
public class SponsorFragment extends BaseFragment {

    private TierAdapter adapter;

    @Override
    public Menu getMenu() {
        return Menu.sponsor;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TierAdapter.OnItemClickListener openSite = new TierAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(Sponsor item) {
                // The context is looked up when the tap happens, from whatever the fragment is
                // attached to at that moment.
                Common.loadUrl(getContext(), item.getSiteUrl());
            }
        };
        // Built in onCreate, so a recreated view reuses the same adapter and query. findAllSorted
        // orders tiers by sortOrder, ascending.
        adapter = new TierAdapter(getContext(), Realm.getDefaultInstance().where(Tier.class).findAllSorted("sortOrder"), openSite, openSite);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.sponsor_fragment, container, false);

        refreshNavigation();

        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        return rootView;
    }
}
