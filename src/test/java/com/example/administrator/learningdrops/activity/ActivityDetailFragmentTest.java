/*
 * Drives ActivityDetailFragment inside OtherActivity against a fresh ApiServer with sample data.
 * It checks what the page shows for signed-in and signed-out users, and which screen, toast or
 * dialog each button leads to. Each test opens the page through open, taps views, then reads
 * toasts and the started-activity queue. Helpers build prices from the same string resource the
 * page uses, so the expected text follows the resource.
 */
package com.example.administrator.learningdrops.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.administrator.learningdrops.R;
import com.example.administrator.learningdrops.TestSupport;
import com.example.administrator.learningdrops.act.login.LoginActivity;
import com.example.administrator.learningdrops.act.login.frg.LoginFragment;
import com.example.administrator.learningdrops.act.order.frg.OrderConfirmFragment;
import com.example.administrator.learningdrops.act.other.ConsultActivity;
import com.example.administrator.learningdrops.act.other.OtherActivity;
import com.example.administrator.learningdrops.act.travel.frg.ActivityDetailFragment;
import com.example.administrator.learningdrops.dialog.ActivityOrderDialogFragment;
import com.example.administrator.learningdrops.dialog.QrCodeBitmapFragment;
import com.example.administrator.learningdrops.net.ApiUrls;
import com.example.administrator.learningdrops.net.UserSession;
import com.example.administrator.learningdrops.wxapi.WeChatShareHelper;
import com.example.administrator.learningdrops.wxapi.WXEntryActivity;
import com.example.administrator.learningdrops.wxapi.WXPayEntryActivity;
import com.example.administrator.shawbeframe.act.ModuleFragmentActivity;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivityDetailFragmentTest {
    private ApiServer server;
    /**
     * Replaced on each call to open, so the helpers always read the page opened last.
     */
    private FragmentActivity page;

    @Before
    public void setUp() throws Exception {
        // A new server per test keeps changes, such as collecting, from leaking between tests.
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open(int activityId) throws Exception {
        Bundle args = new Bundle();
        args.putInt("activityId", activityId);
        // The intent is built the same way openFragmentActivity builds it, so the page opens just
        // as it does from the app.
        Intent intent = ModuleFragmentActivity.buildIntent(TestSupport.context(), OtherActivity.class,
                ActivityDetailFragment.class.getName(), args);
        page = Robolectric.buildActivity(OtherActivity.class, intent).setup().get();
        // Ids of 99 and above are not expected to load, so the wait for the activity name is
        // skipped for them.
        if (activityId < 99) TestSupport.waitUntil(() -> text(R.id.txv_activity_name).length() > 0);
    }

    private View view(int id) {
        return page.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private String money(double value) {
        // String.valueOf(388.0) gives "388.0", so this builds the text from the resource exactly
        // as the page does.
        return page.getString(R.string.money_icon_num, String.valueOf(value));
    }

    private void click(int id) throws Exception {
        view(id).performClick();
        // A condition that is true at once still runs the main looper once, so work posted by the
        // click completes.
        TestSupport.waitUntil(() -> true);
    }

    private void waitForToast(String toast) throws Exception {
        TestSupport.waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private Intent nextStarted(Class<?> activity, Class<?> fragment) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // screen in start order.
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        if (fragment != null)
            assertEquals(fragment.getName(), intent.getStringExtra(ModuleFragmentActivity.FRAGMENT_NAME));
        return intent;
    }

    private boolean loginShownInPage() {
        return page.getSupportFragmentManager().findFragmentByTag(LoginFragment.class.getName()) != null;
    }

    @Test
    public void loadsTheActivityAndClosesOnAnUnknownOne() throws Exception {
        // With user 1 signed in, activity 1 shows as collected and sign-up is enabled.
        TestSupport.signIn(1, "token-user-1");
        open(1);
        assertEquals("周末亲子科技营", text(R.id.txv_activity_name));
        assertEquals(money(388.0), text(R.id.txv_activity_present_price));
        assertEquals(money(520.0), text(R.id.txv_activity_original_price));
        assertEquals(page.getString(R.string.popularity_num, "56"), text(R.id.txv_popularity));
        assertEquals("活动时间：2030-07-01~2030-07-02", text(R.id.txv_activity_time));
        assertEquals("活动地点：北京市朝阳区科技馆", text(R.id.txv_activity_location));
        assertEquals("两天一夜的亲子科学实验活动。", text(R.id.txv_introduce_info));
        assertTrue(view(R.id.imv_inc_head_right).isSelected());
        assertTrue(view(R.id.txv_sign_up_now).isEnabled());

        UserSession.clear(TestSupport.context());
        open(2);
        assertFalse(view(R.id.imv_inc_head_right).isSelected());
        assertFalse(view(R.id.txv_sign_up_now).isEnabled());

        // The server has no activity 99, so the page shows the expected toast and finishes itself.
        open(99);
        waitForToast("活动不存在");
        assertTrue(page.isFinishing());
    }

    @Test
    public void collectsAndUncollectsOrAsksToSignIn() throws Exception {
        TestSupport.signIn(1, "token-user-1");
        open(1);
        // Activity 1 starts out collected for user 1, so the first tap uncollects it and the
        // second collects it again.
        click(R.id.imv_inc_head_right);
        waitForToast("已取消收藏");
        assertFalse(view(R.id.imv_inc_head_right).isSelected());
        click(R.id.imv_inc_head_right);
        waitForToast("收藏成功");
        assertTrue(view(R.id.imv_inc_head_right).isSelected());

        UserSession.clear(TestSupport.context());
        open(1);
        click(R.id.imv_inc_head_right);
        // Signed out, collecting shows the login fragment inside this page instead of starting a
        // new activity.
        assertTrue(loginShownInPage());
    }

    @Test
    public void dialsTheOrganiserOrSaysThereIsNoNumber() throws Exception {
        // No sign-in is needed to dial. Activity 1 has an organiser number, and activity 2 has
        // none.
        open(1);
        click(R.id.txv_telephone);
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900139000", dial.getDataString());

        open(2);
        click(R.id.txv_telephone);
        assertEquals("主办方未记录联系方式", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharesToWeChatAndShowsTheQrCode() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WeChatShareHelper.WECHAT_PACKAGE;
        // The fake WeChat package is installed so the share helper finds WeChat and sends its
        // intent.
        shadowOf(TestSupport.context().getPackageManager()).installPackage(weChat);
        TestSupport.signIn(1, "token-user-1");
        open(1);
        click(R.id.rel_we_chat_friends);
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Sharing to friends and to moments differ only in the scene extra, which is 0 and 1 here.
        assertEquals(0, share.getIntExtra(WeChatShareHelper.EXTRA_SCENE, -1));
        assertEquals("周末亲子科技营", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(ApiUrls.getUrl(81) + "activityId=1&&sourceId=1"));
        click(R.id.rel_circle_of_friends);
        assertEquals(1, shadowOf(page).getNextStartedActivity().getIntExtra(WeChatShareHelper.EXTRA_SCENE, -1));

        click(R.id.rel_qr_code);
        assertTrue(page.getSupportFragmentManager().findFragmentByTag(QrCodeBitmapFragment.class.getName()).isAdded());
    }

    @Test
    public void consultsWhenSignedInElseSignsIn() throws Exception {
        open(1);
        click(R.id.txv_sign_up_now);
        // Signed out, sign-up starts LoginActivity, while consultation shows the login fragment in
        // this page.
        nextStarted(LoginActivity.class, LoginFragment.class);
        click(R.id.txv_consultation);
        assertTrue(loginShownInPage());

        TestSupport.signIn(2, "token-user-2");
        open(1);
        click(R.id.txv_consultation);
        Intent consult = nextStarted(ConsultActivity.class, null);
        assertEquals(1, consult.getIntExtra("advisoryId", 0));
        assertEquals(2, consult.getIntExtra("advisoryType", 0));
    }

    @Test
    public void orderDialogChangesThePricesAndConfirms() throws Exception {
        TestSupport.signIn(2, "token-user-2");
        open(1);
        RecyclerView checks = openOrderDialog();
        // Choosing the second option changes the shown prices right away. The option's selected
        // state only appears after the looper runs.
        checks.getChildAt(1).performClick();
        assertEquals(money(568.0), text(R.id.txv_activity_present_price));
        assertEquals(money(720.0), text(R.id.txv_activity_original_price));
        TestSupport.waitUntil(() -> checks.getChildAt(1).isSelected());

        click(R.id.btn_confirm, checks);
        // The order arguments reach OrderConfirmFragment through the ARGUMENTS extra of the
        // started intent.
        Bundle order = nextStarted(WXPayEntryActivity.class, OrderConfirmFragment.class)
                .getBundleExtra(ModuleFragmentActivity.ARGUMENTS);
        assertEquals(1, order.getInt("commodityId"));
        assertEquals(1, order.getInt("type"));
        assertEquals(1, order.getInt("commodityNum"));
        // The dialog is either removed or no longer added once it has confirmed.
        assertFalse(orderDialog() != null && orderDialog().isAdded());

        click(R.id.txv_sign_up_now);
        TestSupport.waitUntil(() -> orderDialog().isAdded());
        UserSession.clear(TestSupport.context());
        // Confirming with no session opens the login fragment through WXEntryActivity instead of
        // ordering.
        click(R.id.btn_confirm, orderDialog().getView());
        nextStarted(WXEntryActivity.class, LoginFragment.class);
    }

    private ActivityOrderDialogFragment orderDialog() {
        FragmentManager manager = page.getSupportFragmentManager();
        return (ActivityOrderDialogFragment) manager.findFragmentByTag(ActivityOrderDialogFragment.class.getName());
    }

    private RecyclerView openOrderDialog() throws Exception {
        click(R.id.txv_sign_up_now);
        assertNotNull(orderDialog());
        // The wait ends when both options have been bound in the dialog's list.
        TestSupport.waitUntil(() -> ((RecyclerView) orderDialog().getView().findViewById(R.id.rcv_check)).getChildCount() == 2);
        return orderDialog().getView().findViewById(R.id.rcv_check);
    }

    private void click(int id, View inDialog) throws Exception {
        // The dialog's views are in their own window, where page.findViewById cannot reach them,
        // so the search starts from the dialog view's root.
        inDialog.getRootView().findViewById(id).performClick();
        TestSupport.waitUntil(() -> true);
    }
}
