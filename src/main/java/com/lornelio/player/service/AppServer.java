package com.lornelio.player.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;

/**
 * HTTP proxy on port 8219 for the external player and the DRM decoder. "/" + URL-encoded smb:// path
 * → that SMB file; "/1096" + URL-encoded local path → that local file. Range requests get 206.
 */
public class AppServer extends NanoHTTPD {

    public AppServer(String hostname) {
        // Listens on all interfaces: callers reach it at 127.0.0.1 and at the device's address.
        super(8219);
    }

    @Override
    public Response serve(IHTTPSession session) {
        // NanoHTTPD has already URL-decoded the path (URLDecoder, UTF-8).
        String path = session.getUri().substring(1);
        try {
            InputStream in;
            long length;
            if (path.startsWith("1096")) {
                File file = new File(path.substring(4));
                if (!file.isFile()) {
                    return notFound();
                }
                length = file.length();
                in = new FileInputStream(file);
            } else if (path.startsWith("smb://")) {
                SmbFile file = new SmbFile(path);
                if (!file.isFile()) {
                    return notFound();
                }
                length = file.length();
                in = new SmbFileInputStream(file);
            } else {
                return notFound();
            }
            Response res;
            String range = session.getHeaders().get("range");
            if (range != null && range.startsWith("bytes=")) {
                // "bytes=a-b" or "bytes=a-"
                String[] r = range.substring(6).split("-");
                long start = Long.parseLong(r[0].trim());
                long end = r.length > 1 ? Math.min(Long.parseLong(r[1].trim()), length - 1) : length - 1;
                in.skip(start);
                res = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, "video/*", in, end - start + 1);
                res.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
            } else {
                res = newFixedLengthResponse(Response.Status.OK, "video/*", in, length);
            }
            res.addHeader("Accept-Ranges", "bytes");
            return res;
        } catch (IOException e) {
            e.printStackTrace();
            return notFound();
        }
    }

    private Response notFound() {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
    }
}
