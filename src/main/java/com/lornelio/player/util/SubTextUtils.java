/*
 * Helpers that pick the text and picture to show for subtitle or playback content, and that derive
 * sibling file paths from a media path. Pictures are found by probing fixed names beside the media
 * file, "playpic" before "playpic.jpg", on local disk through java.io.File or on an SMB share
 * through jcifs SmbFile. The Handler overload of getSubPicInfo does its SMB lookup on a new thread
 * and reports the result by message, while the other methods answer synchronously.
 */
package com.lornelio.player.util;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.net.MalformedURLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

public class SubTextUtils {

	/**
	 * 获取字幕纯文本
	 */
	public static String getSubText(String line, String sfile) {
		// Non-Chinese subtitle text is swapped for the file name only when that name contains
		// Chinese, so Chinese text always wins.
		boolean isChinese = isContainChinese(line);
		if (!isChinese) {
			// 如果字幕不是中文，查看文件名是否中文
			String fileName = "";
			String[] path = sfile.split("/");
			// The name is taken only when the split gives more than two parts: "/a/b.srt" splits
			// into "", "a", "b.srt" and yields "b.srt", while a bare "b.srt" leaves fileName
			// empty, so the line is kept.
			if (path.length > 2) {
				fileName = path[path.length - 1];
			}
			if (fileName != null && isContainChinese(fileName)) {
				// 文件名是中文就显示文件名，否则仍显示字幕
				line = fileName;
			}
		}
		return line;
	}
	
    /** 
     *  是否包含中文字符 
     *  <code>return</code>如果字符串中存在返回true，否则返回false
     */ 
    public static  boolean isContainChinese(String chineseStr) { 
        // One character in U+4E00 to U+9FA5 is enough, because find() stops at the first match
        // anywhere in the string.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]"); 
        Matcher m = p.matcher(chineseStr);   
        return m.find();    
    }
    
    
    /**
     * 获取字幕播放时要显示的图片
     */
	public static String getSubPic(String path) {
		// 字幕内容播放时显示的图片
		int m = path.lastIndexOf("/");
		// playpic 表示没有后缀的名称
		String pic1 = path.substring(0, m + 1) + "playpic";
		// playpic.jpg表示有后缀的名称
		String pic2 = path.substring(0, m + 1) + "playpic.jpg";
		// Replaces what follows the last dot with "jpg": "movie.mp4" becomes "movie.jpg".
		String pic3 = path.substring(0, path.lastIndexOf(".") + 1) + "jpg";
		// Candidates are probed in order pic1, pic2, pic3 and the first that exists wins; null is
		// returned when none exists.
		String showPic = null;

		File picFile = new File(pic1);
		if (!picFile.exists()) {
			picFile = new File(pic2);
			if (picFile.exists()) {
				showPic = pic2;
			} else {
				picFile = new File(pic3);
				if (picFile.exists()) {
					showPic = pic3;
				}
			}
		} else {
			showPic = pic1;
		}
		return showPic;
	}
	/**
	 * For "smb" the lookup runs on a new thread and this call returns null at once, with the
	 * answer coming later through the handler; for "file" the path is returned directly; any other
	 * type gives null.
	 */
	public static String getSubPicInfo(final String path, String fileType,final Handler handler) {
		if(fileType.equals("smb")){
			new Thread(new Runnable(){
				public void run() {
					try {
						SmbFile  smbFile=new SmbFile(path);
						String parentPath=smbFile.getParent();
						// The parent string is joined to "playpic" with no separator added, unlike
						// the local branch below.
						String picPath = parentPath + "playpic";
						SmbFile file_pic =new SmbFile(picPath);
						String picPathJPG = parentPath + "playpic.jpg";
						SmbFile file_jpg =new SmbFile(picPathJPG);
						Message message=new Message();
						// Receivers tell this reply apart by what 1002; obj stays null when
						// neither picture exists, and the exceptions caught below send no message
						// at all.
						message.what=1002;
						if(file_pic.exists()){
							message.obj=picPath ;
						}else if(file_jpg.exists()){
							message.obj=picPathJPG;
						}
						handler.sendMessage(message);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (SmbException e) {
						e.printStackTrace();
					}
				}
			}).start();
			
			
		}else if(fileType.equals("file")){
			try {	
				File  file=new File(path);
				String parentPath=file.getParent();
				// The local branch joins with File.separator because File.getParent() returns the
				// directory without a trailing separator.
				String picPath = parentPath + File.separator+"playpic";
				File file_pic =new File(picPath);
				String picPathJPG = parentPath + File.separator + "playpic.jpg";
				File file_pic_jpg =new File(picPathJPG);
				if(file_pic.exists()){
					return picPath;
				}else if(file_pic_jpg.exists()){
					return picPathJPG;
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * Does the same lookup as the Handler overload, but blocks the calling thread during the SMB
	 * exists() checks.
	 */
	public static String getSubPicInfo(String path, String fileType) {
		if(fileType.equals("smb")){
			try {	
				SmbFile  smbFile=new SmbFile(path);
				String parentPath=smbFile.getParent();
				String picPath = parentPath + "playpic";
				SmbFile file_pic =new SmbFile(picPath);
				String picPathJPG = parentPath + "playpic.jpg";
				SmbFile file_jpg =new SmbFile(picPathJPG);
				if(file_pic.exists()){
					return picPath;
				}else if(file_jpg.exists()){
					return picPathJPG;
				}
			
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (SmbException e) {
				e.printStackTrace();
			}
		}else if(fileType.equals("file")){
			try {	
				File  file=new File(path);
				String parentPath=file.getParent();
				String picPath = parentPath + File.separator+"playpic";
				File file_pic =new File(picPath);
				String picPathJPG = parentPath + File.separator + "playpic.jpg";
				File file_pic_jpg =new File(picPathJPG);
				if(file_pic.exists()){
					return picPath;
				}else if(file_pic_jpg.exists()){
					return picPathJPG;
				} 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Swaps the text after the last dot, for example "dir/movie.mkv" becomes "dir/movie.jpg"; the
	 * path must contain a dot, or substring(0, -1) throws StringIndexOutOfBoundsException.
	 */
	public static String getSubPicNfoJPG(String path) {
		int m = path.lastIndexOf(".");
		return path.substring(0, m) + ".jpg";
	}
	public static String getSubPicNfo(String path) {
		int m = path.lastIndexOf(".");
		return path.substring(0, m) + ".nfo";
	}
}
