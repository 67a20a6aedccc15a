/*
 * Logs the reply to a task-done submission under the tag "mApplication": the result on success,
 * the error number and message on failure.
 */
package com.miveto.speedtopic;

import com.a.a.c.a.d;
import com.miveto.speedtopic.util.Logger;

/**
 * The reply to submitTaskDone, which is only logged.
 */
class TaskDoneCallback extends d<String> {

	TaskDoneCallback(MfApplication application) {
	}

	@Override
	public void onSuccess(String result) {
		Logger.log("mApplication", "task_done=>" + result);
	}

	@Override
	public void onFailure(int errorNo, String errorMsg) {
		Logger.log("mApplication", "task_done failed=>" + errorNo + " " + errorMsg);
	}
}
