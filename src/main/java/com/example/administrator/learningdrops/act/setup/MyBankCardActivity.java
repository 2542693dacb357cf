/*
 * Shows the signed-in user's bank cards in a swipe-menu list and lets each card be unbound. Each
 * onResume and each pull-to-refresh posts the same list request, and its reply replaces the
 * adapter's data. Tapping a row's right-side menu item asks for confirmation in a snackbar, then
 * posts the unbind request; a successful reply removes that row. Both replies and their errors
 * come back through onSuccess and onError, inherited from BaseActivity, which end whichever
 * refresh animation or progress dialog went with the request. The adapter reports a card count
 * through onCardCountChanged, which offers the add-card screen when the count is zero.
 */
package com.example.administrator.learningdrops.act.setup;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.example.administrator.learningdrops.R;
import com.example.administrator.learningdrops.act.other.OtherActivity;
import com.example.administrator.learningdrops.act.setup.adapter.BankCardAdapter;
import com.example.administrator.learningdrops.act.setup.frg.AddBankCardFragment;
import com.example.administrator.learningdrops.base.BaseActivity;
import com.example.administrator.learningdrops.controls.ItemDivider;
import com.example.administrator.learningdrops.net.ApiClient;
import com.example.administrator.learningdrops.net.ApiParams;
import com.example.administrator.learningdrops.net.UserSession;
import com.example.administrator.learningdrops.entity.response.BaseEntity;
import com.example.administrator.learningdrops.entity.response.RpUserBackListEntity;
import com.example.administrator.learningdrops.ui.SnackbarUtil;
import com.example.administrator.shawbeframe.json.JsonParser;
import com.example.administrator.shawbeframe.utils.StatusBarUtil;
import com.example.administrator.shawbeframe.utils.ToastUtil;
import com.example.administrator.shawbevolley.request.RequestManager;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import org.json.JSONObject;

/**
 * Lists the user's bound bank cards, each row with a swipe menu for unbinding. Request flags: 23
 * is the card-list request and 29 the unbind request. onSuccess and onError both switch on these
 * numbers, so any new request needs a number of its own.
 */
