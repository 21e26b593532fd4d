/*
 * Event carrying the new list play mode for the player.
 */
package com.zaldenix.voa.event;

public class ChangeListPlayModeEvent {
	public int newMode;
	public ChangeListPlayModeEvent(int mode) {
		newMode = mode;
	}
}
