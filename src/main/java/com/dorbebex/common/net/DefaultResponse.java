/*
 * Reads the whole body as UTF-8 text and closes the stream, unlike the base Response, which leaves
 * it open.
 */
package com.dorbebex.common.net;

import com.dorbebex.common.utils.FileUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 把应答体按UTF-8读成文本再交给parseBody(String)
 */
public class DefaultResponse extends Response {

    @Override
    protected void parseBody(Body body) {
        // super stores the stream first, so inputStream is set before it is read below.
        super.parseBody(body);
        String text;
        try {
            byte[] bytes = FileUtils.readAll(inputStream);
            inputStream.close();
            text = new String(bytes, StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A read error marks the response failed and skips the text hook.
            success(false);
            setErrorMessage(e.getMessage());
            setThrowable(e);
            return;
        }
        parseBody(text);
    }

    /**
     * Empty hook that subclasses override to interpret the body text.
     */
    protected void parseBody(String body) {
    }
}
