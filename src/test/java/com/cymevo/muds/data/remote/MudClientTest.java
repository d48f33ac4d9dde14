/*
 * Checks that an RxMudClient told to reset while its first connect is still pending ends that
 * connection and then connects again. The loopback server's queue of one is already full, so the
 * client's connect stays pending until the test starts accepting.
 */
package com.cymevo.muds.data.remote;

import android.os.Handler;
import android.os.HandlerThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MudClientTest {

    @Test
    public void aResetWhileConnectingEndsThatConnectionAndConnectsAgain() throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (ServerSocket server = new ServerSocket()) {
            server.bind(new InetSocketAddress(loopback, 0), 1);
            server.setSoTimeout(10000);
            int port = server.getLocalPort();
            // two waiting connections fill the backlog, so the client's connect waits too
            Socket filler1 = new Socket(loopback, port);
            Socket filler2 = new Socket(loopback, port);

            HandlerThread thread = new HandlerThread("client");
            thread.start();
            // A one-element array lets the lambda on the looper thread hand the client back to the
            // test thread.
            RxMudClient[] client = new RxMudClient[1];
            CountDownLatch asked = new CountDownLatch(1);
            // The latch holds the test until requestConnect and resetConnection have both been
            // called on the looper thread.
            new Handler(thread.getLooper()).post(() -> {
                client[0] = new RxMudClient(loopback.getHostAddress(), port, "GBK");
                client[0].requestConnect();
                client[0].resetConnection();
                asked.countDown();
            });
            asked.await();
            // Draining the two filler connections frees the queue for the client.
            server.accept().close();
            server.accept().close();

            Socket first = server.accept();
            first.setSoTimeout(10000);
            InputStream in = first.getInputStream();
            // Reading to end of stream shows that the client closed this first connection; the 10
            // s timeout turns a hang into a failure.
            while (in.read() != -1) {
                // the telnet negotiation, then the end of this connection
            }
            // A second accepted connection is the reconnect; without it, accept fails after the
            // server's 10 s timeout.
            Socket second = server.accept();

            client[0].quit();
            second.close();
            first.close();
            filler1.close();
            filler2.close();
            thread.quitSafely();
        }
    }
}
