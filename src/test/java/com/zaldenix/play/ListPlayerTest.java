/*
 * Checks how ListPlayer moves through a three-item list under Robolectric. It covers each play
 * mode's choice when a track ends and the stops at both ends for prior and next. It also checks
 * that a source whose data cannot be set leaves the player idle and the next item still plays.
 * Time is advanced on the main looper, where the shadow MediaPlayer delivers preparation and
 * completion.
 */
package com.zaldenix.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ListPlayerTest {

  /**
   * Each item has a fixed URL, and refreshPlayableUrl does nothing, so the player always gets the
   * same address for an item.
   */
  static class Item implements Playable {
    final String url;

    Item(String url) {
      this.url = url;
    }

    @Override
    public void refreshPlayableUrl() {
    }

    @Override
    public String getPlayableUrl() {
      return url;
    }
  }

  private ListPlayer<Item> player;

  @Before
  public void setUp() {
    // Robolectric's MediaPlayer plays every source as 1 s of audio, prepared at once.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    List<Item> list = new ArrayList<Item>();
    for (int i = 0; i < 3; i++) {
      // The shadow MediaPlayer does not open these addresses; they serve as keys, as the
      // addException call in the last test shows.
      list.add(new Item("http://127.0.0.1/" + i));
    }
    player = new ListPlayer<Item>(list);
  }

  /** Plays item pos, lets it play to its end, and returns the position the player moved to. */
  private int afterCompletionOf(int pos, int mode) {
    player.setPlayMode(mode);
    player.playItem(pos);
    // 1100 ms passes the 1000 ms track length set in setUp, so completion fires and the mode's
    // next choice is made before the position is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    return player.getCurrentListPosition();
  }

  @Test
  public void playModesPickTheNextItemOnCompletion() {
    assertEquals(1, afterCompletionOf(0, ListPlayer.PlayMode.SEQUENCE));
    // In SEQUENCE the last item has no successor, so the position stays at 2 and the player
    // reports completed.
    assertEquals(2, afterCompletionOf(2, ListPlayer.PlayMode.SEQUENCE));
    assertTrue(player.isCompleted());
    // SEQUENCE_LOOP wraps from the last index, 2, back to 0.
    assertEquals(0, afterCompletionOf(2, ListPlayer.PlayMode.SEQUENCE_LOOP));
    assertEquals(1, afterCompletionOf(1, ListPlayer.PlayMode.SINGLE_LOOP));
    assertTrue(player.isPlaying());
    assertEquals(1, afterCompletionOf(1, ListPlayer.PlayMode.SINGLE));
    assertTrue(player.isCompleted());
    int random = afterCompletionOf(0, ListPlayer.PlayMode.RANDOM);
    // The random pick is not fixed, so only the 0 to 2 range is checked.
    assertTrue(random >= 0 && random < 3);
  }

  @Test
  public void priorAndNextStopAtTheEnds() {
    player.playNextOne();
    assertEquals(0, player.getCurrentListPosition());
    player.playPriorOne();
    assertEquals(0, player.getCurrentListPosition());
    player.playItem(2);
    player.playNextOne();
    assertEquals(2, player.getCurrentListPosition());
    player.playPriorOne();
    assertEquals(1, player.getCurrentListPosition());
    shadowOf(Looper.getMainLooper()).idle();
    // Idling lets item 1's prepare finish, so getDuration reports the provider's 1000 ms.
    assertEquals(1000, player.getDuration());
  }

  @Test
  public void aSourceThatCannotBeSetIsSkippedWithoutACrash() {
    ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1/1"), new IOException("unreachable"));
    player.playItem(1);
    // The IOException registered for item 1's source is thrown when that source is set, and the
    // player goes idle instead of crashing.
    assertTrue(player.isIdle());
    player.playNextOne();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(player.isInPlayingBackState());
  }
}
