/*
 * Enumerates two platform values, IOS and ANDROID.
 */
package com.elranex.app.server.pojo;

public enum UpdateType 
{
	IOS,
	ANDROID
}
