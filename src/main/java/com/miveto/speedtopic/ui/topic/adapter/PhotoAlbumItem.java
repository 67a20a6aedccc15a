package com.miveto.speedtopic.ui.topic.adapter;

import java.io.File;

/**
 * One row of the album list: a folder of images, or the recent photos.
 */
public class PhotoAlbumItem {

	/** 相册目录的路径；最近照片一项为其名称 "最近照片" */
	public final String path;
	/** 图片张数 */
	public final int count;
	/** 封面：相册中的一张图片的路径 */
	public final String firstImagePath;

	public PhotoAlbumItem(String path, int count, String firstImagePath) {
		this.path = path;
		this.count = count;
		this.firstImagePath = firstImagePath;
	}

	/** 目录名，如 "/sdcard/DCIM/Camera" 为 "Camera" */
	public String getName() {
		return path.substring(path.lastIndexOf(File.separator) + 1);
	}
}
