/*
 * Stand-in for the download library's listener (the library can't be had here; see README).
 * Called on the download thread.
 */
package cn.aigestudio.downloader.interfaces;

import java.io.File;

public interface IDListener {
	void onPrepare();

	void onStart(String fileName, String realUrl, int fileLength);

	void onProgress(int progress);

	void onStop(int progress);

	void onFinish(File file);

	void onError(int status, String error);
}
