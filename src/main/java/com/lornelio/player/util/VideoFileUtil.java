/*
 * Walks a directory tree and collects LocalVideoInfo entries into a list passed in by the caller.
 * Both scans use a FileFilter only for its side effects, adding matches to the list and recursing
 * into directories, and ignore the array listFiles returns. filterVideo then keeps only the
 * entries whose files exceed 1 GiB.
 */
package com.lornelio.player.util;

import com.lornelio.player.bean.LocalVideoInfo;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 获取本地视频文件扫描类
 *
 */
public class VideoFileUtil {
	
	public static List<LocalVideoInfo> getSDCardVideoFiles(List<LocalVideoInfo> videoFiles,File file){
		
		// The filter appends matching files to videoFiles as it runs; the recursive calls fill the
		// same list, so all the results end up in the caller's list.
		file.listFiles(new FileFilter() {	
			public boolean accept(File file) {
				String tmp = file.getName();
				boolean isFileNeedAdd = false;
				// The extension test runs on everything after the first dot, so "a.b.mp4" still
				// ends with ".mp4"; any name with a dot, even a directory, is never descended
				// into.
				int m = tmp.indexOf('.');
				if(m != -1){
					tmp = tmp.substring(m);
					if(tmp.endsWith(".mp4") || tmp.endsWith(".mkv") || tmp.endsWith(".iso") || tmp.endsWith(".ts") || tmp.endsWith(".rmvb")){
						LocalVideoInfo localVideoInfo = new LocalVideoInfo();
						String name = file.getName();
						localVideoInfo.name = name;
						localVideoInfo.path = file.getAbsolutePath();
						videoFiles.add(localVideoInfo);
						isFileNeedAdd = true;
					}
				}else if(file.isDirectory()){
					getSDCardVideoFiles(videoFiles, file);
				}
				return isFileNeedAdd;
			}
		});
		return videoFiles;
	}
	public static List<LocalVideoInfo> getDownloadVideoFileInfo(List<LocalVideoInfo> videoFiles,File file){
		
		file.listFiles(new FileFilter() {	
			public boolean accept(File file) {
				String tmp = file.getName();
				boolean isFileNeedAdd = false;
				int m = tmp.indexOf('.');
				if(m != -1){
					tmp = tmp.substring(m);
					if(tmp.endsWith(".txt")){
						LocalVideoInfo localVideoInfo = new LocalVideoInfo();
						String name = file.getName();
						// The stored name drops the last extension, so "show.part1.txt" becomes
						// "show.part1".
						localVideoInfo.name = name.substring(0, name.lastIndexOf("."));
						localVideoInfo.path = file.getAbsolutePath();
						ALog.i(name);
						videoFiles.add(localVideoInfo);
						isFileNeedAdd = true;
					}
				}else if(file.isDirectory()){
					getDownloadVideoFileInfo(videoFiles, file);
				}
				return isFileNeedAdd;
			}
		});

		return videoFiles;
	}
	
	/**
	 * 只保留大于1G的文件，视为视频文件
	 */
	public static List<LocalVideoInfo> filterVideo(List<LocalVideoInfo> videoInfos) {
		List<LocalVideoInfo> newVideos = new ArrayList<LocalVideoInfo>();
		for (LocalVideoInfo videoInfo : videoInfos) {
			File f = new File(videoInfo.path);
			// The limit is 1024*1024*1024 = 1073741824 bytes, which fits in an int; a file must be
			// strictly larger than this, and missing paths or directories are dropped.
			if (f.exists() && f.isFile() && f.length() > 1024*1024*1024) {
				newVideos.add(videoInfo);
			}
		}
		return newVideos;
	}

}
