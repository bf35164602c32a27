// Stand-in for the GemStore social service's SDK (com.kreon.gemstore.sdk): a request's result.
// returnCode 10 is success; value holds what the request asked for.
package com.kreon.gemstore.sdk.data;

public class GSResponse {
    public int returnCode;
    public String returnMessage;
    public Object value;

    public GSResponse(int returnCode, String returnMessage, Object value) {
        this.returnCode = returnCode;
        this.returnMessage = returnMessage;
        this.value = value;
    }
}
