/*
 * Checks that a statistics report is sent over HTTP only after the reporting flag is on. A JDK
 * HttpServer on a free loopback port records each request as its URI plus its body. The host
 * stored in the server_hosts preferences under mail.vendor.example points the manager at that
 * server. A report made before setDataStatisticsToServerFlag must not arrive within 500 ms, while
 * the one made after it must arrive with its tag as the body.
 */
package com.evledex.thinkmail.lib.datastatistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DataStatisticsManagerTest {

    @Test
    public void reportsReachTheStatisticsHostOnlyOnceSwitchedOn() throws Exception {
        // Capacity 4 is more than enough, since at most one request is expected.
        final BlockingQueue<String> received = new ArrayBlockingQueue<String>(4);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            // Stored as "URI body", so a single string comparison checks both the endpoint and the
            // reported tag.
            received.add(exchange.getRequestURI() + " " + body.toString("UTF-8"));
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("server_hosts", Context.MODE_PRIVATE).edit()
                    .putString("mail.vendor.example", "127.0.0.1:" + server.getAddress().getPort()).commit();

            DataStatisticsManager.getInstance().reportDataStatisticsToServer(app, "DRIVE");
            // Half a second of silence counts as proof that the unflagged DRIVE report was not
            // sent; a late send would show up in the next poll and fail the equality.
            assertNull(received.poll(500, TimeUnit.MILLISECONDS));

            DataStatisticsManager.setDataStatisticsToServerFlag(app, true);
            DataStatisticsManager.getInstance().reportDataStatisticsToServer(app, "DRIVESAVEFILES");
            assertEquals("/AppClientUpgrade/data.do?func=client:statistics DRIVESAVEFILES", received.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }
}
