/*
 * Stores response text as bytes in a chosen charset, UTF-8 by default, and returns the text and
 * its byte length.
 */
package iap.billing;

import java.io.UnsupportedEncodingException;

class ByteResponse implements ResponseBody {
    private String charset;
    private byte[] body;

    public ByteResponse(String text) {
        this(text, "utf-8");
    }

    /**
     * For an unsupported charset name, the platform default encoding is used but the name is still
     * stored, so getText falls back in the same way.
     */
    public ByteResponse(String text, String charset) {
        try {
            this.body = text.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            this.body = text.getBytes();
        }
        this.charset = charset;
    }

    @Override
    public String getText() {
        try {
            return new String(this.body, this.charset);
        } catch (UnsupportedEncodingException e) {
            return new String(body);
        }
    }

    @Override
    public long getContentLength() {
        // The length is in encoded bytes, not characters.
        return body.length;
    }
}
