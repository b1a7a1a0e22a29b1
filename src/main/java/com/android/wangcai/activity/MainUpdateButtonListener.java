/*
 * Button listener for the Umeng update dialog shown from MainActivity. It only logs the clicked
 * button id, because the switch has nothing beyond its default case.
 */
package com.android.wangcai.activity;

import com.android.wangcai.util.Logger;
import com.umeng.update.UmengDialogButtonListener;

class MainUpdateButtonListener implements UmengDialogButtonListener {
    final MainActivity activity;


    MainUpdateButtonListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(int id) {
        Logger.debug("main", "id:" + id);
        switch (id) {
            default:
                break;
        }
    }
}
