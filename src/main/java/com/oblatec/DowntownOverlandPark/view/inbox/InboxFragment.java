/*
 * Shows stored inbox messages whose send time is earlier than the moment this fragment was
 * created, newest first. onCreate builds the adapter, refreshes it once and calls Api.all for the
 * Message class. After that, each local broadcast with the inbox refresh action makes updateData
 * rerun the query, push the results into the adapter and save their count for MainActivity's news
 * badge. The receiver is registered in onCreateView and unregistered in onDestroyView, so it only
 * listens while the view exists.
 */
package com.oblatec.DowntownOverlandPark.view.inbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.oblatec.DowntownOverlandPark.R;
import com.oblatec.DowntownOverlandPark.common.utilities.Menu;
import com.oblatec.DowntownOverlandPark.data.Message;
import com.oblatec.DowntownOverlandPark.networking.Api;
import com.oblatec.DowntownOverlandPark.view.adapters.InboxAdapter;
import com.oblatec.DowntownOverlandPark.view.main.BaseFragment;
import com.oblatec.DowntownOverlandPark.view.main.MainActivity;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

public class InboxFragment extends BaseFragment {

    private RealmResults<Message> items;
    private InboxAdapter adapter;
    /**
     * Set once when the instance is created, in whole seconds, and never updated, so later
     * refreshes keep the same cutoff. With time 1000, a message with sendAt 999 is shown and one
     * with sendAt 1000 is not.
     */
    long time = System.currentTimeMillis()/1000;

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateData();
        }
    };

    @Override
    public Menu getMenu() {
        return Menu.inbox;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Strictly before the cutoff, sorted by sendAt from newest to oldest.
        items = Realm.getDefaultInstance().where(Message.class).lessThan("sendAt", time).findAllSorted("sendAt", Sort.DESCENDING);
        adapter =  new InboxAdapter(items, getActivity());
        // Fills the adapter and the badge count from stored data right away. This requires the
        // host activity to be a MainActivity.
        updateData();
        Api.all(getContext(), Message.class, "");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater localinflater = getActivity().getLayoutInflater();
        View rootView = localinflater.inflate(R.layout.inbox_fragment, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        // Registered here and removed in onDestroyView, so each created view adds exactly one
        // registration.
        LocalBroadcastManager.getInstance(getContext()).
                registerReceiver(mMessageReceiver, new IntentFilter("com.oblatec.dt.inboxrefresh"));
        return rootView;
    }

    private void updateData() {
        // Repeats the onCreate query with the same cutoff. This local variable shadows the items
        // field, which keeps the first results.
        RealmResults<Message> items = Realm.getDefaultInstance().where(Message.class).lessThan("sendAt", time).findAllSorted("sendAt", Sort.DESCENDING);
        adapter.updateData(items);
        // commit() writes the count synchronously, before the badge update on the next line runs.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt("NEWS_COUNT", items.size()).commit();
        ((MainActivity) getActivity()).updateNewsBadge();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the registration in onCreateView so that no broadcast reaches updateData
        // once the view is gone.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMessageReceiver);
    }
}
