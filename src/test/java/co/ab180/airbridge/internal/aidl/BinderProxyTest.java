/*
 * Drives BinderProxy against a local Binder that records every transaction as code, argument and
 * call kind. For code FAIL the Binder writes an IllegalStateException into the reply; otherwise it
 * echoes the argument. The test checks that requests carry the interface token, that one-way calls
 * set FLAG_ONEWAY and that replied exceptions are rethrown to the caller.
 */
package co.ab180.airbridge.internal.aidl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BinderProxyTest {
    private static final String DESCRIPTOR = "test.IService";
    private static final int FAIL = 3;

    private final List<String> received = new ArrayList<>();
    private final Binder service = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Rejects any request that does not start with DESCRIPTOR's interface token, so every
            // call that gets past this line shows obtainRequest wrote it.
            data.enforceInterface(DESCRIPTOR);
            String arg = data.readString();
            received.add(code + ":" + arg + ":" + ((flags & IBinder.FLAG_ONEWAY) != 0 ? "oneway" : "call"));
            // A one-way transaction arrives without a reply parcel, so nothing may be written
            // back.
            if (reply != null) {
                if (code == FAIL) {
                    reply.writeException(new IllegalStateException("refused " + arg));
                } else {
                    reply.writeNoException();
                    reply.writeString("echo " + arg);
                }
            }
            return true;
        }
    };

    private static class Proxy extends BinderProxy {
        Proxy(IBinder remote) {
            super(remote, DESCRIPTOR);
        }

        /**
         * obtainRequest puts the token first, then the argument is appended for onTransact to read
         * back after enforceInterface.
         */
        Parcel request(String arg) {
            Parcel data = obtainRequest();
            data.writeString(arg);
            return data;
        }
    }

    @Test
    public void carriesTokenAndDataAndThrowsTheRepliedException() throws Exception {
        Proxy proxy = new Proxy(service);

        proxy.transact(1, proxy.request("a"));
        proxy.transactOneway(2, proxy.request("b"));
        // The reply comes back positioned after the no-exception header, so the next read is the
        // echoed string; the caller owns it and must recycle it.
        Parcel reply = proxy.transactForReply(1, proxy.request("c"));
        assertEquals("echo c", reply.readString());
        reply.recycle();
        assertEquals(List.of("1:a:call", "2:b:oneway", "1:c:call"), received);

        try {
            // transact also reads the reply's exception header, so the refusal surfaces even
            // though no value is returned.
            proxy.transact(FAIL, proxy.request("d"));
            fail();
        } catch (IllegalStateException e) {
            assertEquals("refused d", e.getMessage());
        }
        try {
            proxy.transactForReply(FAIL, proxy.request("e"));
            fail();
        } catch (IllegalStateException e) {
            assertEquals("refused e", e.getMessage());
        }
    }
}
