/*
 * jcifs SmbFile carrying a display name and existence flag; a malformed URL makes the constructor
 * throw MalformedURLException.
 */
package com.lornelio.player.bean;

import java.net.MalformedURLException;

import jcifs.smb.SmbFile;

public class SmbFileBean extends SmbFile {
    public String name;
    public boolean isExist;// 是否存在

    public SmbFileBean(String url) throws MalformedURLException {
        super(url);
    }
}
