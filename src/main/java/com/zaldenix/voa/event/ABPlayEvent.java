/*
 * Event asking the player to play or loop the span between two positions; -1 marks an unset point.
 */
package com.zaldenix.voa.event;

public class ABPlayEvent {
	public boolean isRepeat;
	
	public int aPosition = -1;
	public int bPosition = -1;
	
	public boolean isSended = false;
	
	public ABPlayEvent(boolean isRepeat) {
		this.isRepeat = isRepeat;
	}
	
	/**
	 * True only when both points are set and A lies strictly before B.
	 */
	public boolean checkAB(){
		boolean result = false;
		if (this.aPosition < this.bPosition && this.aPosition >= 0 && this.bPosition >= 0) {
			result = true;
		}
		return result;
	}
}
