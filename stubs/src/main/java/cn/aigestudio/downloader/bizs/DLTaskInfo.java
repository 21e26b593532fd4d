/*
 * Stand-in for the download library's task (the library can't be had here; see README).
 * States: -1 error, 0 preparing, 1 waiting, 2 connected, 3 downloading, 4 stopped, 5 done.
 */
package cn.aigestudio.downloader.bizs;

import cn.aigestudio.downloader.interfaces.IDListener;
import cn.aigestudio.downloader.interfaces.SimpleDListener;

import java.io.File;

public class DLTaskInfo {
	public String tag;
	public String filePath;
	public String fileName;
	public String category;
	public volatile int state = 0;

	String url;
	volatile long length;
	volatile long done;
	volatile boolean stopRequested;
	IDListener listener = new SimpleDListener();

	public void initalizeUrl(String url) {
		this.url = url;
	}

	public void setDListener(IDListener listener) {
		this.listener = listener;
	}

	public int getCurrentPercentage() {
		return length <= 0 ? 0 : (int) (done * 100 / length);
	}

	public File getDownloadFile() {
		return new File(filePath, fileName);
	}

	public boolean isFileExist() {
		return getDownloadFile().exists();
	}

	public boolean isCompleted() {
		return state == 5;
	}
}
