// Stand-in for the GemStore social service's SDK (com.kreon.gemstore.sdk): one GemStore friend.
package com.kreon.gemstore.sdk.data;

public class GSFriend {
    private final String mNickName;
    private final String mProfileImagePath;

    public GSFriend(String nickName, String profileImagePath) {
        mNickName = nickName;
        mProfileImagePath = profileImagePath;
    }

    public String getNickName() {
        return mNickName;
    }

    /** The picture's address, or "" when the friend has none. */
    public String getProfileImagePath() {
        return mProfileImagePath;
    }
}
