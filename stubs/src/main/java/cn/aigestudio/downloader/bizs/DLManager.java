/*
 * Stand-in for the download library's manager (the library can't be had here; see README).
 * Downloads over HTTP to filePath/fileName, one task at a time, resuming a stopped task with a
 * Range request on its partial file.
 */
package cn.aigestudio.downloader.bizs;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DLManager {
	private static DLManager instance;
	private final Map<String, DLTaskInfo> tasks = new ConcurrentHashMap<String, DLTaskInfo>();
	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public static synchronized DLManager getInstance(Context context) {
		if (instance == null) {
			instance = new DLManager();
		}
		return instance;
	}

	public DLTaskInfo getDLTaskInfo(String tag) {
		return tag == null ? null : tasks.get(tag);
	}

	public void addDownloadTask(DLTaskInfo task) {
		tasks.put(task.tag, task);
		task.state = 0;
		task.listener.onPrepare();
		task.done = 0;
		new File(task.filePath, task.fileName + ".part").delete();
		enqueue(task);
	}

	public void stopTask(DLTaskInfo task) {
		task.stopRequested = true;
	}

	public void resumeTask(DLTaskInfo task) {
		enqueue(task);
	}

	private void enqueue(final DLTaskInfo task) {
		task.stopRequested = false;
		task.state = 1;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				download(task);
			}
		});
	}

	private void download(DLTaskInfo task) {
		if (task.stopRequested) {
			task.state = 4;
			task.listener.onStop(task.getCurrentPercentage());
			return;
		}
		File part = new File(task.filePath, task.fileName + ".part");
		try {
			part.getParentFile().mkdirs();
			HttpURLConnection conn = (HttpURLConnection) new URL(task.url).openConnection();
			long from = part.length();
			if (from > 0) {
				conn.setRequestProperty("Range", "bytes=" + from + "-");
			}
			int code = conn.getResponseCode();
			if (code != 200 && code != 206) {
				throw new java.io.IOException("HTTP " + code);
			}
			boolean append = code == 206;
			task.done = append ? from : 0;
			task.length = task.done + conn.getContentLength();
			task.state = 2;
			task.listener.onStart(task.fileName, task.url, (int) task.length);
			task.state = 3;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(part, append);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					task.done += n;
					task.listener.onProgress(task.getCurrentPercentage());
					if (task.stopRequested) {
						task.state = 4;
						task.listener.onStop(task.getCurrentPercentage());
						return;
					}
				}
			} finally {
				out.close();
				in.close();
			}
			File file = task.getDownloadFile();
			file.delete();
			part.renameTo(file);
			task.state = 5;
			task.listener.onFinish(file);
		} catch (Exception e) {
			task.state = -1;
			task.listener.onError(-1, String.valueOf(e.getMessage()));
		}
	}
}
