/*
 * Shows a push message in a CustomCommonDialog whose title and text come from the launching
 * intent's "title" and "content" extras. The confirm button dismisses the dialog and finishes the
 * activity. The dismiss listener also calls finish, so the activity ends whichever way the dialog
 * is closed.
 */
package com.jalvotec.xbb.push;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.jalvotec.xbb.view.CustomCommonDialog;

public class ShowPushDialogActivity extends Activity {
	public static final String ACTION = "com.shendeng.note.pushMessage.receiver";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		displayAlert(getIntent().getStringExtra(TITLE), getIntent().getStringExtra(CONTENT));
	}
	
	 /**
     * 显示推送消息对话框，关闭后结束当前Activity
     */
    private void displayAlert(String title, String message) {
    	CustomCommonDialog.Builder builder = new CustomCommonDialog.Builder(this);
		builder.setTitle(title).setMessage(message);
		// okText is a final non-empty constant, so this check always passes and the confirm button
		// is always added.
		if (okText.length()!=0) {
			builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
		}
    	CustomCommonDialog dlg = builder.create();
    	// This listener covers closes that do not go through the confirm button, such as a back
    	// press or a cancel.
    	dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dlg.show();
    }
    // 确认按钮文本
    final String okText = "确认";
}
