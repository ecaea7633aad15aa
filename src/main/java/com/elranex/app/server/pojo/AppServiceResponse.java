/*
 * Response wrapper that can carry a paged app list, a plain app list, a single app or an app key.
 * The NON_NULL setting drops every field left null from the JSON, so a response shows only the
 * fields that were set.
 */
package com.elranex.app.server.pojo;

import com.elranex.app.server.pojo.vo.AppKeyVO;
import com.elranex.app.server.pojo.vo.AppVO;
import com.elranex.common.server.pojo.BaseResponse;
import com.elranex.common.server.pojo.PojoPage;

import java.util.List;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * 
  * @ClassName: AppServiceResponse
  * @Description: App服务返回参数封装类
 */
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class AppServiceResponse extends BaseResponse
{
	private static final long serialVersionUID = -3930786815694204624L;
	
	/**
	 * The paged result is kept apart from apps below, which holds an unpaged list.
	 */
	private PojoPage<AppVO> pagedApps;
	
	private AppKeyVO appKey;

	private List<AppVO> apps;

	private AppVO app;
	
	public AppKeyVO getAppKey()
	{
		return appKey;
	}
	
	public void setAppKey(AppKeyVO appKey)
	{
		this.appKey = appKey;
	}
	
	public PojoPage<AppVO> getPagedApps()
	{
		return pagedApps;
	}
	
	public void setPagedApps(PojoPage<AppVO> pagedApps)
	{
		this.pagedApps = pagedApps;
	}

	public AppVO getApp()
	{
		return app;
	}

	public void setApp(AppVO app)
	{
		this.app = app;
	}

	public List<AppVO> getApps()
	{
		return apps;
	}

	public void setApps(List<AppVO> apps)
	{
		this.apps = apps;
	}
	
}
