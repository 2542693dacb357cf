/*
 * Robolectric tests of the bank-card list screen, run against a local ApiServer that is started
 * before each test and stopped after it. Each test signs a user in and builds MyBankCardActivity
 * through open(). It then waits for the list or a message to appear, because the data arrives
 * asynchronously. User 1 starts with two cards and user 2 with none. Some checks go straight to
 * the server through Screens to see what it stored.
 */
package com.example.administrator.learningdrops.setup;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.administrator.learningdrops.R;
import com.example.administrator.learningdrops.TestSupport;
import com.example.administrator.learningdrops.act.other.OtherActivity;
import com.example.administrator.learningdrops.act.setup.MyBankCardActivity;
import com.example.administrator.learningdrops.act.setup.frg.AddBankCardFragment;
import com.example.administrator.shawbeframe.act.ModuleFragmentActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuLayout;

import org.json.JSONArray;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyBankCardActivityTest {
    private ApiServer server;
    private MyBankCardActivity activity;
    private View root;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Signing in happens before the activity is built, so the session is already in place when
     * setup() runs the activity's creation and first requests.
     */
    private void open(int userId, String token) {
        TestSupport.signIn(userId, token);
        activity = Robolectric.buildActivity(MyBankCardActivity.class).setup().get();
        // root is the whole window's view tree, so text searches also reach views outside the
        // list, such as the header and prompts.
        root = activity.getWindow().getDecorView();
        list = activity.findViewById(R.id.recycler_view_bank_card);
    }

    /** Lays the list out again and waits until it shows this many rows. */
    private void waitForRows(final int rows) throws Exception {
        // RecyclerView creates its row views only during layout. Without the explicit 480 by 800
        // measure and layout on each poll, getChildCount() would stay 0 even after the adapter has
        // its items. Both counts must match for the rows to really show.
        TestSupport.waitUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            return list.getAdapter().getItemCount() == rows && list.getChildCount() == rows;
        });
    }

    @Test
    public void listsTheCardsAndUnbindsOneAfterConfirming() throws Exception {
        open(1, "token-user-1");
        waitForRows(2);
        assertNotNull(TestSupport.findText(root, "中国工商银行"));
        assertNotNull(TestSupport.findText(root, "**** **** **** 4321"));

        // Index 1 is the second of user 1's two cards, the one the server must no longer list
        // afterwards, leaving only id 11.
        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(1);
        // A duration of 0 makes the open a zero-length scroll, and computeScroll() applies it
        // right away, so the menu button is laid out and clickable without a real gesture.
        row.smoothOpenRightMenu(0); // the swipe, finished at once
        row.computeScroll();
        // The click goes to the text's parent, the view that holds the menu item. The dialog's
        // confirm button then sends the unbind.
        TestSupport.click((View) TestSupport.findText(row, "解绑").getParent());
        TestSupport.click(TestSupport.findText(root, "确定"));
        waitForRows(1);
        assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.findText(root, "招商银行"));
        assertNotNull(TestSupport.findText(root, "中国工商银行"));
        // The server itself is asked afterwards, so the test checks that the unbind was stored and
        // not only removed from the adapter.
        JSONArray left = Screens.post("user/bank/list", "{\"token\":\"token-user-1\"}").getJSONArray("list");
        assertEquals(1, left.length());
        assertEquals(11, left.getJSONObject(0).getInt("userBankId"));
    }

    @Test
    public void pullToRefreshReloadsTheList() throws Exception {
        open(1, "token-user-1");
        waitForRows(2);
        // Card 12 is unbound on the server without the screen knowing, so only a real reload can
        // bring the list down to one row.
        Screens.post("user/bank/unbind", "{\"token\":\"token-user-1\",\"userBankId\":12}");
        SmartRefreshLayout refresh = activity.findViewById(R.id.smart_refresh);
        // The refresh state is set by hand and onRefresh is called directly in place of a pull
        // gesture. The final check proves the screen ends the refresh once the reload returns.
        refresh.setRefreshing(true);
        activity.onRefresh(refresh);
        waitForRows(1);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void anEmptyListAndTheAddButtonOpenAddCard() throws Exception {
        open(2, "token-user-2");
        TestSupport.waitUntil(() -> TestSupport.findText(root, "您还没有银行卡,前往添加？") != null);
        TestSupport.click(TestSupport.findText(root, "确定"));
        // getNextStartedActivity() removes the intent it returns, so the second check sees only
        // the start caused by the header button.
        assertAddCard(shadowOf(activity).getNextStartedActivity());
        TestSupport.click(activity.findViewById(R.id.imv_inc_head_right));
        assertAddCard(shadowOf(activity).getNextStartedActivity());
    }

    private static void assertAddCard(Intent intent) {
        assertEquals(OtherActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(AddBankCardFragment.class.getName(), intent.getStringExtra(ModuleFragmentActivity.FRAGMENT_NAME));
    }

    @Test
    public void aBadTokenShowsTheServerMessage() throws Exception {
        // The server rejects this token, and its message must appear in the window instead of a
        // list.
        open(1, "bad-token");
        TestSupport.waitUntil(() -> TestSupport.findText(root, "用户未登录") != null);
    }
}
