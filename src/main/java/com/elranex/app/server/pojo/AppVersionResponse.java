/*
 * Response wrapper for a single app version. With NON_NULL inclusion the version field is left out
 * of the JSON when it is not set.
 */
package com.elranex.app.server.pojo;

import com.elranex.app.server.pojo.vo.AppVersionVO;
import com.elranex.common.server.pojo.BaseResponse;

import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class AppVersionResponse extends BaseResponse
{
	private static final long serialVersionUID = 8644600434128492374L;
	
	private AppVersionVO version;

	public AppVersionVO getVersion()
	{
		return version;
	}

	public void setVersion(AppVersionVO version)
	{
		this.version = version;
	}
}
