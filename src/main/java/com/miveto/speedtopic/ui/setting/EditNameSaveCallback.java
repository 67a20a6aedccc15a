/*
 * Hands the name editor's own loading dialog and save button, plus the name being saved, to
 * EditValueSaveCallback.
 */
package com.miveto.speedtopic.ui.setting;

/**
 * 保存姓名的回复
 */
class EditNameSaveCallback extends EditValueSaveCallback {

	EditNameSaveCallback(EditNameActivity activity, String name) {
		super(activity, activity.loadingDialog, activity.saveButton, name);
	}
}
