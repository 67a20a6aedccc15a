/*
 * Hands the profession editor's own loading dialog and save button, plus the text being saved, to
 * EditValueSaveCallback.
 */
package com.miveto.speedtopic.ui.setting;

/**
 * 保存职业的回复
 */
class EditProfessionSaveCallback extends EditValueSaveCallback {

	EditProfessionSaveCallback(EditProfessionActivity activity, String profession) {
		super(activity, activity.loadingDialog, activity.saveButton, profession);
	}
}
