/*
 * Recursively collects files whose extension matches a given one. getFile lists a directory, adds
 * matching files and descends into subdirectories unless isTooDeep stops it. Results gather in
 * mFileList, so a second getFile call on the same object adds to the earlier results.
 */
package com.torvoria.common;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileLoopSearch {

	private int _deep;
	private String _extName;
	private List<File> mFileList = new ArrayList<File>();

	// 构造
	public FileLoopSearch(String extName) {
		// A depth of -1 makes isTooDeep always true, so only the top directory is searched.
		init(extName, -1);
	}

	public FileLoopSearch(String extName, int deep) {
		init(extName, deep);
	}

	// 初始化构造函数
	private void init(String extName, int deep) {
		_extName = extName;
		_deep = deep;
	}

	// 获取文件
	public List<File> getFile(File file) {
		File[] files = file.listFiles();
		if (files == null)
			return mFileList;

		for (File f : files) {
			if (f.isFile()) {
				// The extension is compared with its leading dot, so ".mp3" matches "song.MP3"; an
				// empty extName matches every file.
				if (_extName.length() == 0 || _extName.equalsIgnoreCase(getFileEx(f)))
					mFileList.add(f);
			} else {
				if (!isTooDeep(f))
					getFile(f);
			}
		}
		return mFileList;
	}

	// 获取文件扩展名
	private String getFileEx(File file) {
		String eName = file.getName();
		// The extension starts at the last dot, e.g. "a.tar.gz" gives ".gz".
		int index = eName.lastIndexOf(".");
		int len = eName.length();
		return index < 0 ? "" : eName.substring(index, len);
	}

	// 是否深度过深
	private boolean isTooDeep(File f) {
		// 深度小于1时视为过深,不再进入子目录
		if (_deep < 1) {
			return true;
		}

		Debug.outPutLog(f.getAbsolutePath());
		// Depth is counted on the absolute path, not from the start directory: "/sdcard/music/a"
		// splits into "", "sdcard", "music", "a", which is 4 parts, so it is entered only when
		// _deep is at least 4.
		return f.getAbsolutePath().split("/").length > _deep;
	}
}
