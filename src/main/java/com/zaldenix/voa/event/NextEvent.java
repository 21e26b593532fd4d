/*
 * Has no fields; only its type tells subscribers anything.
 */
package com.zaldenix.voa.event;

public class NextEvent {
}
