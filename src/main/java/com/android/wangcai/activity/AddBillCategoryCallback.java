/*
 * Takes the choice from a category grid dialog and stores both the chosen Category and its grid
 * index on AddBillActivity, then shows the category name in the trade category text view.
 */
package com.android.wangcai.activity;

import com.android.wangcai.dialog.GridDialog;
import com.android.wangcai.model.Category;

class AddBillCategoryCallback implements GridDialog.OnGridItemSelectedListener {
    final AddBillActivity activity;


    AddBillCategoryCallback(AddBillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGridItemSelected(int selectIndex, Category item) {
        activity.selectedCategory = item;
        activity.selectedCategoryIndex = selectIndex;
        activity.tradeCategoryTv.setText(item.getName());
    }
}
