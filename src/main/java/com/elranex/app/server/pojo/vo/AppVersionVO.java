package com.elranex.app.server.pojo.vo;

import java.io.Serializable;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The latest version of an app: its versionCode, where to download it and whether the update is forced.
 */
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class AppVersionVO implements Serializable
{
	private static final long serialVersionUID = -1738455108467364112L;

	/**
	 * A null version or url is left out of the JSON; the boolean is always written.
	 */
	private String version;

	private String url;

	private boolean isForceUpdate;

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	/**
	 * The getter is named getIsForceUpdate, so Jackson's property is "isForceUpdate", matching the
	 * setter.
	 */
	public boolean getIsForceUpdate()
	{
		return isForceUpdate;
	}

	public void setIsForceUpdate(boolean isForceUpdate)
	{
		this.isForceUpdate = isForceUpdate;
	}
}
