/*
 * No fields: the type alone is the whole message it carries.
 */
package com.zaldenix.voa.event;

public class ABCancelEvent {
}
