/*
 * Tracks whether the soft keyboard is open by comparing the window's visible frame with the root
 * view's height on every global layout, and tells one listener only about changes. The constructor
 * registers the watcher at once, and the opened flag makes sure each opening or closing is
 * reported once.
 */
package com.miveto.speedtopic.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 看软键盘的开关：根视图可见高度比整体少了四分之一以上算键盘打开
 */
public class KeyboardStateWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface Listener {
		void onKeyboardOpened(int keyboardHeight);

		void onKeyboardClosed();
	}

	private final View rootView;
	private Listener listener;
	private boolean opened;

	public KeyboardStateWatcher(View rootView) {
		this.rootView = rootView;
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	@Override
	public void onGlobalLayout() {
		Rect visible = new Rect();
		rootView.getWindowVisibleDisplayFrame(visible);
		int keyboardHeight = rootView.getRootView().getHeight() - visible.height();
		// Example: a root of 2000px and a visible frame of 1400px give 600, which is more than
		// 500, so the keyboard counts as open. At exactly a quarter neither branch runs and the
		// state stays as it is.
		if (!opened && keyboardHeight > rootView.getRootView().getHeight() / 4) {
			opened = true;
			if (listener != null) {
				listener.onKeyboardOpened(keyboardHeight);
			}
		} else if (opened && keyboardHeight < rootView.getRootView().getHeight() / 4) {
			opened = false;
			if (listener != null) {
				listener.onKeyboardClosed();
			}
		}
	}
}
