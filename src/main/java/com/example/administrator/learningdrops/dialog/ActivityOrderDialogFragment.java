package com.example.administrator.learningdrops.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.example.administrator.learningdrops.R;
import com.example.administrator.learningdrops.act.login.frg.LoginFragment;
import com.example.administrator.learningdrops.act.order.frg.OrderConfirmFragment;
import com.example.administrator.learningdrops.adapter.CheckAdapter;
import com.example.administrator.learningdrops.base.BaseDialogFragment;
import com.example.administrator.learningdrops.entity.response.ActivityDetailEntity;
import com.example.administrator.learningdrops.entity.response.RpActivityDetailEntity;
import com.example.administrator.learningdrops.net.ApiClient;
import com.example.administrator.learningdrops.net.ApiParams;
import com.example.administrator.learningdrops.net.UserSession;
import com.example.administrator.learningdrops.wxapi.WXEntryActivity;
import com.example.administrator.learningdrops.wxapi.WXPayEntryActivity;
import com.example.administrator.shawbeframe.json.JsonParser;
import com.example.administrator.shawbeframe.utils.ToastUtil;
import com.example.administrator.shawbevolley.request.RequestManager;

/**
 * Bottom-anchored dialog that loads one activity (request 42) with its check items. Choosing an
 * item tells the host's CheckAdapter.OnCheckItemListener fragment; confirm orders the activity
 * (order type 1).
 */
public class ActivityOrderDialogFragment extends BaseDialogFragment {
    Unbinder binder;
    private Integer activityId;

    public static ActivityOrderDialogFragment getInstance(Context context, FragmentManager manager) {
        String tag = ActivityOrderDialogFragment.class.getName();
        Fragment frg = manager.findFragmentByTag(tag);
        if (frg == null) {
            frg = ActivityOrderDialogFragment.instantiate(context, tag);
            ((ActivityOrderDialogFragment) frg).setStyle(STYLE_NO_TITLE, 0);
            ((ActivityOrderDialogFragment) frg).setCanceledOnTouchOutside(true);
        }
        return (ActivityOrderDialogFragment) frg;
    }

    public static void show(Context context, FragmentManager manager, Integer activityId, boolean resumed) {
        ActivityOrderDialogFragment frg = getInstance(context, manager);
        frg.activityId = activityId;
        frg.showDialog(manager, ActivityOrderDialogFragment.class.getName(), resumed);
    }

    @BindView(R.id.txv_activity_name)
    TextView txvActivityName;
    @BindView(R.id.rcv_check)
    RecyclerView rcvCheck;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity_order_dialog, container, false);
        binder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rcvCheck.setLayoutManager(new LinearLayoutManager(getContext()));
        if (savedInstanceState != null)
            activityId = (Integer) savedInstanceState.getSerializable("activityId");
        if (activityId != null)
            ApiClient.postJson(getContext(), this, 42, ApiParams.activityDetailParams(activityId, UserSession.getUserId(getContext())), this);
    }

    @Override
    public void onMessage(Object tag, String message) {
        super.onMessage(tag, message);
        if ((int) tag != 42) return;
        RpActivityDetailEntity entity = JsonParser.getInstance().fromJson(message, RpActivityDetailEntity.class);
        if (entity == null) return;
        if (entity.getCode() != 0) {
            ToastUtil.show(getContext(), entity.getMsg());
            return;
        }
        ActivityDetailEntity details = entity.getData();
        if (details != null) {
            txvActivityName.setText(details.getActivityName());
            rcvCheck.setAdapter(new CheckAdapter(details.getCheckList(), findCheckListener()));
        }
    }

    /** The fragment of the host that listens for the chosen check item (the activity detail page). */
    private CheckAdapter.OnCheckItemListener findCheckListener() {
        for (Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof CheckAdapter.OnCheckItemListener)
                return (CheckAdapter.OnCheckItemListener) fragment;
        }
        return null;
    }

    @Override
    public void onError(Object tag, VolleyError error) {
        super.onError(tag, error);
        // A failed load closes the dialog rather than leaving an empty sheet.
        dismissDialog(isResumed());
    }

    @OnClick({R.id.btn_confirm, R.id.txv_close})
    public void onClick(View v) {
        if (v.getId() == R.id.btn_confirm) {
            if (UserSession.getUserId(getContext()) != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("commodityId", activityId);
                bundle.putInt("type", 1);
                bundle.putInt("commodityNum", 1);
                launchActivity(WXPayEntryActivity.class, OrderConfirmFragment.class.getName(), bundle);
            } else {
                launchActivity(WXEntryActivity.class, LoginFragment.class.getName(), null);
            }
        }
        dismissDialog(isResumed());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("activityId", activityId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binder.unbind();
        RequestManager.getInstance(getContext()).cancelAll(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Full width, content height, pinned to the bottom over a half-dimmed page.
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
