/*
 * Retrofit description of the single update-check request: a GET to web under the client's base
 * URL, with the action, package name and type sent as query parameters.
 */
package com.lornelio.player;

import com.lornelio.player.bean.AppInfo;
import com.lornelio.player.bean.HttpResultBean;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface VideoPlayerApi {

	/**
	 * 升级接口
	 * @param r
	 * @param packageName
	 * @param type
	 * @return
	 */
	@GET("web")
	Observable<HttpResultBean<AppInfo>> GetAppInfo(@Query("r") String r,
												   @Query("package_name") String packageName,
												   @Query("type") String type);
}
