/*
 * Text of a successful payment response plus its length; ByteResponse is the implementation that
 * is used.
 */
package iap.billing;

public interface ResponseBody {
    String getText();

    long getContentLength();
}
