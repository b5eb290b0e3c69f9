/*
 * Runs net-disk operations (browse by category, search, upload, download, folder create, rename,
 * move, delete, duplicate names and a refused login) through INetDiskManager against a
 * NetDiskServer started once for the class. setUp saves an account and a login string, maps the
 * disk's host settings to the server, and must see init succeed before any test runs. Every
 * manager call answers through a listener, and Box turns each answer into a value that the test
 * waits for while pumping the main looper. rootId, names and createFolder wrap the calls that
 * several tests repeat.
 */
package com.evledex.thinkmail.lib.netdisk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import cn.evledex.common.http.filetransfer.FileTransferFactory;
import cn.evledex.common.http.filetransfer.interfaces.IDownloadListener;
import cn.evledex.common.http.filetransfer.interfaces.IFileTransferManager;
import cn.evledex.common.http.values.Priority;

import com.evledex.thinkmail.lib.Account;
import com.evledex.thinkmail.lib.Preferences;
import com.evledex.thinkmail.lib.commonutil.LibCommon;
import com.evledex.thinkmail.lib.netdisk.common.NetDiskErrorCode;
import com.evledex.thinkmail.lib.netdisk.interfaces.*;
import com.evledex.thinkmail.lib.netdisk.manager.NetDiskManager;
import com.evledex.thinkmail.lib.netdisk.request.FileMoveOrCpyReq;
import com.evledex.thinkmail.lib.netdisk.request.ReadyUploadReq;
import com.evledex.thinkmail.lib.netdisk.vo.NetDiskFileItem;
import com.evledex.thinkmail.lib.util.MD5FileUtil;
import com.evledex.thinkmail.ui.netdisk.NetDiskTransferUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.netdisk.NetDiskServer;

/**
 * Net-disk jobs N2-N6 through the manager the screens call, against the net-disk stand-in (N1, N7
 * and N8 run through the screens: ui.netdisk.NetDiskScreensTest).
 */
@RunWith(RobolectricTestRunner.class)
public class NetDiskJobsTest {
    private static final String EMAIL = "tester@corp.example";
    /**
     * Started on port 0, so the system picks a free port and the tests reach the server only
     * through baseUrl and driveAddress.
     */
    private static NetDiskServer server;
    private Context context;
    private INetDiskManager disk;

    /** One outcome of an asynchronous call; waiting runs the main looper (volley delivers there). */
    static class Box<T> {
        /**
         * A latch of one: the first set or fail releases get, and later calls only overwrite the
         * stored fields.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * volatile because the listener may write from another thread than the one waiting in get.
         */
        volatile T value;
        volatile Object error;

        void set(T v) { value = v; done.countDown(); }
        void fail(Object e) { error = e; done.countDown(); }

