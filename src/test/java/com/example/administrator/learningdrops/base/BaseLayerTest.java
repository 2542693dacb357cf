/*
 * Robolectric tests of the shared screen behaviour that ConsultActivity and OtherActivity both
 * show: the progress dialog, the hint dialog, Volley error toasts, page timing logs, and how a
 * screen reacts to download status sent by local broadcast. Each test builds a fresh activity and
 * drives it through public methods or LocalBroadcastManager. It then drains the main looper with
 * idle() before it reads fragments by tag, because fragment commits and broadcast delivery only
 * finish when the queued looper work runs. Dialogs are found by tags built from class names, so
 * changing how those tags are built breaks these lookups.
 */
package com.example.administrator.learningdrops.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.example.administrator.learningdrops.R;
import com.example.administrator.learningdrops.TestSupport;
import com.example.administrator.learningdrops.act.other.ConsultActivity;
import com.example.administrator.learningdrops.act.other.OtherActivity;
import com.example.administrator.learningdrops.bd_update.BdAPkDownloadFailDialog;
import com.example.administrator.learningdrops.dialog.HintDialogFragment;
import com.example.administrator.learningdrops.dialog.ProgressBarDialogFragment;
import com.example.administrator.learningdrops.download.DownloadFileServices;
import com.example.administrator.learningdrops.net.ApiClient;
import com.example.administrator.learningdrops.net.ApiUrls;
import com.example.administrator.learningdrops.net.ApiParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaseLayerTest {

    /**
     * Runs every task queued on the main looper. Fragment commits and local broadcasts are posted
     * there, so an assertion made before this call would see the state from before the action.
     */
    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Hint dialogs are added with their class's full name as the tag. This returns null when no
     * such dialog is attached, and the tests use that to prove a dialog was dismissed.
     */
    private static Fragment find(BaseActivity activity, Class<?> type) {
        return activity.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    /**
     * The intent's action is the screen's class name, which is the action the screen listens on,
     * and it carries one int state and one string extra. The extra may be null, and the first
     * download case relies on that. The looper is drained so the receiver has run and any dialog
     * it shows is committed before this returns.
     */
    private static void broadcast(Context context, Class<?> screen, String key, int state, String extraKey, String extra) {
        Intent intent = new Intent(screen.getName()).putExtra(key, state).putExtra(extraKey, extra);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        idle();
    }

    @Test
    public void progressIsShownAndDismissedUnderTheScreensKey() {
        BaseActivity activity = Robolectric.setupActivity(ConsultActivity.class);
        activity.showProgressWithMessage("加载中");
        idle();
        // The progress dialog's tag is the screen class name plus "frgTag", not the bare class
        // name that find() uses.
        String tag = ConsultActivity.class.getName() + "frgTag";
        ProgressBarDialogFragment progress = (ProgressBarDialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(progress.isShowing());
        // The message passed to showProgressWithMessage is what txv_info displays.
        assertEquals("加载中", ((TextView) progress.getView().findViewById(R.id.txv_info)).getText().toString());

        activity.dismissProgress();
        idle();
        // Dismissal removes the fragment rather than just hiding it, so the tag lookup returns
        // null.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(tag));
    }

    @Test
    public void hintDialogReportsTheButtonWithItsCodeAndData() {
        BaseActivity activity = Robolectric.setupActivity(ConsultActivity.class);
        final List<String> calls = new ArrayList<>();
        // The title and confirm text are passed as null; the asserts below show that the dialog
        // then falls back to default labels, while the given cancel label is kept. Request code 7
        // and "data" are handed back to whichever listener method runs.
        HintDialogFragment.show(activity, activity.getSupportFragmentManager(), true, null, "正文", 7, "data", null, "放弃",
                new HintDialogFragment.HintResultListener() {
                    public void onConfirm(int requestCode, String data) {
                        calls.add("confirm " + requestCode + " " + data);
                    }

                    public void onCancel(int requestCode, String data) {
                        calls.add("cancel " + requestCode + " " + data);
                    }
                });
        idle();
        HintDialogFragment hint = (HintDialogFragment) find(activity, HintDialogFragment.class);
        assertEquals("温馨提示", ((TextView) hint.getView().findViewById(R.id.txv_title)).getText().toString());
        assertEquals("确定", ((TextView) hint.getView().findViewById(R.id.btn_confirm)).getText().toString());
        hint.getView().findViewById(R.id.btn_confirm).performClick();
        idle();
        hint.getView().findViewById(R.id.btn_cancel).performClick();
        idle();
        // Both buttons report, in click order, the request code and data that were passed to
        // show().
        assertEquals("[confirm 7 data, cancel 7 data]", calls.toString());
    }

    @Test
    public void aVolleyErrorIsShownAsAToastOfItsKind() throws Exception {
        // Nothing listens on the base URL, so the request fails to connect.
        ApiUrls.BASE_URL = "http://127.0.0.1:" + TestSupport.freePort() + "/";
        final BaseActivity activity = Robolectric.setupActivity(ConsultActivity.class);
        // The activity is passed as the context, as the result target and as the error listener.
        // The no-connection string it toasts comes from its own handling of the failed request.
        ApiClient.postJson(activity, activity, 3, ApiParams.buildCourseDetail(1, null), activity);
        // The request fails off the main thread, so the test polls for a toast instead of draining
        // the looper once.
        TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.volley_no_connection_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pagesAreTimedBetweenResumeAndPause() {
        ActivityController<ConsultActivity> controller = Robolectric.buildActivity(ConsultActivity.class).setup();
        // Lets at least 1500 ms pass between resume and pause, so the logged duration must be at
        // least that long.
        SystemClock.sleep(1500);
        controller.pause();
        String page = ConsultActivity.class.getName() + " shown for ";
        long shown = -1;
        // Timing lines are logged under the tag "MobclickAgent" in the form "<class name> shown
        // for N ms". The loop keeps N from the last matching entry. If no entry matches, shown
        // stays -1 and the assert fails.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            if (item.msg.startsWith(page)) shown = Long.parseLong(item.msg.substring(page.length()).replace(" ms", ""));
        }
        assertTrue(shown >= 1500);

        // A fragment host's pause pauses the analytics session.
        Robolectric.buildActivity(OtherActivity.class).setup().pause();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MobclickAgent");
        // Only the last log entry is checked, so the pause line must be the final one written
        // under that tag.
        assertEquals("pause " + OtherActivity.class.getName(), logs.get(logs.size() - 1).msg);
    }

    @Test
    public void downloadFailureOffersRetryAndGiveUpToTheService() {
        BaseActivity activity = Robolectric.setupActivity(ConsultActivity.class);
        final List<Integer> sent = new ArrayList<>();
        // Records the download_start value of every intent the screen sends to
        // DownloadFileServices' action; -1 would mark an intent that lacks the extra.
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getIntExtra("download_start", -1));
            }
        }, new IntentFilter(DownloadFileServices.class.getName()));

        // With no filePath detail, the dialog shows the plain error text and a retry button.
        // Clicking retry dismisses the dialog and sends the first recorded code.
        broadcast(activity, ConsultActivity.class, "download_start", 1204, "filePath", null);
        HintDialogFragment hint = (HintDialogFragment) find(activity, HintDialogFragment.class);
        assertEquals("下载出错", ((TextView) hint.getView().findViewById(R.id.txv_text)).getText().toString());
        assertEquals("重试", ((TextView) hint.getView().findViewById(R.id.btn_confirm)).getText().toString());
        hint.getView().findViewById(R.id.btn_confirm).performClick();
        idle();
        assertNull(find(activity, HintDialogFragment.class));

        // With a detail string, the message becomes the fixed prefix, a dash and that detail;
        // cancelling sends the second code.
        broadcast(activity, ConsultActivity.class, "download_start", 1204, "filePath", "HTTP 404");
        hint = (HintDialogFragment) find(activity, HintDialogFragment.class);
        assertEquals("下载错误-HTTP 404", ((TextView) hint.getView().findViewById(R.id.txv_text)).getText().toString());
        hint.getView().findViewById(R.id.btn_cancel).performClick();
        idle();
        // Exactly two intents reached the service: 1201 after retry, then 1205 after giving up.
        assertEquals("[1201, 1205]", sent.toString());
    }

    @Test
    public void aFailedSdkDownloadOpensItsDialogWithTheReason() {
        OtherActivity other = Robolectric.setupActivity(OtherActivity.class);
        // OtherActivity takes SDK download status under its own key, with the reason in the
        // failInfo extra; 6002 is the state sent here.
        broadcast(other, OtherActivity.class, "bd_apk_service_type", 6002, "failInfo", "请求超时,请稍后重试");
        Fragment fail = other.getSupportFragmentManager().findFragmentByTag(BdAPkDownloadFailDialog.class.getName());
        assertTrue(((TextView) fail.getView().findViewById(R.id.txv_text)).getText().toString().contains("请求超时,请稍后重试"));
        // The failure shows its dialog without closing the screen.
        assertFalse(other.isFinishing());
    }
}
