// Stand-in for the GemStore social service's SDK (com.kreon.gemstore.sdk), whose app and servers
// these machines lack. It answers from what the run gives it (signIn: the GemStore user, whether
// the user agreed to share the information, the friends); nobody is signed in until then. Each
// request answers its listener on the main thread; returnCode 10 is success. Messages sent are kept
// (sentMessages).
package com.kreon.gemstore.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kreon.gemstore.sdk.data.GSFriend;
import com.kreon.gemstore.sdk.data.GSResponse;
import com.kreon.gemstore.sdk.data.GSUserInformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GSManager {
    private static final int SUCCESS = 10;
    private static final int FAILURE = 20;
    private static final GSManager sInstance = new GSManager();

    private String mUserId;
    private boolean mAgreed;
    private final List<GSFriend> mFriends = new ArrayList<>();
    private final List<String[]> mSent = new ArrayList<>();

    public static GSManager getInstance() {
        return sInstance;
    }

    /** Run-only: signs a GemStore user in (null: nobody), with the agreement and the friends. */
    public static synchronized void signIn(String userId, boolean agreed, GSFriend... friends) {
        sInstance.mUserId = userId;
        sInstance.mAgreed = agreed;
        sInstance.mFriends.clear();
        sInstance.mFriends.addAll(Arrays.asList(friends));
        sInstance.mSent.clear();
    }

    /** Run-only: the messages sent since signIn, each {app name, receiver, message, link}. */
    public static synchronized List<String[]> sentMessages() {
        return new ArrayList<>(sInstance.mSent);
    }

    public synchronized boolean hasUserAgreementInfo(Context context) {
        return mUserId != null && mAgreed;
    }

    public synchronized void requestGetInviteFriendList(Context context, int requestNo, OnGSResponseListener listener) {
        answer(requestNo, listener, mUserId == null ? notSignedIn()
                : new GSResponse(SUCCESS, "", new ArrayList<>(mFriends)));
    }

    public synchronized void requestUserInformation(Context context, int requestNo, OnGSResponseListener listener) {
        GSResponse response;
        if (mUserId == null) {
            response = notSignedIn();
        } else if (!mAgreed) {
            response = new GSResponse(FAILURE, "The user has not agreed to share the information.", null);
        } else {
            response = new GSResponse(SUCCESS, "", new GSUserInformation(mUserId));
        }
        answer(requestNo, listener, response);
    }

    public synchronized void requestSendMessage(Context context, int requestNo, String appName, String receiver,
            String message, String link, OnGSResponseListener listener) {
        GSResponse response;
        if (mUserId == null) {
            response = notSignedIn();
        } else if (mFriends.stream().noneMatch(f -> f.getNickName().equals(receiver))) {
            response = new GSResponse(FAILURE, receiver + " is not a GemStore friend.", null);
        } else {
            mSent.add(new String[] {appName, receiver, message, link});
            response = new GSResponse(SUCCESS, "", null);
        }
        answer(requestNo, listener, response);
    }

    private static GSResponse notSignedIn() {
        return new GSResponse(FAILURE, "No GemStore user is signed in.", null);
    }

    private static void answer(int requestNo, OnGSResponseListener listener, GSResponse response) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onStartTask(requestNo);
            listener.onFinishTask(requestNo, response);
        });
    }
}
