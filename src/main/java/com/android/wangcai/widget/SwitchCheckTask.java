/*
 * Runnable that sets a stored checked state on a switch button when it runs, so the change can be
 * deferred.
 */
package com.android.wangcai.widget;

class SwitchCheckTask implements Runnable {
    final SwitchButton button;
    final boolean checked;

    SwitchCheckTask(SwitchButton button, boolean checked) {
        this.button = button;
        this.checked = checked;
    }

    @Override
    public void run() {
        button.setChecked(checked);
    }
}