public class MyBankCardActivity extends BaseActivity implements View.OnClickListener,
        BankCardAdapter.OnBankCardActionListener, OnRefreshListener {
    @BindView(R.id.imv_inc_head_left)
    ImageView imvIncHeadLeft;
    @BindView(R.id.txv_inc_head_center_title)
    TextView txvIncHeadCenterTitle;
    @BindView(R.id.txv_right)
    TextView txvRight;
    @BindView(R.id.imv_inc_head_right)
    ImageView imvIncHeadRight;
    @BindView(R.id.rel_inc_head_content)
    RelativeLayout relIncHeadContent;
    @BindView(R.id.recycler_view_bank_card)
    SwipeMenuRecyclerView recyclerViewBankCard;
    @BindView(R.id.smart_refresh)
    SmartRefreshLayout smartRefresh;
    /**
     * Created in onCreate, before onResume sends the first request, so every reply handler and
     * swipe action can use it.
     */
    private BankCardAdapter adapter;
    /**
     * Holds the adapter position of the card being unbound. onSuccess removes that position when
     * the unbind reply has code 0. Only one value is kept, so a second unbind
     * sent before the first reply overwrites it.
     */
    private int unbindPosition;
    /**
     * RecyclerView的Item布局侧滑菜单树创建器
     */
    SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType) {
            // Every row gets this same single item on its right side, whatever its viewType; no
            // left menu is ever added.
            SwipeMenuItem deleteItem = createUnbindMenuItem();
            swipeRightMenu.addMenuItem(deleteItem);
        }
    };
    /**
     * RecyclerView的Item布局侧滑菜单树点击监听
     */
    SwipeMenuItemClickListener swipeMenuItemClickListener = new SwipeMenuItemClickListener() {
        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            // The menu is closed first, then the adapter position is read and captured, so the
            // confirm action below unbinds the row that was swiped here.
            menuBridge.closeMenu();
            final int position = menuBridge.getAdapterPosition();
            SnackbarUtil.longSnackbar(recyclerViewBankCard, "您确定要解除绑定银行卡?").defaultStyle()
                    .setAction("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The card is unbound only when the snackbar action is tapped; if the
                            // snackbar times out or is dismissed, nothing is sent.
                            unbindBankCard(position);
                        }
                    }).show();
        }
    };

    /**
     * Shows the progress dialog, which onSuccess or onError for flag 29 later closes. It then
     * looks up the card's server id at the given position and posts it with the session token. For
     * example, confirming on the third row passes position 2, and
     * adapter.getItem(2).getUserBankId() is sent.
     */
    private void unbindBankCard(int position) {
        showProgress();
        // Stored before the request goes out, because the reply only carries a code and message,
        // not which row to remove.
        this.unbindPosition = position;
        Integer userBankId = adapter.getItem(position).getUserBankId();
        JSONObject jsonObject = ApiParams.unbindBankCard(UserSession.getToken(this), userBankId);
        ApiClient.postJson(this, this, 29, jsonObject, this);
    }

    /**
     * 创建侧滑菜单的解绑按钮
     */
    public SwipeMenuItem createUnbindMenuItem() {
        final SwipeMenuItem deleteItem = new SwipeMenuItem(this);
        deleteItem.setBackgroundColorResource(R.color.color_ff5d57); // 背景颜色,可以直接设置resource
        deleteItem.setTextColor(Color.WHITE); // 文字颜色
        // getDimensionPixelSize turns the 80dp resource into whole pixels for the screen density,
        // e.g. 240 px at density 3.
        deleteItem.setWidth(getResources().getDimensionPixelSize(R.dimen.dimen_80dp));//宽度
        deleteItem.setText("解绑");
        deleteItem.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);// 高度,匹配父控件
        return deleteItem;
    }

    @Override
    public void closeSwipeMenu(int position) {
        // The position argument is ignored; smoothCloseMenu closes whatever menu is open.
        recyclerViewBankCard.smoothCloseMenu();
    }

    @Override
    public void onError(Object flag, VolleyError error) {
        super.onError(flag, error);
        // flag is the Integer passed to ApiClient.postJson, so it unboxes to the same number the
        // request used.
        switch ((int) flag) {
            case 23:
                // The load sent from onResume does not start the refresh animation, so
                // finishRefresh is only called when a pull-to-refresh is running.
                if (smartRefresh.isRefreshing())
                    smartRefresh.finishRefresh();
                break;
            case 29:
                // On a failed unbind the progress closes, unbindPosition is left unused and the
                // row stays in the list.
                dismissProgress();
                break;
        }
    }

    @Override
    public void onSuccess(Object flag, JSONObject response) {
        super.onSuccess(flag, response);
        switch ((int) flag) {
            case 29:
                // If fromJson gives null, no toast is shown and no row is removed, but the
                // progress dialog is still closed below.
                BaseEntity unbindEntity = JsonParser.getInstance().fromJson(response.toString(), BaseEntity.class);
                if (unbindEntity != null) {
                    ToastUtil.show(this, unbindEntity.getMsg());
                    // The server's message is shown whatever the code; only code 0 counts as
                    // success and removes the stored position.
                    if (unbindEntity.getCode() == 0) {
                        adapter.removeItem(unbindPosition);
                    }
                }
                dismissProgress();
                break;
            case 23:
                RpUserBackListEntity bankListEntity = JsonParser.getInstance().fromJson(response.toString(),
                        RpUserBackListEntity.class);
                if (bankListEntity != null) {
                    if (bankListEntity.getCode() == 0) {
                        // Code 0 replaces the whole list with the reply; any other code shows the
                        // message and keeps the rows already shown.
                        adapter.setData(bankListEntity.getList());
                    } else {
                        SnackbarUtil.shortSnackbar(smartRefresh, bankListEntity.getMsg()).defaultStyle().show();
                    }
                }
                // Runs for success, failure and an unparsed reply alike, so a pull-to-refresh
                // always ends once the reply arrives.
                if (smartRefresh.isRefreshing())
                    smartRefresh.finishRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCardCountChanged(int count) {
        // A count of zero or less offers the add-card screen; a positive count does nothing.
        if (count <= 0)
            SnackbarUtil.longSnackbar(smartRefresh, "您还没有银行卡,前往添加？").defaultStyle()
                    .setAction("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // When the user comes back from the add-card screen, onResume reloads
                            // the list, so a newly added card appears.
                            openFragmentActivity(OtherActivity.class, AddBankCardFragment.class.getName(), null);
                        }
                    }).show();
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout) {
        // Sends the same request as onResume; onSuccess or onError for flag 23 ends the refresh
        // animation.
        JSONObject jsonObject = ApiParams.userBankList(UserSession.getToken(this));
        ApiClient.postJson(this, this, 23,
                jsonObject, this);
    }

    @OnClick({R.id.imv_inc_head_left, R.id.imv_inc_head_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imv_inc_head_left:
                onBackPressed();
                break;
            case R.id.imv_inc_head_right:
                // The right header icon is set to an add image in onCreate and opens the same
                // add-card screen as the empty-list snackbar.
                openFragmentActivity(OtherActivity.class, AddBankCardFragment.class.getName(), null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_bank_card);
        ButterKnife.bind(this);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.fitTitleBar(this, relIncHeadContent);
        imvIncHeadRight.setImageResource(R.drawable.ic_add_write_24dp);
        smartRefresh.setOnRefreshListener(this);
        txvIncHeadCenterTitle.setText(R.string.my_bank);
        recyclerViewBankCard.setSwipeMenuCreator(swipeMenuCreator);
        recyclerViewBankCard.setSwipeMenuItemClickListener(swipeMenuItemClickListener);
        // Swiping a whole item is turned off, so a swipe only opens the row's menu.
        recyclerViewBankCard.setItemViewSwipeEnabled(false);
        adapter = new BankCardAdapter(this);
        adapter.setOnBankCardActionListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerViewBankCard.setLayoutManager(layoutManager);
        ItemDivider divider = new ItemDivider(this, LinearLayoutManager.VERTICAL, 2,
                ContextCompat.getColor(this, R.color.color_f8f8f8));
        recyclerViewBankCard.addItemDecoration(divider);
        recyclerViewBankCard.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled through the request manager, with this activity as the
        // tag, before super.onDestroy runs.
        RequestManager.getInstance(this).cancelAll(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list on every resume without a progress dialog or refresh animation; this is
        // why the flag 23 handlers check isRefreshing.
        JSONObject jsonObject = ApiParams.userBankList(UserSession.getToken(this));
        ApiClient.postJson(this, this, 23,
                jsonObject, this);
    }
}
