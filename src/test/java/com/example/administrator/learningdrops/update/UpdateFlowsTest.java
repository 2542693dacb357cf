/*
 * Robolectric tests of the two update flows that MainActivity starts: the app's own prompt and
 * download pages, and those of the update SDK. Each test calls serve() to start a local ApiServer
 * from the sample data, with updates optionally forced and apks served from a chosen folder, then
 * calls launch(). Calling serve() again changes what a running test receives. Dialogs are found by
 * their class-name tag, services the app queued are started by hand, and an install is recognised
 * as a started ACTION_VIEW for an apk.
 */
package com.example.administrator.learningdrops.update;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.administrator.learningdrops.R;
import com.example.administrator.learningdrops.TestSupport;
import com.example.administrator.learningdrops.net.ApiUrls;
import com.example.administrator.learningdrops.act.MainActivity;
import com.example.administrator.learningdrops.bd_update.BdAPkDownloadFailDialog;
import com.example.administrator.learningdrops.bd_update.BdAPkInstallDialog;
import com.example.administrator.learningdrops.bd_update.BdApkDownloadDialog;
import com.example.administrator.learningdrops.bd_update.BdApkDownloadService;
import com.example.administrator.learningdrops.bd_update.BdSdkPromptDialog;
import com.example.administrator.learningdrops.dialog.ApkInstallInfoDialog;
import com.example.administrator.learningdrops.dialog.HintDialogFragment;
import com.example.administrator.learningdrops.download.DownLoadApkFragment;
import com.example.administrator.learningdrops.download.DownloadFileServices;
import com.example.administrator.learningdrops.download.UpdatePromptDialog;
import com.example.administrator.learningdrops.utils.StorageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import apiserver.ApiServer;

