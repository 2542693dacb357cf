/*
 * Robolectric tests of the course detail page, which is CourseDetailFragment hosted in
 * OtherActivity, run against a local ApiServer. open() builds the host with courseId and bitmapUrl
 * arguments. It waits until the course name fills in, the screen finishes or a new toast appears,
 * so each test starts from a page that has loaded, closed or failed. Tests then click views and
 * read the next started intent to check which screen, share action or dial action each control
 * leads to. Sign-in state, set through TestSupport.signIn and UserSession.clear, decides whether
 * login opens instead. The order-dialog helpers cover CourseOrderDialogFragment's quantity and
 * confirm flow.
 */
package com.example.administrator.learningdrops.course;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.administrator.learningdrops.R;
import com.example.administrator.learningdrops.TestSupport;
import com.example.administrator.learningdrops.net.ApiUrls;
import com.example.administrator.learningdrops.act.agency.AgencyActivity;
import com.example.administrator.learningdrops.act.course.AuditionApplyActivity;
import com.example.administrator.learningdrops.act.course.CourseEvaluateActivity;
import com.example.administrator.learningdrops.act.course.frg.CourseDetailFragment;
import com.example.administrator.learningdrops.act.login.LoginActivity;
import com.example.administrator.learningdrops.act.login.frg.LoginFragment;
import com.example.administrator.learningdrops.act.order.frg.OrderConfirmFragment;
import com.example.administrator.learningdrops.act.other.ConsultActivity;
import com.example.administrator.learningdrops.act.other.OtherActivity;
import com.example.administrator.learningdrops.dialog.CourseOrderDialogFragment;
import com.example.administrator.learningdrops.dialog.QrCodeBitmapFragment;
import com.example.administrator.learningdrops.net.UserSession;
import com.example.administrator.learningdrops.wxapi.WXEntryActivity;
import com.example.administrator.learningdrops.wxapi.WXPayEntryActivity;
import com.example.administrator.shawbeframe.act.ModuleFragmentActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseDetailTest {
    /**
     * The share link expected for course 1, appended to BASE_URL, in both the share text and the
     * QR code.
     */
    private static final String SHARE_PATH = "share/course?courseId=1&&sourceId=2";
    private ApiServer server;
    /**
     * Replaced on each open(), so every helper acts on the most recently opened page.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open(int courseId, String bitmapUrl) throws Exception {
        // Counted before the build, so only a toast shown by this open ends the wait below.
        int toasts = ShadowToast.shownToastCount();
        Context ctx = TestSupport.context();
        Bundle args = new Bundle();
        args.putInt("courseId", courseId);
        args.putString("bitmapUrl", bitmapUrl);
        // buildIntent names the fragment class and carries args, and the host shows that fragment
        // with those arguments.
        activity = Robolectric.buildActivity(OtherActivity.class, ModuleFragmentActivity.buildIntent(ctx,
                OtherActivity.class, CourseDetailFragment.class.getName(), args)).setup().get();
        // Three ways out: the name has loaded, the page has closed itself, or a failure toast has
        // appeared.
        TestSupport.waitUntil(() -> text(R.id.txv_curriculum_name).length() > 0 || activity.isFinishing()
                || ShadowToast.shownToastCount() > toasts);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) throws Exception {
        TestSupport.click(activity.findViewById(id));
    }

    private Intent next() {
        // Pops the next started intent, or returns null when there is none. Each call uses one up,
        // so the assertions check intents in the order they were started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void waitForSnackbar(String text) throws Exception {
        // Snackbar text is found by searching the decor view tree, polling because it appears
        // later.
        TestSupport.waitUntil(() -> TestSupport.findText(activity.getWindow().getDecorView(), text) != null);
    }

    private static void assertOpens(Intent intent, Class<?> screen, String key, int value) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Fragment-hosted screens carry their values in a bundle under ARGUMENTS; for other
        // screens the value is read straight from the intent extras.
        Bundle args = intent.getBundleExtra(ModuleFragmentActivity.ARGUMENTS);
        assertEquals(value, (args != null ? args : intent.getExtras()).getInt(key));
    }

    private void assertLogin() {
        Intent intent = next();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // Login here means LoginActivity hosting LoginFragment.
        assertEquals(LoginFragment.class.getName(), intent.getStringExtra(ModuleFragmentActivity.FRAGMENT_NAME));
    }

    @Test
    public void loadsTheCourseAndLeavesOnAnError() throws Exception {
        open(1, null);
        assertEquals("少儿编程启蒙班", text(R.id.txv_curriculum_name));
        // Prices show a ¥ sign and one decimal, and the original price is struck through.
        assertEquals("¥199.0", text(R.id.txv_curriculum_present_price));
        assertEquals("¥299.0", text(R.id.txv_curriculum_original_price));
        assertTrue((((TextView) activity.findViewById(R.id.txv_curriculum_original_price)).getPaintFlags()
                & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("教学机构: 学滴教育", text(R.id.txv_curriculum_detail_mechanism_name));
        assertEquals("教学地点: 北京市海淀区中关村大街1号", text(R.id.txv_teaching_location));
        assertEquals("人气: 128", text(R.id.txv_popularity));
        assertTrue(text(R.id.txv_introduce_info).startsWith("用积木式编程"));
        assertTrue(activity.findViewById(R.id.txv_sign_up_now).isEnabled());
        ViewGroup banner = activity.findViewById(R.id.banner_curriculum_detail);
        // The banner's first child is a ViewPager, with two pages for course 1.
        assertEquals(2, ((ViewPager) banner.getChildAt(0)).getAdapter().getCount());

        open(2, null);
        // Course 2 loads but its sign-up button is disabled.
        assertFalse(activity.findViewById(R.id.txv_sign_up_now).isEnabled());

        // For an unknown id, the page finishes and toasts the server's message.
        open(99, null);
        assertTrue(activity.isFinishing());
        assertEquals("课程不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsSwitchTheText() throws Exception {
        open(1, null);
        // Each tab holds a txv_text that is selected and a view_label that is visible only while
        // that tab is active; switching tabs swaps the text shown.
        click(R.id.txv_school);
        assertEquals("专注青少年科技教育十年。", text(R.id.txv_introduce_info));
        View school = activity.findViewById(R.id.txv_school);
        assertTrue(school.findViewById(R.id.txv_text).isSelected());
        assertEquals(View.VISIBLE, school.findViewById(R.id.view_label).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.txv_introduce).findViewById(R.id.view_label).getVisibility());
        click(R.id.txv_introduce);
        assertTrue(text(R.id.txv_introduce_info).startsWith("用积木式编程"));
        assertFalse(school.findViewById(R.id.txv_text).isSelected());
    }

    @Test
    public void collectFlipsTheIconOnlyWhenTheServerAgrees() throws Exception {
        TestSupport.signIn(2, "token-user-2");
        open(1, null);
        View icon = activity.findViewById(R.id.imv_inc_head_right);
        // Course 1 starts as collected for user 2. Each click changes the icon only after the
        // server answers, so the test waits for the matching toast first.
        assertTrue(icon.isSelected());
        click(R.id.imv_inc_head_right);
        TestSupport.waitUntil(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(icon.isSelected());
        click(R.id.imv_inc_head_right);
        TestSupport.waitUntil(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(icon.isSelected());

        // A session the server doesn't recognise gets a refusal toast, and the icon stays as it
        // was.
        TestSupport.signIn(99, "unknown");
        click(R.id.imv_inc_head_right);
        TestSupport.waitUntil(() -> "用户未登录".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(icon.isSelected());

        // With no session, a click opens login instead of calling the server.
        UserSession.clear(activity);
        click(R.id.imv_inc_head_right);
        assertLogin();
    }

    @Test
    public void sharesToWeChatAndShowsTheResult() throws Exception {
        TestSupport.signIn(2, "token-user-2");
        // bitmapUrl points at an image on the test server, which becomes the share thumbnail.
        open(1, ApiUrls.BASE_URL + "files/img/course1.png");
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing this package makes the share target WeChat.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        click(R.id.rel_we_chat_friends);
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = next();
        // The subject is the course name, and the text is the introduction, a newline and the
        // share link. Scene 0 is used for friends and 1 for the circle of friends.
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.tencent.mm", share.getPackage());
        assertEquals("少儿编程启蒙班", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text(R.id.txv_introduce_info) + "\n" + ApiUrls.BASE_URL + SHARE_PATH, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(0, share.getIntExtra("scene", -1));
        assertNotNull(share.getParcelableExtra("thumb"));

        click(R.id.rel_circle_of_friends);
        TestSupport.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(1, next().getIntExtra("scene", -1));
        // The image now comes from Glide's memory cache at once: without WeChat nothing is sent.
        shadowOf(activity.getPackageManager()).removePackage("com.tencent.mm");
        click(R.id.rel_we_chat_friends);
        // With WeChat removed, clicking share starts nothing.
        assertNull(next());

        // An errCode of 0 gives the success snackbar, and -2 gives the cancelled one.
        answer(0);
        waitForSnackbar("分享成功");
        answer(-2);
        waitForSnackbar("已取消分享");

        // A page whose detail did not load has nothing to share.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        // Points BASE_URL at a port with no server, so the detail fails to load and even an
        // installed WeChat receives nothing.
        ApiUrls.BASE_URL = "http://127.0.0.1:" + TestSupport.freePort() + "/";
        open(1, null);
        click(R.id.rel_we_chat_friends);
        assertNull(next());
    }

    /** WeChat hands the share result to WXEntryActivity, which closes again. */
    private void answer(int errCode) {
        // The entry screen is set up and destroyed, and it must have finished itself.
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(activity, WXEntryActivity.class).putExtra("errCode", errCode)).setup().destroy().get();
        assertTrue(entry.isFinishing());
    }

    @Test
    public void qrCodeDialogShowsTheShareUrl() throws Exception {
        TestSupport.signIn(2, "token-user-2");
        open(1, null);
        click(R.id.rel_qr_code);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(QrCodeBitmapFragment.class.getName());
        assertTrue(dialog.getDialog().isShowing());
        // The dialog's view is an ImageView with a bitmap drawable; its pixels are decoded with
        // ZXing to read the encoded text.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) dialog.getView()).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)));
        assertEquals(ApiUrls.BASE_URL + SHARE_PATH, new QRCodeReader().decode(binary).getText());
    }

    @Test
    public void navigationAndPhoneNeedTheirData() throws Exception {
        open(1, null);
        click(R.id.txv_mechanism_navigation);
        // The geo URI repeats the agency's coordinates, both as the location and as the query.
        assertEquals("geo:39.983424,116.307?q=39.983424,116.307", next().getDataString());
        click(R.id.txv_telephone);
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800138000", dial.getDataString());

        // Course 2 has neither a location nor a phone number, so each control shows a snackbar and
        // starts no screen.
        open(2, null);
        click(R.id.txv_mechanism_navigation);
        waitForSnackbar("没有位置信息");
        click(R.id.txv_telephone);
        waitForSnackbar("机构号未记录");
        assertNull(next());
    }

    @Test
    public void opensTheCourseScreens() throws Exception {
        open(1, null);
        click(R.id.txv_more_curriculum);
        assertOpens(next(), AgencyActivity.class, "agencyId", 10);
        click(R.id.txv_evaluate);
        assertOpens(next(), CourseEvaluateActivity.class, "courseId", 1);
        // Without a session, each of these three controls opens login.
        for (int id : new int[]{R.id.txv_audition, R.id.txv_consultation, R.id.txv_sign_up_now}) {
            click(id);
            assertLogin();
        }

        TestSupport.signIn(2, "token-user-2");
        click(R.id.txv_audition);
        assertOpens(next(), AuditionApplyActivity.class, "courseId", 1);
        click(R.id.txv_consultation);
        Intent consult = next();
        assertOpens(consult, ConsultActivity.class, "advisoryId", 1);
        // The consult screen also gets advisoryType 1 as a plain extra.
        assertEquals(1, consult.getIntExtra("advisoryType", 0));
        click(R.id.txv_sign_up_now);
        // Once signed in, sign-up opens the order dialog instead of a screen.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(CourseOrderDialogFragment.class.getName()));
    }

    private View openOrderDialog() throws Exception {
        click(R.id.txv_sign_up_now);
        View sheet = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(CourseOrderDialogFragment.class.getName())).getView();
        // Waits for the loading view rel_avi_view to be hidden before the sheet's fields are read.
        TestSupport.waitUntil(() -> sheet.findViewById(R.id.rel_avi_view).getVisibility() == View.GONE);
        return sheet;
    }

    private void tap(View sheet, int id) throws Exception {
        TestSupport.click(sheet.findViewById(id));
    }

    private boolean orderDialogOpen() {
        return activity.getSupportFragmentManager().findFragmentByTag(CourseOrderDialogFragment.class.getName()) != null;
    }

    @Test
    public void orderDialogKeepsTheQuantityInStockAndConfirms() throws Exception {
        TestSupport.signIn(2, "token-user-2");
        open(1, null);
        View sheet = openOrderDialog();
        assertEquals("少儿编程启蒙班", ((TextView) sheet.findViewById(R.id.txv_course_name)).getText().toString());
        assertEquals("库存: 5", ((TextView) sheet.findViewById(R.id.txv_stock)).getText().toString());
        TextView num = sheet.findViewById(R.id.txv_num);
        // The quantity never drops below 1 and never rises above the stock: removing at 1 keeps 1,
        // and six adds stop at 5.
        tap(sheet, R.id.imv_remove);
        assertEquals("1", num.getText().toString());
        for (int i = 0; i < 6; i++) tap(sheet, R.id.imv_add);
        assertEquals("5", num.getText().toString());
        tap(sheet, R.id.imv_remove);
        assertEquals("4", num.getText().toString());

        // Confirm opens WXPayEntryActivity hosting OrderConfirmFragment with commodityId 1, type 0
        // and the chosen quantity, and closes the dialog.
        tap(sheet, R.id.btn_confirm);
        Intent order = next();
        assertEquals(WXPayEntryActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(OrderConfirmFragment.class.getName(), order.getStringExtra(ModuleFragmentActivity.FRAGMENT_NAME));
        Bundle args = order.getBundleExtra(ModuleFragmentActivity.ARGUMENTS);
        assertEquals(1, args.getInt("commodityId"));
        assertEquals(0, args.getInt("type"));
        assertEquals(4, args.getInt("commodityNum"));
        assertFalse(orderDialogOpen());

        sheet = openOrderDialog();
        // The session is cleared after the dialog is open, so confirm opens login, hosted this
        // time in WXEntryActivity.
        UserSession.clear(activity);
        tap(sheet, R.id.btn_confirm);
        Intent login = next();
        assertEquals(WXEntryActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(LoginFragment.class.getName(), login.getStringExtra(ModuleFragmentActivity.FRAGMENT_NAME));

        TestSupport.signIn(2, "token-user-2");
        // Closing dismisses the sheet and starts nothing.
        tap(openOrderDialog(), R.id.imv_close);
        assertFalse(orderDialogOpen());
        assertNull(next());
    }
}
