/*
 * Reads the upload reply body and keeps the download URL when the reply reports success.
 */
package com.dorbebex.platform.plugin.video;

import com.dorbebex.common.net.DefaultResponse;

public class FileUploadResponse extends DefaultResponse {
    private String downUrl;

    @SuppressWarnings("unchecked")
    protected void parseBody(String body) {
        try {
            // Drops the first and last characters and splits on "~": "[success~a/b.mp3]" gives
            // downUrl "a/b.mp3". A body too short or lacking a second field throws, and the catch
            // marks the response failed.
            body = body.substring(1, body.length() - 1);
            String[] temp = body.split("~");
            if ("success".equals(temp[0])) {
                downUrl = temp[1];
            }
        } catch (Exception e) {
            success(false);
            setErrorMessage(e.getMessage());
            setThrowable(e);
        }
    }

    public String getDownUrl() {
        return downUrl;
    }
}
