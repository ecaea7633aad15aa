/*
 * Response wrapper extending BaseResponse that carries one app provider value. Jackson's NON_NULL
 * inclusion omits appProvider from the JSON when it is unset.
 */
package com.elranex.app.server.pojo;

import com.elranex.app.server.pojo.vo.AppProviderVO;
import com.elranex.common.server.pojo.BaseResponse;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * 
  * @ClassName: AppProviderServiceResponse
  * @Description: App提供者服务返回参数封装类
 */
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class AppProviderServiceResponse extends BaseResponse
{
	/**
	 * Fixed serialization id. Changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -6149667180761369564L;
	
	private AppProviderVO appProvider;

	/**
	 * @return the appProvider
	 */
	public AppProviderVO getAppProvider() {
		return appProvider;
	}

	/**
	 * @param appProvider the appProvider to set
	 */
	public void setAppProvider(AppProviderVO appProvider) {
		this.appProvider = appProvider;
	}

}
