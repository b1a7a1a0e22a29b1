/*
 * Opens the tapped collected article in ArticleContentActivity, passing the whole collection so
 * previous and next move through it.
 */
package com.android.wangcai.activity;

import android.view.View;
import android.widget.AdapterView;

class CollectionItemClickListener implements AdapterView.OnItemClickListener {
    final CollectionActivity activity;


    CollectionItemClickListener(CollectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the invisible header, so collection i sits at position i + 1; the footer
        // after the last one opens nothing.
        int index = position - 1;
        if (index >= 0 && index < activity.collections.size()) {
            // For example, position 3 opens collection index 2.
            ArticleContentActivity.start(activity, activity.collections, index);
        }
    }
}
