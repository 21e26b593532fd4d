/*
 * An article row that is also Playable. Its play url is a finished local download when one exists;
 * otherwise it is the server audio url, chosen by VIP state.
 */
package com.zaldenix.voa.activity.sqlite.mode;

import com.zaldenix.play.Playable;
import com.zaldenix.voa.activity.setting.Constant;
import com.zaldenix.voa.frame.crash.CrashApplication;
import com.zaldenix.voa.manager.AccountManager;

import cn.aigestudio.downloader.bizs.DLManager;
import cn.aigestudio.downloader.bizs.DLTaskInfo;

/**
 * One article with its audio.
 */
public class Voa implements Playable {
	public int voaid;
	public String title = "";
	public String title_cn = "";
	public String pic = "";
	public String creattime = "";
	public String readcount = "0";
	public int category;
	/** The audio file's name on the server. */
	public String sound = "";
	/** When the article was read, 0 = unread. */
	public long isRead;
	public boolean favourite;
	public boolean isDelete;
	public String titleFind;
	public String textFind;

	/**
	 * Null until refreshPlayableUrl runs, and it keeps the last choice until that method is called
	 * again.
	 */
	private String playableUrl;

	public boolean isReaded() {
		return isRead != 0;
	}

	public boolean isNewerThan(Voa other) {
		// A null other counts as older; newer means a higher voaid only.
		return other == null || voaid > other.voaid;
	}

	public String getDownloadTag() {
		// Example: voaid 42 gives "voa_audio_42", the key looked up in the download manager.
		return getDownloadCategory() + "_" + voaid;
	}

	public static String getDownloadCategory() {
		return "voa_audio";
	}

	public String getAudioUrl(boolean isVip) {
		return Constant.getServerUrl() + (isVip ? "/audio/vip/" : "/audio/") + sound;
	}

	@Override
	public void refreshPlayableUrl() {
		DLTaskInfo task = DLManager.getInstance(CrashApplication.getInstance()).getDLTaskInfo(getDownloadTag());
		// All three checks are needed: a listed task may be unfinished or its file may be deleted,
		// and in both cases the audio is streamed.
		if (task != null && task.isCompleted() && task.isFileExist()) {
			playableUrl = task.getDownloadFile().getAbsolutePath();
		} else {
			playableUrl = getAudioUrl(AccountManager.getInstance().isVip(CrashApplication.getInstance()));
		}
	}

	@Override
	public String getPlayableUrl() {
		return playableUrl;
	}
}
