/*
 * Downloads a random file from a local HTTP server through the file-transfer manager, then checks
 * three results: the listener ends in success, the bytes on disk match the served bytes exactly,
 * and the stored transfer record shows success with the full size. The listener runs off the test
 * thread, so a latch and a one-slot array carry its single outcome back to the assertions.
 */
package cn.evledex.common.http.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.evledex.common.http.filetransfer.db.model.FileTransfer;
import cn.evledex.common.http.filetransfer.interfaces.IDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IFileTransferManager;
import cn.evledex.common.http.values.Priority;
import cn.evledex.common.http.values.TransferStatus;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A download through the file-transfer manager: the file lands on disk whole and its transfer
 * record ends as success with the full size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileTransferDownloadTest {

    @Test
    public void downloadWritesTheFileAndMarksTheRecordDone() throws Exception {
        // 64 KiB plus 123 bytes (65,659), so the last piece of any power-of-two-sized read is
        // partial; a lost or padded tail then fails the byte comparison.
        final byte[] content = new byte[64 * 1024 + 123];
        // A fixed seed makes the content the same on every run, so a failure can be reproduced.
        new Random(7).nextBytes(content);
        // Port 0 lets the system pick a free port, which the download URL reads back from
        // server.getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.bin", ex -> {
            // The declared length becomes the Content-Length, so the client knows the total size
            // before the body arrives.
            ex.sendResponseHeaders(200, content.length);
            OutputStream os = ex.getResponseBody();
            os.write(content);
            os.close();
        });
        server.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            File dir = new File(app.getFilesDir(), "downloads");
            final CountDownLatch done = new CountDownLatch(1);
            // An anonymous listener can only capture effectively final locals, so the outcome goes
            // into this array's single slot.
            final String[] outcome = new String[1];
            IFileTransferManager manager = FileTransferFactory.getFileTransferManager();
            int id = manager.simpleDownload(app, "http://127.0.0.1:" + server.getAddress().getPort() + "/file.bin",
                    dir.getAbsolutePath(), "file.bin", Priority.normalPriority.getValue(), new IDownloadListener() {
                        public void onStartDownload(int id) { }
                        public void onDownloading(int id, long progressSize, long totalSize) { }
                        // Pause, failure and success each release the latch, so the test waits
                        // only until the first terminal callback.
                        public void onDownloadPause(int id) { outcome[0] = "pause"; done.countDown(); }
                        public void onDownloadFail(int id, int errorCode, String message) {
                            // The error code and message go into the outcome so that a failed
                            // download shows why in the assertion message.
                            outcome[0] = "fail " + errorCode + " " + message;
                            done.countDown();
                        }
                        public void onDownloadSuccess(int id) { outcome[0] = "success"; done.countDown(); }
                    });
            // The await result is not checked; after a timeout, outcome stays null and the next
            // assertion fails showing null.
            done.await(20, TimeUnit.SECONDS);
            assertEquals("success", outcome[0]);
            assertArrayEquals(content, Files.readAllBytes(new File(dir, "file.bin").toPath()));
            FileTransfer record = manager.findTransferInfoById(id);
            // The record's status is an Integer, unboxed here to compare with the enum's int
            // value.
            assertEquals(TransferStatus.success.getValue(), record.getTransferStatus().intValue());
            assertEquals(content.length, record.getTransferedSize());
        } finally {
            // A delay of 0 stops the server at once, even if an exchange is still open.
            server.stop(0);
        }
    }
}
