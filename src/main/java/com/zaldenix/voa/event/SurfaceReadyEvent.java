/*
 * Carries the SurfaceHolder passed in when the event is made.
 */
package com.zaldenix.voa.event;

import android.view.SurfaceHolder;

public class SurfaceReadyEvent {
	public SurfaceHolder holder;

	public SurfaceReadyEvent(SurfaceHolder holder) {
		this.holder = holder;
	}
}
