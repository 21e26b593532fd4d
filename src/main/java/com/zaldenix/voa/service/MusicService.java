/*
 * Runs the list player in a background service and drives it through EventBus: toggle, seek, next,
 * previous, stop, mode and list selection arrive as subscriptions, and player state goes back out
 * as events. A timer posts position and duration every 200 ms while playing or paused. A Handler
 * runs A-B span playback, either looping back to A after each span or stopping once. Each item
 * switch posts sticky play events and shows the foreground notification; onDestroy unregisters,
 * cancels the timer, releases the player and removes the notification.
 */
package com.zaldenix.voa.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.zaldenix.play.ListPlayer;
import com.zaldenix.voa.activity.sqlite.mode.Voa;
import com.zaldenix.voa.event.ABCancelEvent;
import com.zaldenix.voa.event.ABPlayEvent;
import com.zaldenix.voa.event.ChangeListPlayModeEvent;
import com.zaldenix.voa.event.MusicProgressEvent;
import com.zaldenix.voa.event.NextEvent;
import com.zaldenix.voa.event.PlayItemEvent;
import com.zaldenix.voa.event.PlayOneInListEvent;
import com.zaldenix.voa.event.PlayToStopEvent;
import com.zaldenix.voa.event.PrevEvent;
import com.zaldenix.voa.event.SeekToEvent;
import com.zaldenix.voa.event.StopEvent;
import com.zaldenix.voa.event.StopToPlayEvent;
import com.zaldenix.voa.event.StreamPreparedEvent;
import com.zaldenix.voa.event.SurfaceDestoryedEvent;
import com.zaldenix.voa.event.SurfaceReadyEvent;
import com.zaldenix.voa.event.ToggleEvent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MusicService extends Service {
	private static final String TAG = MusicService.class.getSimpleName();

	ListPlayer<Voa> mListPlayer;
	Timer mTimer;
	MusicNotificationManager mMusicNotificationManager;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		EventBus.getDefault().register(this);
		// 创建播放器，设定准备完成和切换曲目的回调
		mListPlayer = new ListPlayer<Voa>();
		// Preparation is reported as a sticky StreamPreparedEvent, and each item switch as sticky
		// play events plus a notification, through the two callbacks below.
		mListPlayer.setOnPreparedCallback(mPreparedCB);
		mListPlayer.setOnPlaySwitchCallback(mPlayItemCB);
		mTimer = new Timer();
		// Timer tasks run on the Timer's own thread, so progress events are posted from a
		// background thread.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 每200毫秒发送一次当前播放进度和总进度
				if (mListPlayer.isInPlayingBackState()||mListPlayer.isPausing()) {
					MusicProgressEvent event = new MusicProgressEvent(
							mListPlayer.getCurrentPosition(),
							mListPlayer.getDuration());
					EventBus.getDefault().post(event);
				}
			}
		}, 0, 200);
		
		mMusicNotificationManager = new MusicNotificationManager(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Cancelling the timer stops progress posts before the player is released.
		mTimer.cancel();
		mListPlayer.stopAndRelease();
		mMusicNotificationManager.stopNotification();
	}

	/**
	 * Bound to the looper of the thread creating the service, the main thread, so the seek and
	 * stop below run there.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Example: A = 10000 and B = 15000 seeks to 10000 and fires again 5100 later, so the
			// span loops with 100 past B until message 0 is removed.
			case 0:
				// AB循环：跳回A点，并在B点后再次循环
				ABPlayEvent ab = (ABPlayEvent) msg.obj;

				mListPlayer.seekTo(ab.aPosition);

				Message newmsg = mHandler.obtainMessage(0);
				newmsg.obj = ab;
				mHandler.sendMessageDelayed(newmsg, ab.bPosition
						- ab.aPosition + 100);
				break;

			// One-shot A-B end: stops the player once the span has played.
			case 1:
				mListPlayer.stopPlay();
				break;
			default:
				break;
			}
			return true;
		}
	});

	@Subscribe
	public void onEvent(PlayOneInListEvent<Voa> event) {
		Log.e(TAG, ""+event.currentList.equals(mListPlayer.getPlayList()));
		Log.e(TAG, event.playedPosition+ " "+ mListPlayer.getCurrentListPosition());
		// 三种情况，第一种列表是一样的，第二种列表不一样，但是已经在播放那个音频；第三种列表不一样，播放的音频也不一样
		//列表是一样的分两种情况
		if (event.currentList.equals(mListPlayer.getPlayList()) ) {
			Log.e(TAG, "list same branch");
			if (event.playedPosition!= mListPlayer.getCurrentListPosition() ) {
				Log.e(TAG, "position different branch");
				//点到了列表中不同位置的item,需要开始播放这个item
				mListPlayer.playItem(event.playedPosition);
			}else {
				Log.e(TAG, "position same branch");
				Log.e(TAG, "do nothing");
				//点的是相同位置的item，因为mListPlayer已经是播放过的上一次点击的状态了，所以若点击同样的位置，mListPlayer的状态一定是正确的且不应该再做任何处理
			}
		}else {
			//列表不一样，那么需要重新看音频是否相等
			Log.e(TAG, "list different branch");
			//把新列表的那个音频item读取出来
			Voa newlistvoa = event.currentList.get(event.playedPosition);
			//获取旧列表的正在播放的音频，注意此时旧列表和正在播放的音频都在mListPlayer中
			Voa oldlistvoa = mListPlayer.getCurrentItem();
			// Compares by voaid, so the same item chosen from another list keeps playing instead
			// of restarting; a null current item falls through to playing the new one.
			if (oldlistvoa != null && oldlistvoa.voaid == newlistvoa.voaid ) {
				//idle状态返回null，显然音频一样而且不是idle状态
				Log.e(TAG, "item same branch");
				//需要将新的列表设置为新的播放列表，而且确保当前列表位置与被点击的音频位置一样，处于播放状态（已经可以继续开始播放了）
				mListPlayer.setPlayList(event.currentList);
				//列表有可能两者位置一样有可能不一样
				mListPlayer.setCurrentListPosition(event.playedPosition);
			}else {
				Log.e(TAG, "item different branch");
				//音频不一样，需要设置新列表，而且需要播放选中的音频
				mListPlayer.setPlayList(event.currentList);
				mListPlayer.playItem(event.playedPosition);
			}
		}
	}

	@Subscribe
	public void onEvent(ToggleEvent event) {
		// After completion the notification is shown again before toggle restarts playback;
		// getCurrentItem must be non-null here.
		if (mListPlayer.isCompleted()) {
			Voa curItem = mListPlayer.getCurrentItem();
			mMusicNotificationManager.startNotification(curItem.title);
		}
		mListPlayer.toggle();
		// State is read after toggle, so the posted event tells the UI which way the toggle went.
		if (mListPlayer.isInPlayingBackState()) {
			EventBus.getDefault().post(new StopToPlayEvent());
		} else {
			EventBus.getDefault().post(new PlayToStopEvent());
		}
	}

	@Subscribe
	public void onEvent(StopEvent event) {
		mListPlayer.stopPlay();
		EventBus.getDefault().post(new PlayToStopEvent());
		mMusicNotificationManager.stopNotification();
	}

	@Subscribe
	public void onEvent(NextEvent event) {
		mListPlayer.playNextOne();
	}

	@Subscribe
	public void onEvent(PrevEvent event) {
		mListPlayer.playPriorOne();
	}

	@Subscribe
	public void onEvent(SeekToEvent event) {
		mListPlayer.seekTo(event.progress);
	}

	private ListPlayer.OnPreparedCallback mPreparedCB = new ListPlayer.OnPreparedCallback() {
		@Override
		public void call(int totalTime) {
			StreamPreparedEvent event = new StreamPreparedEvent(totalTime);
			// Sticky, so a screen subscribing after preparation still receives the total time.
			EventBus.getDefault().postSticky(event);
		}
	};

	private ListPlayer.OnPlayItemCallback mPlayItemCB = new ListPlayer.OnPlayItemCallback() {
		@Override
		public void call() {
			// Drops any pending A-B loop so it does not seek inside the new item.
			mHandler.removeMessages(0);
			EventBus.getDefault().postSticky(new StopToPlayEvent());
			Voa curItem = mListPlayer.getCurrentItem();
			EventBus.getDefault().postSticky(new PlayItemEvent<Voa>(curItem));
			// 关于后台播放
			mMusicNotificationManager.startNotification(curItem.title);
		}
	};

	@Subscribe
	public void onEvent(ChangeListPlayModeEvent event) {
		mListPlayer.setPlayMode(event.newMode);
	}

	@Subscribe
	public void onEvent(SurfaceReadyEvent event) {
		// The display is attached only once prepared; a surface that is ready earlier is not
		// attached here.
		if (mListPlayer.isAlreadyGetPrepared()) {
			mListPlayer.getMediaPlayer().setDisplay(event.holder);
		}
	}

	@Subscribe
	public void onEvent(ABPlayEvent event) {
		// Loop mode starts at once but only while playing; each message 0 reschedules itself.
		if (event.isRepeat) {
			if (mListPlayer.isInPlayingBackState()) {
				Message msg = mHandler.obtainMessage(0);
				msg.obj = event;
				mHandler.sendMessage(msg);
			}
		} else {
			// One-shot mode runs only from completed or paused: seek to A, start, then stop after
			// the span plus 100.
			if (mListPlayer.isCompleted()||mListPlayer.isPausing()) {
				Message msg = mHandler.obtainMessage(1);

				mListPlayer.seekTo(event.aPosition);
				mListPlayer.start();

				mHandler.sendMessageDelayed(msg, event.bPosition
						- event.aPosition + 100);
			}
		}
	}

	@Subscribe
	public void onEvent(ABCancelEvent event) {
		// Stops the repeat loop only; a pending one-shot stop, message 1, stays scheduled.
		mHandler.removeMessages(0);
	}

	@Subscribe
	public void onEvent(SurfaceDestoryedEvent event) {
		mListPlayer.getMediaPlayer().setDisplay(null);
	}
}
