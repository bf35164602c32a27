// Stand-in for the U+ store's ARM licence check (com.lgt.arm): told when the check has an answer.
package com.lgt.arm;

public interface LGUArmListener {
    void onArmResult();
}
