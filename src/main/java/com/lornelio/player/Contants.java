/*
 * Server address constants: BASE_URL is the Retrofit base for the API client, and SERVER_URL ends
 * in a query key, so auth info and then PWD plus a password are appended to it.
 */
package com.lornelio.player;

public class Contants {

    public static final String MAIN_URL="http://wx.vendor.example";
    public static final String BASE_URL ="http://wx.vendor.example/Hometheater/";
	public static final String SERVER_DOMAIN = "http://vfs.vendor.example";
	public static final String SERVER_KIND_VIDEO = "/vfs/servlet/AppReqServlet";
	public static final String SERVER_KIND_WXB="/vfs/servlet/WxbReqServlet";
	public static final String SERVER_URL = "http://head.vendor.example/wxbhead/boxauth.php?authInfo=";
	public static final String PWD = "&pwd=";

}
