/*
 * Wraps one Android MediaPlayer and mirrors its lifecycle in an int state that the is-methods and
 * time getters read. The constructor makes the instance the MediaPlayer's prepared, completion and
 * error listener; each handler updates the state first and then forwards to the listener the owner
 * set. A normal play runs startToPlay, which resets and sets the data source, then prepareAsync,
 * and onPrepared later starts playback. playbackPosition is the point restart resumes from,
 * written by pause, seekTo, stopPlay and completion.
 */
package com.zaldenix.play;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

public class Player implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
    MediaPlayer.OnErrorListener {

  private static final String TAG = Player.class.getSimpleName();

  private MediaPlayer mediaPlayer;
  /**
   * Holds one STATE_ constant; isAlreadyGetPrepared depends on their numeric order.
   */
  private int mPlayerState;
  // three status in the play procedure
  private int duration = 0;  // the total time
  private int curTime = 0;   // the current time
  private int playbackPosition = 0;

  private MediaPlayer.OnCompletionListener mCompletionListener;
  private MediaPlayer.OnPreparedListener mPreparedListener;
  private MediaPlayer.OnErrorListener mErrorListener;

  private static final int STATE_ERROR = -1;
  private static final int STATE_IDLE = 0;
  private static final int STATE_INITIALIZED = 1;
  private static final int STATE_PREPARING = 2;
  private static final int STATE_PREPARED = 3;
  private static final int STATE_PLAYING = 4;
  private static final int STATE_PAUSED = 5;
  private static final int STATE_PLAYBACK_COMPLETED = 6;
  private static final int STATE_RELEASED = 7;


  public Player() {
    super();
    try {
      // An exception here is printed and swallowed, which can leave mediaPlayer null.
      mediaPlayer = new MediaPlayer();
      mPlayerState = STATE_IDLE;
      mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
      mediaPlayer.setOnPreparedListener(this);
      mediaPlayer.setOnCompletionListener(this);
      mediaPlayer.setOnErrorListener(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
    mPreparedListener = l;
  }

  public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
    mCompletionListener = l;
  }

  public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
    mErrorListener = l;
  }

  public MediaPlayer getMediaPlayer() {
    return mediaPlayer;
  }

  public void initialize(String url) {
    try {
      // reset returns the MediaPlayer to idle from any prior state, which setDataSource requires;
      // exceptions are printed and swallowed.
      mediaPlayer.reset();
      mPlayerState = STATE_IDLE;
      mediaPlayer.setDataSource(url);
      mPlayerState = STATE_INITIALIZED;
    } catch (IllegalArgumentException e) {
      e.printStackTrace();
    } catch (SecurityException e) {
      e.printStackTrace();
    } catch (IllegalStateException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void prepareAndPlay() {
    // Returns at once; onPrepared finishes the transition and starts playback.
    mediaPlayer.prepareAsync();
    mPlayerState = STATE_PREPARING;
  }

  public void startToPlay(String url) {
    Log.e(TAG, "play url : " + url);
    initialize(url);
    // A source that could not be set leaves the player IDLE, where prepareAsync throws.
    if (isInitialized()) {
      prepareAndPlay();
    }
  }

  public void toggle() {
    // Paused or completed resumes via restart, playing pauses, and any other state (idle,
    // preparing, prepared, error) does nothing.
    if (isPausing() || isCompleted()) {
      restart();
    } else if (isInPlayingBackState()) {
      pause();
    }
  }

  public void pause() {
    // Saved before pausing so restart resumes from this point.
    playbackPosition = mediaPlayer.getCurrentPosition();
    mediaPlayer.pause();
    mPlayerState = STATE_PAUSED;
  }

  /**
   * Resumes from playbackPosition: the pause point, the last seek target, or 0 after stopPlay or
   * completion.
   */
  public void restart() {
    mediaPlayer.seekTo(playbackPosition);
    mediaPlayer.start();
    mPlayerState = STATE_PLAYING;
  }

  public void start() {
    // Unlike restart, continues from wherever the MediaPlayer is, without seeking to
    // playbackPosition.
    mediaPlayer.start();
    mPlayerState = STATE_PLAYING;
  }

  public void stopPlay() {
    mediaPlayer.pause();
    mediaPlayer.seekTo(0);
    playbackPosition = 0;
    // Marked completed, so toggle and restart replay from 0 without a new prepare.
    mPlayerState = STATE_PLAYBACK_COMPLETED;
  }

  public void seekTo(int msec) {
    // Only in prepared, playing, paused or completed states; an earlier seek is dropped, not
    // queued.
    if (mediaPlayer != null && isAlreadyGetPrepared()) {
      playbackPosition = msec;
      mediaPlayer.seekTo(msec);
    }
  }

  // reset the mediaplayer
  public void reset() {
    mediaPlayer.reset();
    mPlayerState = STATE_IDLE;
  }

  // stop the mediaplayer, while set the mediaplayer as null
  public void stopAndRelease() {
    // The null guard makes a second call a no-op.
    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
      mPlayerState = STATE_RELEASED;
      Log.e(TAG, "the mediaplayer is released now.");
    }
  }

  /////////////// checker state functions /////////
  public boolean isIdle() {
    return mPlayerState == STATE_IDLE;
  }

  public boolean isInitialized() {
    return mPlayerState == STATE_INITIALIZED;
  }

  public boolean isPreparing() {
    return mPlayerState == STATE_PREPARING;
  }

  public boolean isPrepared() {
    return mPlayerState == STATE_PREPARED;
  }

  public boolean isPlaying() {
    // Also true while preparing or prepared, so a loading track counts as playing;
    // isInPlayingBackState is true only once playback has started.
    return (mPlayerState == STATE_PLAYING) || (mPlayerState == STATE_PREPARING) || (mPlayerState == STATE_PREPARED);
  }

  public boolean isPausing() {
    return mPlayerState == STATE_PAUSED;
  }

  public boolean isInPlayingBackState() {
    return mPlayerState == STATE_PLAYING;
  }

  public boolean isCompleted() {
    return mPlayerState == STATE_PLAYBACK_COMPLETED;
  }

  public boolean isReleased() {
    return mPlayerState == STATE_RELEASED;
  }

  public boolean isAlreadyGetPrepared() {
    // Covers PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED (3 to 6), where duration and
    // position can be read.
    return (mPlayerState >= STATE_PREPARED) && (mPlayerState <= STATE_PLAYBACK_COMPLETED);
  }

  public String getPlayerState() {
    String state;
    switch (mPlayerState) {
      case STATE_ERROR: {
        state = "error";
        break;
      }
      case STATE_IDLE: {
        state = "idle";
        break;
      }
      case STATE_INITIALIZED: {
        state = "initialized";
        break;
      }
      case STATE_PREPARING: {
        state = "preparing";
        break;
      }
      case STATE_PREPARED: {
        state = "prepared";
        break;
      }
      case STATE_PLAYING: {
        state = "playing";
        break;
      }
      case STATE_PAUSED: {
        state = "paused";
        break;
      }
      case STATE_PLAYBACK_COMPLETED: {
        state = "completed";
        break;
      }
      case STATE_RELEASED: {
        state = "released";
        break;
      }
      default: {
        state = "null";
        break;
      }
    }
    return state;
  }

  /////////// MediaPlayer callbacks then //////////

  @Override
  public void onPrepared(MediaPlayer mp) {
    // Set before the listener runs so it can read the duration; playback then starts
    // automatically.
    mPlayerState = STATE_PREPARED;
    if (mPreparedListener != null) {
      mPreparedListener.onPrepared(mp);
    }
    mp.start();
    mPlayerState = STATE_PLAYING;
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    mPlayerState = STATE_PLAYBACK_COMPLETED;
    // Cleared before the listener runs, since the listener may start another item at once.
    playbackPosition = 0;
    if (mCompletionListener != null) {
      mCompletionListener.onCompletion(mp);
    }
  }

  @Override
  public boolean onError(MediaPlayer mp, int what, int extra) {
    // Returning true marks the error handled, so the MediaPlayer sends no completion callback; the
    // reset leaves it idle, ready for another startToPlay.
    mPlayerState = STATE_ERROR;
    if (mErrorListener != null) {
      mErrorListener.onError(mp, what, extra);
    }
    mp.reset();
    mPlayerState = STATE_IDLE;
    return true;
  }


  /**
   * get the total time of music
   */
  public int getDuration() {
    // Outside the prepared states this returns duration, which this class never reassigns, so it
    // is 0; getCurrentPosition falls back to curTime the same way.
    if (isAlreadyGetPrepared()) {
      return this.mediaPlayer.getDuration();
    }
    return duration;
  }

  /**
   * get the currently time of music
   */
  public int getCurrentPosition() {
    if (isAlreadyGetPrepared()) {
      return this.mediaPlayer.getCurrentPosition();
    }
    return curTime;
  }

  public String getCurrentTimeInFormat() {
    StringBuffer buffer = new StringBuffer("");
    // Milliseconds truncate to whole seconds, then split into zero-padded minutes and seconds:
    // 125000 ms gives 125 s, "02:05"; past 99 minutes three digits stay, as "100:00" for 6000 s.
    int msc = getCurrentPosition() / 1000;
    String minute = String.valueOf(msc / 60);
    if (minute.length() == 1) {
      minute = "0" + minute;
    }
    String second = String.valueOf(msc % 60);
    if (second.length() == 1) {
      second = "0" + second;
    }
    return buffer.append(minute).append(":").append(second).toString();
  }

  public String getDurationInFormat() {
    StringBuffer buffer = new StringBuffer("");
    // Same formatting applied to getDuration, so it reads "00:00" before preparation.
    int msc = getDuration() / 1000;
    String minute = String.valueOf(msc / 60);
    if (minute.length() == 1) {
      minute = "0" + minute;
    }
    String second = String.valueOf(msc % 60);
    if (second.length() == 1) {
      second = "0" + second;
    }
    return buffer.append(minute).append(":").append(second).toString();
  }
}
