// Stand-in for the GemStore social service's SDK (com.kreon.gemstore.sdk): the signed-in user.
package com.kreon.gemstore.sdk.data;

public class GSUserInformation {
    public String id;

    public GSUserInformation(String id) {
        this.id = id;
    }
}
