/*
 * Builds a simple list from the recommended_app_names array and, on a tap, opens the store listing
 * for the id at the same index in recommended_app_ids. The store app is tried first through a
 * market: link, and the web page is the fallback. The screen also logs its view to analytics once,
 * on creation.
 */
package com.ralvivex.grammar;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvivex.grammar.core.AnalyticsHelper;

/**
 * Lists the recommended apps by name and opens the store page of the tapped one. Names and store
 * package ids come from two string arrays of the same length.
 */
public class RecommendedAppsActivity extends ShareBaseActivity {

    /**
     * If no app handles the market: scheme, the web store page opens instead.
     */
    private void openStorePage(String appId) {
        try {
            // startActivity throws ActivityNotFoundException when nothing resolves the intent, and
            // that exception is what sends control to the web fallback below.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appId)));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommended_apps);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.recommended_apps);
        }

        String[] names = getResources().getStringArray(R.array.recommended_app_names);
        // Row pos of the list opens ids[pos].
        final String[] ids = getResources().getStringArray(R.array.recommended_app_ids);

        ListView appList = (ListView)findViewById(R.id.list_apps);
        appList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes both arrays, so the two arrays must keep the same length and order;
                // a name with no matching id would make ids[pos] throw.
                openStorePage(ids[pos]);
            }
        });

        AnalyticsHelper.logViewItem(getApplication(), "Recommended Apps Screen");
    }
}
