/*
 * Plain holder pairing a user id string with an int credits count.
 */
package com.zaldenix.voa.activity.sqlite.mode;

public class UserInfo {
	public String uid;
	public int credits;
}
