// Stand-in for the GemStore social service's SDK (com.kreon.gemstore.sdk): a request's answer.
package com.kreon.gemstore.sdk;

import com.kreon.gemstore.sdk.data.GSResponse;

public interface OnGSResponseListener {
    void onStartTask(int requestNo);

    void onFinishTask(int requestNo, GSResponse response);
}