        /**
         * Polls for up to 20000 ms, idling the main looper every 10 ms so that responses delivered
         * there can run. A timeout fails the assertion. After fail, value stays null, so callers
         * detect a failure by asserting on the returned value.
         */
        T get() throws InterruptedException {
            long end = System.currentTimeMillis() + 20000;
            while (done.getCount() > 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertEquals("no answer in time", 0, done.getCount());
            return value;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = NetDiskServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Preferences prefs = Preferences.getPreferences(context);
        Account account = prefs.newAccount();
        account.setEmail(EMAIL);
        account.setStoreUri(server.baseUrl() + "/webmail");
        account.save(prefs);
        // Saves a session string under EMAIL before the manager is initialised.
        LibCommon.saveLoginStringValue(context, EMAIL, "mailsid1,rmkey=k1");
        // the 139 disk's hosts, as the host setting maps them, go to the stand-in
        String standIn = server.baseUrl().substring("http://".length());
        // commit writes the mapping synchronously, so it is in place before init runs.
        context.getSharedPreferences("server_hosts", Context.MODE_PRIVATE).edit()
                .putString("mail.10086.cn", standIn).putString("smsrebuild1.mail.10086.cn", standIn).commit();
        disk = NetDiskFactory.getNetDiskManager();
        final Box<Boolean> init = new Box<Boolean>();
        // init reports through its listener; a result other than true fails every test at setUp.
        disk.initThinkdriveNetDisk(context, server.driveAddress(), EMAIL, "secret", new IInitListener() {
            public void onCallbackResult(boolean ok, NetDiskErrorCode code, String msg) { init.set(ok); }
        });
        assertTrue(init.get());
    }

    private String rootId() throws Exception {
        final Box<NetDiskFileItem> root = new Box<NetDiskFileItem>();
        disk.getThinkdriveNetDiskRootFileIdAsync(context, new IGetRootFileIdListener() {
            public void onCallbackSuc(NetDiskFileItem item) { root.set(item); }
            public void onCallbackFail(NetDiskErrorCode code, String msg) { root.fail(code); }
        });
        // Waits for the root item and returns its id, the parent that all the tests use.
        return root.get().getId();
    }

    /**
     * Folders (type 1) become "name/" and files become "name:size", and the list is sorted so that
     * comparisons do not depend on server order; a 3-byte beach.jpg appears as "beach.jpg:3".
     */
    private List<String> names(String parentId, int fileSort) throws Exception {
        final Box<List<NetDiskFileItem>> items = new Box<List<NetDiskFileItem>>();
        disk.getThinkdriveFileListAsync(context, parentId, fileSort, new IGetFileListListener() {
            public void onCallbackSuc(List<NetDiskFileItem> list) { items.set(list); }
            public void onCallbackFail(NetDiskErrorCode code, String msg) { items.fail(code); }
        });
        List<String> names = new ArrayList<String>();
        for (NetDiskFileItem item : items.get()) {
            names.add(item.getName() + (item.getType() == 1 ? "/" : ":" + item.getFileSize()));
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Returns null on success or the error code on failure. The id box is set before the failure
     * box, so once this returns after a success, id.get() does not wait.
     */
    private NetDiskErrorCode createFolder(String parentId, String name, final Box<String> id) {
        final Box<NetDiskErrorCode> failure = new Box<NetDiskErrorCode>();
        disk.createFolder(context, parentId, name, new IFolderListener() {
            public void onCallBackSuc(String folderId) { id.set(folderId); failure.set(null); }
            public void onCallBackFail(NetDiskErrorCode code, String msg) { failure.set(code); }
        });
        try {
            // The method declares no checked exception, so an interrupt is rethrown as an
            // AssertionError.
            return failure.get();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void browseByCategory() throws Exception {
        String root = rootId();
        // putDrive places files straight on the server; the listed size is their byte count, 3
        // here.
        server.putDrive(root, "beach.jpg", new byte[]{1, 2, 3});
        server.putDrive(root, "song.mp3", new byte[]{4});
        List<String> pictures = names(root, 2);
        assertTrue(pictures.contains("beach.jpg:3"));
        // Category 2 must list the picture and leave out the audio file.
        assertTrue(!pictures.contains("song.mp3:1"));
    }

    @Test
    public void searchDrive() throws Exception {
        // A null content makes an entry whose returned id serves as the parent of the next file.
        String sub = server.putDrive(rootId(), "archive", null);
        server.putDrive(sub, "Budget-2026.xls", new byte[]{9, 9});
        final Box<List<NetDiskFileItem>> hits = new Box<List<NetDiskFileItem>>();
        // The lowercase query must find the capitalised file name inside the subfolder, and
        // nothing else.
        disk.searchThinkDriveFileAsync(context, "budget", new IGetFileListListener() {
            public void onCallbackSuc(List<NetDiskFileItem> list) { hits.set(list); }
            public void onCallbackFail(NetDiskErrorCode code, String msg) { hits.fail(code); }
        });
        assertEquals(1, hits.get().size());
        assertEquals("Budget-2026.xls", hits.get().get(0).getName());
    }

    @Test
    public void uploadLocalFile() throws Exception {
        String root = rootId();
        byte[] data = "report body, uploaded for real".getBytes(StandardCharsets.UTF_8);
        File file = new File(context.getCacheDir(), "report.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        ReadyUploadReq req = new ReadyUploadReq();
        // The request carries the file's MD5, name, parent and size. Both normal and fast upload
        // success end the wait.
        req.setFileMd5(MD5FileUtil.getFileMD5String(file));
        req.setFileName(file.getName());
        req.setParentId(root);
        req.setFileSize(file.length());
        final Box<String> done = new Box<String>();
        NetDiskTransferUtil.upload(context, req, file, EMAIL, file.getPath(), new IFileUploadStateListener() {
            public void onProcess(long total, int sent) { }
            public void onSuccess(String result) { done.set(result); }
            public void onFastUploadSuccess(String result) { done.set(result); }
            public void onFailed(int code, String msg) { done.fail(msg); }
        });
        assertNotNull(done.get());
        // The listing must show the uploaded byte count, and the server must hold exactly the
        // bytes that were written.
        assertTrue(names(root, -1).contains("report.txt:" + data.length));
        assertArrayEquals(data, server.driveContent(root, "report.txt"));
    }

    @Test
    public void downloadFile() throws Exception {
        final byte[] data = "contents to fetch".getBytes(StandardCharsets.UTF_8);
        final String id = server.putDrive(rootId(), "fetch.txt", data);
        final Box<String> url = new Box<String>();
        disk.getThinkdriveFileDownloadUrlAsync(context, id, 1, "1", new IGetDownloadUrlListener() {
            public void onCallbackSuc(String u, String cookie, long size) { url.set(u); }
            public void onCallbackFail(NetDiskErrorCode code, String msg) { url.fail(code); }
        });
        IFileTransferManager transfers = FileTransferFactory.getFileTransferManager();
        transfers.setDbPath(context, null);
        final Box<Integer> saved = new Box<Integer>();
        transfers.addDownloadListener(new IDownloadListener() {
            public void onStartDownload(int t) { }
            public void onDownloading(int t, long done, long total) { }
            // A pause counts as a failure, so the wait ends instead of running out the 20000 ms.
            public void onDownloadPause(int t) { saved.fail(t); }
            public void onDownloadFail(int t, int code, String msg) { saved.fail(msg); }
            public void onDownloadSuccess(int t) { saved.set(t); }
        });
        // The file is saved as fetch.txt under NETDISK_DOWNLOAD plus the file id, where the byte
        // comparison reads it.
        String dir = NetDiskManager.NETDISK_DOWNLOAD + id;
        transfers.download(context, url.get(), id, dir, "fetch.txt", "fetch.txt", Priority.normalPriority.getValue());
        assertNotNull(saved.get());
        assertArrayEquals(data, java.nio.file.Files.readAllBytes(new File(dir, "fetch.txt").toPath()));
    }

    @Test
    public void newFolderRenameMoveAndDelete() throws Exception {
        String root = rootId();
        Box<String> folder = new Box<String>();
        // A null result means the folder was created and its id is in the box.
        assertEquals(null, createFolder(root, "Inbox files", folder));
        final Box<String> renamed = new Box<String>();
        // folder.get() returns at once because createFolder has already set it.
        disk.renameFolder(context, folder.get(), "Kept", new IFolderListener() {
            public void onCallBackSuc(String id) { renamed.set(id); }
            public void onCallBackFail(NetDiskErrorCode code, String msg) { renamed.fail(code); }
        });
        assertNotNull(renamed.get());
        String file = server.putDrive(root, "move-me.txt", new byte[]{7});
        FileMoveOrCpyReq.FileIdListBean bean = new FileMoveOrCpyReq.FileIdListBean();
        bean.setAppFileId(file);
        bean.setFileVersion(1);
        final Box<Boolean> moved = new Box<Boolean>();
        disk.moveOrCpyFileorDir(context, folder.get(), "", 1, 0, "1", Collections.singletonList(bean), new IMoveListener() {
            public void onCallBackSuc() { moved.set(true); }
            public void onCallBackFail(NetDiskErrorCode code, String msg) { moved.fail(code); }
        });
        assertTrue(moved.get());
        // An exact list shows that the new folder holds only the moved file.
        assertEquals(Collections.singletonList("move-me.txt:1"), names(folder.get(), -1));
        NetDiskFileItem item = new NetDiskFileItem();
        item.setId(folder.get());
        final Box<Boolean> deleted = new Box<Boolean>();
        // Deletes by the folder id alone; the root listing afterwards must show neither the
        // renamed folder nor the moved file.
        disk.deleteFileorDir(context, Collections.singletonList(item), new IDeleteListener() {
            public void onCallBackSuc() { deleted.set(true); }
            public void onCallBackFail(int code, String msg) { deleted.fail(code); }
        });
        assertTrue(deleted.get());
        List<String> left = names(root, -1);
        assertTrue(!left.contains("Kept/") && !left.contains("move-me.txt:1"));
    }

    @Test
    public void sameFolderNameTwiceIsRefused() throws Exception {
        String root = rootId();
        assertEquals(null, createFolder(root, "Twice", new Box<String>()));
        // Each call gets a fresh Box; a second folder with the same name under the same parent
        // must come back with FOLDER_REAPET.
        assertEquals(NetDiskErrorCode.FOLDER_REAPET, createFolder(root, "Twice", new Box<String>()));
    }

    @Test
    public void wrongPersonalDiskPasswordIsRefused() throws Exception {
        server.addUser("13900000000@139.com", "right");
        final Box<Boolean> init = new Box<Boolean>();
        // The user is registered with one password and init is tried with another, so init must
        // answer false.
        disk.init139NetDisk(context, "13900000000@139.com", "wrong", new IInitListener() {
            public void onCallbackResult(boolean ok, NetDiskErrorCode code, String msg) { init.set(ok); }
        });
        // Comparing with Boolean.FALSE means a null value left by a failure callback does not
        // pass.
        assertEquals(Boolean.FALSE, init.get());
    }
}
