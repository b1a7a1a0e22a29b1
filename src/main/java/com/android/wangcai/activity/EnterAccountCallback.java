/*
 * Grid dialog callback for EnterAccountActivity: it stores the picked Category as selectedProperty
 * and its grid index as selectedPropertyId, then shows the category name in categoryText.
 */
package com.android.wangcai.activity;

import com.android.wangcai.dialog.GridDialog;
import com.android.wangcai.model.Category;

class EnterAccountCallback implements GridDialog.OnGridItemSelectedListener {
    final EnterAccountActivity activity;


    EnterAccountCallback(EnterAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGridItemSelected(int selectIndex, Category item) {
        activity.selectedProperty = item;
        activity.selectedPropertyId = selectIndex;
        activity.categoryText.setText(item.getName());
    }
}
