/*
 * Fills the list from the gallery_titles array and, on a tap, starts the activity whose class name
 * sits at the same position in gallery_classes.
 */
package com.mivorio.dev771219.app944793;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The start screen: lists the galleries by title and opens the one tapped.
 */
public class StartActivity extends ListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.gallery_titles)));
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // The two arrays are matched by index only, so they must keep the same order and length; a
        // position past the end of gallery_classes throws.
        String className = getResources().getStringArray(R.array.gallery_classes)[position];
        startActivity(new Intent().setClassName(this, className));
    }
}
