/*
 * Holds one Retrofit client for the VideoPlayerApi interface and wraps its calls as RxJava
 * streams. The request runs on the io scheduler, and a map step turns a non-success result code
 * into an ApiException. The payload or the error is then delivered to the caller's Subscriber on
 * the Android main thread.
 */
package com.lornelio.player;

import com.lornelio.player.bean.AppInfo;
import com.lornelio.player.bean.HttpResultBean;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class NewHttpMethodsManager {
	private static final String TAG = NewHttpMethodsManager.class
			.getSimpleName();

	private static final int DEFAULT_TIMEOUT = 15;

	private static final String ACTION_GET_DETAIL_QRCODE = "wechat/detailorcode";
	private static final String ACTION_GET_FAILED_ORDER = "order/miss";
	private static final String ACTION_GET_MAIN_QRCODE = "device/getqrcode";
	private static final String ACTION_GET_PLAYINFO = "video/playinfo";
	private static final String ACTION_GET_TOKEN = "device/createsn";
	private static final String ACTION_GET_VIDEOINFO = "video/videoinfo";
	private static final String ACTION_POST_REPORT_ORDER = "videoorder/postorder";

	private VideoPlayerApi apiService;
	private Retrofit retrofit;

	/**
	 * Builds the client once, with a 15 second connect timeout, logging of full request and
	 * response bodies, Gson for JSON, and the RxJava adapter so the interface methods return
	 * Observables.
	 */
	private NewHttpMethodsManager() {
		//手动创建一个OkHttpClient并设置超时时间
		OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
		httpClientBuilder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);

		HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
		logging.setLevel(HttpLoggingInterceptor.Level.BODY);

		httpClientBuilder.addInterceptor(logging);

		Retrofit.Builder builder = new Retrofit.Builder()
				.client(httpClientBuilder.build())
				.addConverterFactory(GsonConverterFactory.create())
				.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
				.baseUrl(Contants.BASE_URL);
		retrofit = builder.build();
		apiService = retrofit.create(VideoPlayerApi.class);
	}
	/**
	 * 静态内部类单例
	 *
	 * @return
	 */
	public static NewHttpMethodsManager getInstance() {
		return SingletonHolder.INSTANCE;
	}
	/**
	 * The JVM initialises the holder class on the first getInstance call, which gives lazy,
	 * thread-safe creation without locking.
	 */
	private static class SingletonHolder {
		private static final NewHttpMethodsManager INSTANCE = new NewHttpMethodsManager();
	}

	/**
	 *升级信息检测
	 * @param packageName
	 * @param subscriber
	 */
	private static final String ACTION_APP_UPDATA = "device/appversion";//app版本升级更新

	public void getAppUpdataInfo(String packageName, Subscriber<AppInfo> subscriber){
		// Sends the update action as r and the package name and type 1 as query parameters.
		apiService.GetAppInfo(ACTION_APP_UPDATA,packageName,"1")
				.subscribeOn(Schedulers.io())
				.map(new Func1<HttpResultBean<AppInfo>, AppInfo>() {
					@Override
					public AppInfo call(HttpResultBean<AppInfo> httpResult) {
						// An ApiException thrown here reaches the subscriber's onError instead of
						// onNext.
						if (!ApiException.isSUC(httpResult.getResultcode())) {
							throw new ApiException(
									httpResult.getResultcode(), httpResult.getResultinfo());
						}
						// On success only the row payload is passed on; the result code and info
						// are dropped.
						return httpResult.row;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(subscriber);
	}
}