import static com.example.administrator.learningdrops.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Both update flows, started from the launcher against the API server stand-in: the app's own
 * (UpdatePromptDialog) and the update SDK's (BdSdkPromptDialog).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlowsTest {
    /**
     * APKS holds the apks to serve. Downloads served from NO_APKS end in HTTP 404, as the failure
     * texts show.
     */
    private static final String APKS = "target/apk", NO_APKS = "target/no-apk";
    /**
     * The test context is cast to Application so its shadow can report started activities and
     * services and can set the install permission.
     */
    private final Application app = (Application) TestSupport.context();
    private ApiServer server;
    /**
     * The controller is kept so tests can recreate the launcher.
     */
    private ActivityController<MainActivity> launcher;
    private MainActivity activity;

    /**
     * Each test has an application and folders of its own, which statics that outlive a test
     * (FileProvider's roots, LocalBroadcastManager's context, the install permission) must not
     * point past.
     */
    @Before
    @After
    public void resetStatics() throws Exception {
        // FileProvider keeps path strategies per authority in this static map, built from
        // whichever context asked first. Clearing it makes the next lookup use this test's
        // folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Nulling the singleton makes the next getInstance() build a manager on the current
        // application.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        broadcasts.set(null, null);
        // Every test starts with installs disallowed; allowInstalls() turns them on.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The stand-in with the sample data, its updates forced or not, serving the apks of apkDir. */
    private void serve(boolean forced, String apkDir) throws Exception {
        // Stopping first frees the port so the restart below can take it again.
        if (server != null) server.stop();
        String json = new String(Files.readAllBytes(Paths.get("stubs/apiserver/data.json")), "UTF-8");
        // The replacement is textual, so it relies on these keys appearing with exactly one space
        // after the colon in the data file.
        if (forced) json = json.replace("\"enforcement\": 0", "\"enforcement\": 1").replace("\"forced\": 0", "\"forced\": 1");
        // The changed data goes to a temporary file, leaving the sample file as it is.
        File data = File.createTempFile("data", ".json");
        Files.write(data.toPath(), json.getBytes("UTF-8"));
        // A restart keeps the port, so the URLs the app already holds stay good.
        server = server == null ? TestSupport.startServer(data.getPath(), apkDir)
                : ApiServer.start(URI.create(ApiUrls.BASE_URL).getPort(), data.getPath(), apkDir);
    }

    /** Starts the launcher and waits for the prompts of both checks. */
    private void launch() throws Exception {
        launcher = TestSupport.launch();
        activity = launcher.get();
        // The index page's location request is not the update flows' business.
        shadowOf(app).clearNextStartedActivities();
    }

    private Fragment dialog(Class<?> type) {
        // Returns null when the dialog is not shown, which the tests use to check dismissal.
        return activity.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    private String text(Class<?> dialog, int id) {
        return ((TextView) dialog(dialog).getView().findViewById(id)).getText().toString();
    }

    private void click(Class<?> dialog, int id) {
        dialog(dialog).getView().findViewById(id).performClick();
        // Idling the main looper runs what the click posted, such as dismissals and fragment
        // transactions, before the next check.
        ShadowLooper.idleMainLooper();
    }

    private void allowInstalls() {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
    }

    /** Waits for the package installer to be started on the apk named apkName. */
    private void waitForInstall(String apkName) throws Exception {
        // Peeking leaves the intent in place while waiting for it to appear.
        // getNextStartedActivity() then removes it, so each call consumes exactly one installer
        // start.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apkName, install.getData().getLastPathSegment());
    }

    private File appApk() {
        // The file is named for the version the sample data offers, so a file here is the app's
        // stored update.
        return new File(StorageUtils.getCacheDirPath(app, 0), "1.1.0.apk");
    }

    private File sdkApk() {
        // ApkPath.of gives the SDK's download location; the install checks expect its file name to
        // be update.apk.
        return new File(com.baidu.autoupdatesdk.ApkPath.of(app));
    }

    private static void copy(String apk, File to) throws Exception {
        to.getParentFile().mkdirs();
        Files.copy(Paths.get(APKS, apk), to.toPath());
    }

    /** Starts the service that the prompt asked for, as the system would. */
    private <S extends android.app.Service> S startService(Class<S> type) {
        // Robolectric only records a started service. The queued intent is therefore checked and
        // then used to create and start the service with start id 1.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void launcherPromptsBothNewerVersionsAndTheLeftButtonsDismiss() throws Exception {
        serve(false, APKS);
        launch();
        assertEquals("发现新版本 1.1.0", text(UpdatePromptDialog.class, R.id.txv_title));
        assertEquals("立即下载", text(UpdatePromptDialog.class, R.id.btn_right));
        assertEquals("发现新版本 1.2.0", text(BdSdkPromptDialog.class, R.id.txv_title));
        assertEquals("更新内容：\n1. 课程详情支持分享\n2. 性能优化", text(BdSdkPromptDialog.class, R.id.txv_text));
        assertEquals("立即下载", text(BdSdkPromptDialog.class, R.id.btn_right));

        click(UpdatePromptDialog.class, R.id.btn_left);
        click(BdSdkPromptDialog.class, R.id.btn_left);
        assertNull(dialog(UpdatePromptDialog.class));
        assertNull(dialog(BdSdkPromptDialog.class));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aStoredApkOfTheNewVersionIsInstalledOnceInstallsAreAllowed() throws Exception {
        copy("learningdrops-1.1.0.apk", appApk());
        serve(false, APKS);
        launch();
        // With the apk already stored, the prompt offers to install instead of download.
        assertEquals("立即安装", text(UpdatePromptDialog.class, R.id.btn_right));
        click(UpdatePromptDialog.class, R.id.btn_right);
        // Installs are not allowed yet, so the first click opens the install-permission info
        // dialog and the prompt stays for a second click.
        assertTrue(dialog(ApkInstallInfoDialog.class) != null);

        allowInstalls();
        click(UpdatePromptDialog.class, R.id.btn_right);
        waitForInstall("1.1.0.apk");
    }

    @Test
    public void theServiceDownloadsAndTheScreenOffersTheInstall() throws Exception {
        serve(false, APKS);
        launch();
        allowInstalls();
        // An unforced download closes the prompt and runs in DownloadFileServices, which the test
        // starts next.
        click(UpdatePromptDialog.class, R.id.btn_right);
        assertNull(dialog(UpdatePromptDialog.class));
        startService(DownloadFileServices.class);

        // When the download finishes, the screen shows a hint dialog whose confirm button starts
        // the installer.
        waitUntil(() -> dialog(HintDialogFragment.class) != null);
        assertTrue(appApk().isFile());
        assertEquals("更新包已下载完成,立即更新?", text(HintDialogFragment.class, R.id.txv_text));
        click(HintDialogFragment.class, R.id.btn_confirm);
        waitForInstall("1.1.0.apk");
    }

    @Test
    public void aRefusedServiceDownloadIsRetriedFromTheScreen() throws Exception {
        serve(false, NO_APKS);
        launch();
        click(UpdatePromptDialog.class, R.id.btn_right);
        startService(DownloadFileServices.class);
        waitUntil(() -> dialog(HintDialogFragment.class) != null);
        // The 404 from NO_APKS reaches the hint text, and no partial file is left behind.
        assertEquals("下载错误-HTTP 404", text(HintDialogFragment.class, R.id.txv_text));
        assertFalse(appApk().exists());

        // Restarting on the same port with APKS lets the retry from the hint dialog succeed.
        serve(false, APKS);
        click(HintDialogFragment.class, R.id.btn_confirm);
        // The same dialog class shows both the error and the result, so the wait also checks for
        // the completion text.
        waitUntil(() -> dialog(HintDialogFragment.class) != null
                && text(HintDialogFragment.class, R.id.txv_text).equals("更新包已下载完成,立即更新?"));
        assertTrue(appApk().isFile());
    }

    @Test
    public void forcedUpdatesDownloadInDialogsAndInstall() throws Exception {
        serve(true, APKS);
        launch();
        allowInstalls();
        click(UpdatePromptDialog.class, R.id.btn_right);
        // A forced update downloads in DownLoadApkFragment instead of a service, and it starts the
        // installer on its own once done.
        waitForInstall("1.1.0.apk");
        assertTrue(appApk().isFile());
        assertEquals("立即安装", text(DownLoadApkFragment.class, R.id.btn_give_up));
        // The page's size text is compared with the served file's byte length, so it must report
        // the exact size in bytes.
        assertEquals("安装包大小: " + new File(APKS, "learningdrops-1.1.0.apk").length() + ".00B",
                text(DownLoadApkFragment.class, R.id.txv_apk_size));

        // The SDK's forced prompt downloads in BdApkDownloadDialog, which ends at progress 100 and
        // offers the install.
        click(BdSdkPromptDialog.class, R.id.btn_right);
        waitForInstall("update.apk");
        assertTrue(sdkApk().isFile());
        assertEquals(100, ((ProgressBar) dialog(BdApkDownloadDialog.class).getView().findViewById(R.id.press_bar_download_press)).getProgress());
        assertEquals("立即安装", text(BdApkDownloadDialog.class, R.id.btn_give_up));

        // The SDK's forced prompt stays open; refusing it exits the app.
        click(BdSdkPromptDialog.class, R.id.btn_left);
        assertTrue(activity.isFinishing());
    }

    /** Starts a forced update's download in its page and waits until the page offers to give it up. */
    private void startForcedDownload() throws Exception {
        serve(true, APKS);
        launch();
        allowInstalls();
        click(UpdatePromptDialog.class, R.id.btn_right);
        // The give-up label shows that a download is in progress.
        waitUntil(() -> text(DownLoadApkFragment.class, R.id.btn_give_up).equals("放弃更新"));
    }

    @Test
    public void aForcedDownloadGivenUpAtOnceStaysStoppedAndIsDownloadedAnew() throws Exception {
        // Given up as soon as the page offers it, before the first progress.
        startForcedDownload();
        click(DownLoadApkFragment.class, R.id.btn_give_up);
        // The elapsed-time text is kept so the test can show below that nothing keeps changing it
        // after giving up.
        String elapsed = text(DownLoadApkFragment.class, R.id.txv_when);
        // Real time passes for the download thread and the looper clock moves on one second, so
        // any late progress or timer update would have shown by now.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("重新下载", text(DownLoadApkFragment.class, R.id.btn_give_up));
        assertEquals(elapsed, text(DownLoadApkFragment.class, R.id.txv_when));
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertFalse(appApk().exists());

        // The same button now starts the download again. The stored file must end with the served
        // file's full length.
        click(DownLoadApkFragment.class, R.id.btn_give_up);
        waitForInstall("1.1.0.apk");
        assertEquals(new File(APKS, "learningdrops-1.1.0.apk").length(), appApk().length());
    }

    @Test
    public void aForcedDownloadGoesOnInTheRecreatedLauncher() throws Exception {
        startForcedDownload();
        // Recreation replaces the activity; the download must carry on and report to the new page.
        activity = launcher.recreate().get();
        // Starts requested by the recreated index page are cleared, so only the installer start is
        // waited for.
        shadowOf(app).clearNextStartedActivities();
        waitForInstall("1.1.0.apk");
        assertEquals("立即安装", text(DownLoadApkFragment.class, R.id.btn_give_up));
        assertEquals(new File(APKS, "learningdrops-1.1.0.apk").length(), appApk().length());
    }

    @Test
    public void theRecreatedLauncherPromptsKeepTheirUpdates() throws Exception {
        serve(true, APKS);
        launch();
        // The recreated launcher's own checks get no answer: the prompts show what they kept.
        ApiUrls.BASE_URL = "http://127.0.0.1:" + TestSupport.freePort() + "/";
        activity = launcher.recreate().get();
        assertEquals("发现新版本 1.1.0", text(UpdatePromptDialog.class, R.id.txv_title));
        assertEquals("发现新版本 1.2.0", text(BdSdkPromptDialog.class, R.id.txv_title));
        click(UpdatePromptDialog.class, R.id.btn_left);
        // The restored prompt is still forced, so refusing it finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusingTheForcedAppUpdateExitsTheApp() throws Exception {
        serve(true, APKS);
        launch();
        click(UpdatePromptDialog.class, R.id.btn_left);
        // Refusing a forced update finishes the launcher instead of only closing the prompt.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedDownloadsInTheForcedDialogsAreRetried() throws Exception {
        serve(true, NO_APKS);
        launch();
        click(UpdatePromptDialog.class, R.id.btn_right);
        click(BdSdkPromptDialog.class, R.id.btn_right);
        // Both downloads fail with a 404. The app's page then offers to download again and the SDK
        // dialog offers to retry.
        waitUntil(() -> text(DownLoadApkFragment.class, R.id.btn_give_up).equals("重新下载")
                && text(BdApkDownloadDialog.class, R.id.btn_give_up).equals("重试"));
        assertEquals("下载出错啦！HTTP 404", text(DownLoadApkFragment.class, R.id.txv_content));
        assertEquals("下载异常", text(BdApkDownloadDialog.class, R.id.txv_content));

        serve(true, APKS);
        // The retry runs after the apks are served again on the same port.
        click(DownLoadApkFragment.class, R.id.btn_give_up);
        // Installing unknown apps is not allowed yet: the dialog asks for it.
        waitUntil(() -> dialog(ApkInstallInfoDialog.class) != null);
        assertTrue(appApk().isFile());
        // The SDK dialog's retry button downloads the apk and starts the installer.
        click(BdApkDownloadDialog.class, R.id.btn_give_up);
        waitForInstall("update.apk");
    }

    @Test
    public void anApkTheSdkHoldsIsInstalled() throws Exception {
        // The apk is copied before launch, so the SDK finds it already held and offers to install
        // it.
        copy("learningdrops-1.2.0.apk", sdkApk());
        serve(false, APKS);
        launch();
        assertEquals("立即安装", text(BdSdkPromptDialog.class, R.id.btn_right));
        click(BdSdkPromptDialog.class, R.id.btn_right);
        waitForInstall("update.apk");
    }

    @Test
    public void theSdkServiceShowsProgressThenOffersTheInstall() throws Exception {
        serve(false, APKS);
        launch();
        click(BdSdkPromptDialog.class, R.id.btn_right);
        // Unforced, the SDK prompt closes and the download runs in BdApkDownloadService.
        assertNull(dialog(BdSdkPromptDialog.class));
        startService(BdApkDownloadService.class);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // step runs main-looper tasks one at a time instead of draining the looper, so the check
        // runs between tasks as the progress notification appears.
        step(() -> shadowOf(notifications).getNotification(0) != null);
        assertEquals("download_progress_channel", shadowOf(notifications).getNotification(0).getChannelId());

        waitUntil(() -> dialog(BdAPkInstallDialog.class) != null);
        assertTrue(sdkApk().isFile());
        // The progress channel is deleted once the download completes.
        assertTrue(shadowOf(notifications).isChannelDeleted("download_progress_channel"));
        // The finished download starts the installer by itself, and the install dialog's right
        // button starts it once more.
        waitForInstall("update.apk");
        click(BdAPkInstallDialog.class, R.id.btn_right);
        waitForInstall("update.apk");
    }

    @Test
    public void aFailedSdkServiceDownloadIsRetried() throws Exception {
        serve(false, NO_APKS);
        launch();
        click(BdSdkPromptDialog.class, R.id.btn_right);
        BdApkDownloadService service = startService(BdApkDownloadService.class);
        waitUntil(() -> dialog(BdAPkDownloadFailDialog.class) != null);
        assertEquals("新版本下载失败：下载异常", text(BdAPkDownloadFailDialog.class, R.id.txv_text));
        // After the failure the service keeps running for the retry. It stops itself only after
        // the retried download finishes.
        assertFalse(shadowOf(service).isStoppedBySelf());

        serve(false, APKS);
        click(BdAPkDownloadFailDialog.class, R.id.btn_right);
        waitUntil(() -> dialog(BdAPkInstallDialog.class) != null);
        assertTrue(sdkApk().isFile());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Runs the main looper one task at a time until the condition holds. */
    private static void step(Callable<Boolean> condition) throws Exception {
        // The deadline is ten seconds; once it passes, the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // An idle looper means work is still running on other threads, so the loop sleeps 10
            // ms to give it time to post. Otherwise it runs exactly one queued task.
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
