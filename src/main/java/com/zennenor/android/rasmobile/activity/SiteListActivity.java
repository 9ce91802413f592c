/*
 * Home screen that lists the stored device sites followed by the layouts. The list is rebuilt from
 * both stores on every resume, so entries added or removed elsewhere show when the user returns.
 * Tapping a row opens the watch screen with the site key, its origin, and the site list as the
 * Back destination.
 */
package com.zennenor.android.rasmobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zennenor.android.rasmobile.activity.common.BackwardDestination;
import com.zennenor.android.rasmobile.data.DeviceStore;
import com.zennenor.android.rasmobile.data.LayoutStore;
import com.zennenor.android.rasmobile.data.SiteInfo;
import com.zennenor.android.rasmobile.data.SiteRecordBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: the stored device sites, then the layouts. A tap opens the watch screen.
 */
public class SiteListActivity extends BaseActivity {
    private ListView listView = null;
    /**
     * Shared by the adapter and the click listener, so click positions index straight into it.
     */
    private final List<SiteRecordBase> sites = new ArrayList<SiteRecordBase>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openSite(sites.get(position));
            }
        });
        setContentView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared and refilled on every resume; devices come before layouts, and that order sets
        // the positions.
        sites.clear();
        sites.addAll(DeviceStore.getInstance().getDevices());
        sites.addAll(LayoutStore.getInstance().getLayouts());
        // Uses the platform two-line row: the title goes in text1 and the detail in text2.
        listView.setAdapter(new ArrayAdapter<SiteRecordBase>(this, android.R.layout.simple_list_item_2, android.R.id.text1, sites) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                SiteRecordBase site = getItem(position);
                ((TextView) view.findViewById(android.R.id.text1)).setText(site.getTitle());
                ((TextView) view.findViewById(android.R.id.text2)).setText(site instanceof SiteInfo
                        ? ((SiteInfo) site).getAddress() : site.getOrigin().name());
                return view;
            }
        });
    }

    private void openSite(SiteRecordBase site) {
        Intent intent = new Intent(this, WatchActivity.class);
        // The site key and origin name are the same extra keys that SearchActivity reads to find a
        // site.
        intent.putExtra("SITE_INFO_SITEKEY", site.getSiteKey());
        intent.putExtra("HOST_INFO_TYPE", site.getOrigin().name());
        // Stored as the enum's int value, which BackwardDestination.fromInt turns back into the
        // enum.
        intent.putExtra("BACKWARD_ACTIVITY_DESTINATION", BackwardDestination.SITE_LIST_ACTIVITY.value());
        startActivity(intent);
    }
}
