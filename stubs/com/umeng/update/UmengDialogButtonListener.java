/*
 * Stand-in for the Umeng auto-update SDK's dialog callback (com.umeng.update.UmengDialogButtonListener):
 * told which button of the "new version" dialog was pressed. The stand-in never shows that dialog.
 */
package com.umeng.update;

public interface UmengDialogButtonListener {
	void onClick(int status);
}
