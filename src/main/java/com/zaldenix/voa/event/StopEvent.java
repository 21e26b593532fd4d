/*
 * An empty class; posting it is the whole signal it sends.
 */
package com.zaldenix.voa.event;

public class StopEvent {
}
