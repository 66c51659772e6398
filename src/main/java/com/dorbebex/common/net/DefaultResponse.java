package com.dorbebex.common.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 把应答体按UTF-8读成文本再交给parseBody(String)
 */
public class DefaultResponse extends Response {

    @Override
    protected void parseBody(Body body) {
        super.parseBody(body);
        String text;
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int size;
            while ((size = inputStream.read(buf)) != -1) {
                output.write(buf, 0, size);
            }
            inputStream.close();
            text = output.toString("UTF-8");
        } catch (IOException e) {
            success(false);
            setErrorMessage(e.getMessage());
            setThrowable(e);
            return;
        }
        parseBody(text);
    }

    protected void parseBody(String body) {
    }
}
