/*
 * Steps through a list of playable items on one Player, keeping the index of the item now playing.
 * ListPlayer registers itself as the Player's prepared and completion listener, so each finished
 * track comes back into onCompletion, which picks the next index by play mode and calls playItem
 * again. playItem refreshes the item's URL, hands it to the Player and fires the item-switch
 * callback; when asynchronous preparation ends, onPrepared reports the duration. The remaining
 * methods pass straight through to the Player.
 */
package com.zaldenix.play;

import android.media.MediaPlayer;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ListPlayer<T extends Playable> implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

  private static final String TAG = ListPlayer.class.getSimpleName();

  private List<T> mPlaylist;
  /**
   * -1 means nothing has played yet; playNextOne from here starts at index 0.
   */
  private int mCurrentListPosition = -1;
  // the play mode
  private int mPlayMode = PlayMode.SEQUENCE;
  // the player
  private Player mPlayer;
  // the interface to notify the caller when player prepared
  private OnPreparedCallback mPreparedCB;
  // the interface to notify the caller when player switch the item
  private OnPlayItemCallback mPlayItemCB;

  /**
   * The list is kept as given, not copied, so later changes by the caller change what plays and
   * the bounds checks.
   */
  public ListPlayer(List<T> playlist) {
    super();
    mPlayer = new Player();
    mPlaylist = playlist;
    mPlayer.setOnCompletionListener(this);
    mPlayer.setOnPreparedListener(this);
  }

  public ListPlayer() {
    this(new ArrayList<T>());
  }

  public void setOnPreparedCallback(OnPreparedCallback cb) {
    mPreparedCB = cb;
  }

  public void setOnPlaySwitchCallback(OnPlayItemCallback cb) {
    mPlayItemCB = cb;
  }

  public void setPlayList(List<T> list) {
    mPlaylist = list;
  }

  public List<T> getPlayList() {
    return mPlaylist;
  }

  /**
   * Null before the first play (index -1) or when the index lies past the end, such as after
   * setPlayList installs a shorter list.
   */
  public T getCurrentItem() {
    if (mPlaylist == null || mCurrentListPosition < 0
        || mCurrentListPosition > mPlaylist.size() - 1) {
      return null;
    }
    return mPlaylist.get(mCurrentListPosition);
  }

  public int getCurrentListPosition() {
    return mCurrentListPosition;
  }

  /**
   * Only moves the index; nothing starts, but playPriorOne and playNextOne count from it.
   */
  public void setCurrentListPosition(int pos) {
    mCurrentListPosition = pos;
  }

  public void setPlayMode(int mode) {
    mPlayMode = mode;
    Log.e(TAG, getPlayMode());
  }

  /**
   * Unknown mode codes give "null".
   */
  public String getPlayMode() {
    String mode = "null";
    switch (mPlayMode) {
      case PlayMode.SINGLE: {
        mode = "single";
        break;
      }
      case PlayMode.SINGLE_LOOP: {
        mode = "single loop";
        break;
      }
      case PlayMode.SEQUENCE: {
        mode = "sequence";
        break;
      }
      case PlayMode.SEQUENCE_LOOP: {
        mode = "sequence loop";
        break;
      }
      case PlayMode.RANDOM: {
        mode = "random";
        break;
      }
    }
    return mode;
  }

  /**
   * pos must be a valid index; the callback fires once startToPlay returns, before asynchronous
   * preparation has finished.
   */
  public void playItem(int pos) {
    mCurrentListPosition = pos;
    Log.e(TAG, "current playing item : " + mCurrentListPosition);
    // refresh the url before use
    mPlaylist.get(pos).refreshPlayableUrl();
    // then start to play
    mPlayer.startToPlay(mPlaylist.get(pos).getPlayableUrl());
    // then callback
    if (mPlayItemCB != null) {
      mPlayItemCB.call();
    }
  }

  /**
   * No wrap: at index 0 or -1 nothing happens.
   */
  public void playPriorOne() {
    if (mCurrentListPosition > 0) {
      playItem(mCurrentListPosition - 1);
    }
  }

  /**
   * No wrap: with three items at index 2, 2 < 2 fails and nothing plays.
   */
  public void playNextOne() {
    if (mCurrentListPosition < mPlaylist.size() - 1) {
      playItem(mCurrentListPosition + 1);
    }
  }

  @Override
  public void onPrepared(MediaPlayer mp) {
    if (mPreparedCB != null) {
      // Player calls this while its state is already PREPARED, so getDuration reads the real
      // length instead of the 0 fallback.
      mPreparedCB.call(mPlayer.getDuration());
    }
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    // Player has already marked completion and reset its resume point. SINGLE has no case, so
    // playback stops after the current item.
    switch (mPlayMode) {
      case PlayMode.SINGLE_LOOP: {
        playItem(mCurrentListPosition);
        break;
      }
      case PlayMode.SEQUENCE: {
        playNextOne();
        break;
      }
      case PlayMode.SEQUENCE_LOOP: {
        // Wraps: with three items, finishing index 2 plays 0.
        if (mCurrentListPosition == mPlaylist.size() - 1) {
          playItem(0);
        } else {
          playItem(mCurrentListPosition + 1);
        }
        break;
      }
      case PlayMode.RANDOM: {
        // A fresh generator seeded from the clock may repeat the same item; nextInt rejects a
        // bound of zero, so the list must not be empty.
        Random r = new Random(System.currentTimeMillis());
        playItem(r.nextInt(mPlaylist.size()));
        break;
      }
    }
  }

  public interface PlayMode {

    int SINGLE = 0;
    int SINGLE_LOOP = 1;
    int SEQUENCE = 2;
    int SEQUENCE_LOOP = 3;
    int RANDOM = 4;
  }

  public interface OnPreparedCallback {

    void call(int duration);
  }

  public interface OnPlayItemCallback {

    void call();
  }

  public String getPlayerState() {
    return mPlayer.getPlayerState();
  }

  public int getDuration() {
    return mPlayer.getDuration();
  }

  public int getCurrentPosition() {
    return mPlayer.getCurrentPosition();
  }

  public boolean isIdle() {
    return mPlayer.isIdle();
  }

  public boolean isInitialized() {
    return mPlayer.isInitialized();
  }

  public boolean isPreparing() {
    return mPlayer.isPreparing();
  }

  public boolean isPrepared() {
    return mPlayer.isPrepared();
  }

  public boolean isPlaying() {
    return mPlayer.isPlaying();
  }

  public boolean isPausing() {
    return mPlayer.isPausing();
  }

  public boolean isInPlayingBackState() {
    return mPlayer.isInPlayingBackState();
  }

  public boolean isCompleted() {
    return mPlayer.isCompleted();
  }

  public boolean isReleased() {
    return mPlayer.isReleased();
  }

  public boolean isAlreadyGetPrepared() {
    return mPlayer.isAlreadyGetPrepared();
  }

  public void toggle() {
    mPlayer.toggle();
  }

  public void pause() {
    mPlayer.pause();
  }

  public void restart() {
    mPlayer.restart();
  }

  public void start() {
    mPlayer.start();
  }

  public void stopPlay() {
    mPlayer.stopPlay();
  }

  public void reset() {
    mPlayer.reset();
  }

  public void stopAndRelease() {
    mPlayer.stopAndRelease();
  }

  public void seekTo(int msec) {
    mPlayer.seekTo(msec);
  }

  public MediaPlayer getMediaPlayer() {
    return mPlayer.getMediaPlayer();
  }
}
