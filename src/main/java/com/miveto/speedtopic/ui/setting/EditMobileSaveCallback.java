/*
 * Hands the mobile editor's own loading dialog and save button, plus the number being saved, to
 * EditValueSaveCallback.
 */
package com.miveto.speedtopic.ui.setting;

/**
 * 保存手机号的回复
 */
class EditMobileSaveCallback extends EditValueSaveCallback {

	EditMobileSaveCallback(EditMobileActivity activity, String mobile) {
		super(activity, activity.loadingDialog, activity.saveButton, mobile);
	}
}
