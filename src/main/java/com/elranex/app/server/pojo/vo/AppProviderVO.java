package com.elranex.app.server.pojo.vo;

import java.io.Serializable;

/**
 * No fields; only a serializable type with a fixed serialVersionUID.
 */
public class AppProviderVO implements Serializable
{
	private static final long serialVersionUID = 1L;
}
