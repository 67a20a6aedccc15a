/*
 * Hands the intro editor's own loading dialog and save button, plus the text being saved, to
 * EditValueSaveCallback.
 */
package com.miveto.speedtopic.ui.setting;

/**
 * 保存个人介绍的回复
 */
class EditIntroSaveCallback extends EditValueSaveCallback {

	EditIntroSaveCallback(EditIntroActivity activity, String intro) {
		super(activity, activity.loadingDialog, activity.saveButton, intro);
	}
}
