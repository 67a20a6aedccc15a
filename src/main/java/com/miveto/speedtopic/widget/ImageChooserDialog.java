package com.miveto.speedtopic.widget;

import android.content.Context;
import android.content.DialogInterface;

import com.miveto.speedtopic.ui.widget.ActionSheet;

/**
 * Bottom sheet of choices, in one of two forms: a titled list (setDialogTitle, setImages) whose
 * choice goes by index to an ImageChooserListener, or the picture source choice (拍照 / 相册) that
 * goes to an ImageChooserDialogClick.
 */
public class ImageChooserDialog extends ActionSheet
{

	public interface ImageChooserListener
	{
		void didSelectIndex(DialogInterface dialog, int index);
	}

	public interface ImageChooserDialogClick
	{
		void takePhoto();

		void selectImageFile();
	}

	public ImageChooserDialog(Context context, final ImageChooserListener listener)
	{
		super(context);
		setItemClickListener(new MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition)
			{
				listener.didSelectIndex(ImageChooserDialog.this, itemPosition);
			}
		});
	}

	/**
	 * title: shown above the two choices, or null for none.
	 */
	public ImageChooserDialog(Context context, String title, final ImageChooserDialogClick click)
	{
		super(context);
		if (title != null) {
			setTitle(title);
		}
		addItems("拍照", "相册");
		setItemClickListener(new MenuItemClickListener() {
			@Override
			public void onItemClick(int itemPosition)
			{
				if (itemPosition == 0) {
					click.takePhoto();
				} else {
					click.selectImageFile();
				}
			}
		});
	}

	public void setDialogTitle(String title)
	{
		setTitle(title);
	}

	/**
	 * The choices, reported by index in this order.
	 */
	public void setImages(String... choices)
	{
		addItems(choices);
	}

}
