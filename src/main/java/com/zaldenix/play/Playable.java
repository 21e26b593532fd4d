/*
 * Items return a playable url only after refreshPlayableUrl computes it.
 */
package com.zaldenix.play;

/**
 * An item ListPlayer can play: the url is refreshed right before each play.
 */
public interface Playable {
  void refreshPlayableUrl();

  String getPlayableUrl();
}
