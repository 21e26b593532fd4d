/*
 * Shows the foreground playback notification for MusicService, with prev, next and stop buttons,
 * and turns those button presses back into EventBus events. Each button fires a broadcast limited
 * to this app's package; the manager registers itself as receiver on the first startNotification
 * and unregisters in stopNotification. onReceive posts NextEvent, PrevEvent or StopEvent, which
 * MusicService subscribes to. Tapping the notification body opens StudyActivity.
 */
package com.zaldenix.voa.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.zaldenix.resource.R;
import com.zaldenix.voa.activity.StudyActivity;
import com.zaldenix.voa.event.NextEvent;
import com.zaldenix.voa.event.PrevEvent;
import com.zaldenix.voa.event.StopEvent;

import org.greenrobot.eventbus.EventBus;

public class MusicNotificationManager extends BroadcastReceiver {
	private static final String TAG = MusicNotificationManager.class
			.getSimpleName();

	// Notification id
	private static final int NOTIFICATION_ID = 412;

	// PendingIntent request code
	private static final int REQUEST_CODE = 100;

	// Action
	public static final String ACTION_PAUSE = "com.example.android.uamp.pause";
	public static final String ACTION_PLAY = "com.example.android.uamp.play";
	public static final String ACTION_PREV = "com.example.android.uamp.prev";
	public static final String ACTION_NEXT = "com.example.android.uamp.next";
	public static final String ACTION_STOP = "com.example.android.uamp.stop";

	private final MusicService mService; // 关联MusicService
	private final NotificationManager mNotificationManager; // 系统自带的Manager
	private final PendingIntent mPauseIntent; // 暂停intent
	private final PendingIntent mPlayIntent; // 播放intent
	private final PendingIntent mPreviousIntent; // 前一个
	private final PendingIntent mNextIntent;// 后一个
	private final PendingIntent mStopIntent;
	/**
	 * Keeps repeated startNotification calls to a single registerReceiver; reset in
	 * stopNotification.
	 */
	private boolean mReceiverRegistered; // each registration would deliver a broadcast once more

	@SuppressWarnings("deprecation")
	public MusicNotificationManager(MusicService service) {
		mService = service;
		mNotificationManager = (NotificationManager) mService
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String pkg = mService.getPackageName();
		// All five PendingIntents share one request code but differ in action, so the system keeps
		// them apart; FLAG_CANCEL_CURRENT replaces any matching one left from an earlier instance.
		mPauseIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
				new Intent(ACTION_PAUSE).setPackage(pkg),
				PendingIntent.FLAG_CANCEL_CURRENT);
		mPlayIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
				new Intent(ACTION_PLAY).setPackage(pkg),
				PendingIntent.FLAG_CANCEL_CURRENT);
		mPreviousIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
				new Intent(ACTION_PREV).setPackage(pkg),
				PendingIntent.FLAG_CANCEL_CURRENT);
		mNextIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
				new Intent(ACTION_NEXT).setPackage(pkg),
				PendingIntent.FLAG_CANCEL_CURRENT);
		mStopIntent = PendingIntent.getBroadcast(mService, REQUEST_CODE,
				new Intent(ACTION_STOP).setPackage(pkg),
				PendingIntent.FLAG_CANCEL_CURRENT);
		// Clears any notifications this app left showing before the first one is posted.
		mNotificationManager.cancelAll();
	}

	/**
	 * 采用builder的方式创建通知，兼容新旧版本
	 * 
	 * @param text
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressWarnings("deprecation")
	private Notification createNotification(String text) {
		Notification notification = null;
		Notification.Builder notificationBuilder = new Notification.Builder(
				mService);

		// setOngoing keeps the notification from being swiped away while playing.
		notificationBuilder.setOngoing(true).setContentText(text)
				.setContentTitle("正在播放").setContentIntent(createContentIntent())
				.setSmallIcon(R.drawable.ic_launcher).setTicker(text);

		notificationBuilder
				.addAction(android.R.drawable.ic_media_previous,
						"Prev", mPreviousIntent);

		notificationBuilder
				.addAction(android.R.drawable.ic_media_next, "Next",
						mNextIntent);

		notificationBuilder.addAction(android.R.drawable.ic_lock_power_off,
				"Stop", mStopIntent);

		// build() needs API 16; older versions fall back to the deprecated getNotification().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = notificationBuilder.build();
		} else {
			notification = notificationBuilder.getNotification();
		}

		return notification;
	}

	/**
	 * 用户点击notification触发的intent
	 */
	private PendingIntent createContentIntent() {
		Intent openUI = new Intent(mService, StudyActivity.class);
		// SINGLE_TOP reuses StudyActivity when it is already on top instead of stacking another
		// copy.
		openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		return PendingIntent.getActivity(mService, REQUEST_CODE, openUI,
				PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * 开始显示并设置notification
	 * 
	 * @param text
	 */
	public void startNotification(String text) {

		Notification notification = createNotification(text);

		if (notification != null) {
			IntentFilter filter = new IntentFilter();
			// Matches the three actions attached as buttons.
			filter.addAction(ACTION_NEXT);
			filter.addAction(ACTION_PREV);
			filter.addAction(ACTION_STOP);

			if (!mReceiverRegistered) {
				mService.registerReceiver(this, filter);
				mReceiverRegistered = true;
			}

			// Makes the service foreground; calling again with the same id updates the shown
			// notification.
			mService.startForeground(NOTIFICATION_ID, notification);
		}
	}

	/**
	 * 停止这个notification
	 */
	public void stopNotification() {
		// unregisterReceiver throws IllegalArgumentException when this receiver is not registered,
		// for example on a second stop; catching it lets the flag reset and stopForeground still
		// run.
		try {
			mNotificationManager.cancel(NOTIFICATION_ID);
			mService.unregisterReceiver(this);
		} catch (IllegalArgumentException ex) {
			// ignore if the receiver is not registered.
		}
		mReceiverRegistered = false;
		// true removes the notification as the service leaves the foreground.
		mService.stopForeground(true);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the three filtered actions reach here, each mapped to one event.
		String action = intent.getAction();
		if (action.equals(ACTION_NEXT)) {
			EventBus.getDefault().post(new NextEvent());
		} else if (action.equals(ACTION_PREV)) {
			EventBus.getDefault().post(new PrevEvent());
		} else if (action.equals(ACTION_STOP)) {
			EventBus.getDefault().post(new StopEvent());
		}
	}
}
