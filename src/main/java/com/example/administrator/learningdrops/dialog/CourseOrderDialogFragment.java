/*
 * Shows a bottom-sheet order dialog for one course: it loads the course detail for the commodity
 * ID, fills the price, stock and picture views, and lets the user choose a quantity before going
 * on to order confirmation. The static show() reuses the fragment already registered under the
 * class-name tag and sets the commodity ID on it before showing. onActivityCreated displays the
 * loading overlay and posts detail request 3, whose result arrives in onSuccess or onError. The
 * stock from that response caps the quantity picker and enables the confirm button. onClick then
 * either opens order confirmation with the chosen quantity or opens login.
 */
package com.example.administrator.learningdrops.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.example.administrator.learningdrops.ImageLoader;
import com.example.administrator.learningdrops.R;
import com.example.administrator.learningdrops.act.login.frg.LoginFragment;
import com.example.administrator.learningdrops.act.order.frg.OrderConfirmFragment;
import com.example.administrator.learningdrops.base.BaseDialogFragment;
import com.example.administrator.learningdrops.net.ApiClient;
import com.example.administrator.learningdrops.net.ApiParams;
import com.example.administrator.learningdrops.net.UserSession;
import com.example.administrator.learningdrops.entity.response.CurriculumDetailEntity;
import com.example.administrator.learningdrops.entity.response.RpCurriculumDetailEntity;
import com.example.administrator.learningdrops.wxapi.WXEntryActivity;
import com.example.administrator.learningdrops.wxapi.WXPayEntryActivity;
import com.example.administrator.shawbeframe.json.JsonParser;
import com.example.administrator.shawbeframe.utils.DrawableTinter;
import com.example.administrator.shawbeframe.utils.ToastUtil;
import com.wang.avi.AVLoadingIndicatorView;

import org.json.JSONObject;

public class CourseOrderDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    Unbinder binder;
    /**
     * Boxed so that null means no commodity has been set yet; onActivityCreated only sends the
     * detail request when this is non-null.
     */
    private Integer commodityId;//商品ID

    /**
     * Looks up an existing instance by the class-name tag so repeated calls reuse one fragment.
     * Style and touch-outside cancelling are applied only when a new instance is created.
     */
    public static CourseOrderDialogFragment getInstance(Context context, FragmentManager manager) {
        String tag = CourseOrderDialogFragment.class.getName();
        Fragment frg = manager.findFragmentByTag(tag);
        if (frg == null) {
            frg = CourseOrderDialogFragment.instantiate(context, tag);
            ((CourseOrderDialogFragment) frg).setStyle(STYLE_NO_TITLE, 0);
            ((CourseOrderDialogFragment) frg).setCanceledOnTouchOutside(true);
        }
        return (CourseOrderDialogFragment) frg;
    }

    /**
     * The ID is set on the instance before showDialog, so the fresh view reads it in
     * onActivityCreated; the tag passed here matches the one getInstance searches for.
     */
    public static void show(Context context, FragmentManager manager, Integer commodityId, boolean resumed) {
        CourseOrderDialogFragment frg = getInstance(context, manager);
        frg.setCommodityId(commodityId);
        frg.showDialog(manager, CourseOrderDialogFragment.class.getName(), resumed);
    }

    public void setCommodityId(Integer commodityId) {
        this.commodityId = commodityId;
    }

    @BindView(R.id.rel_avi_view)
    RelativeLayout relAviView;
    @BindView(R.id.avi_view)
    AVLoadingIndicatorView aviView;
    @BindView(R.id.lil_content)
    LinearLayout lilContent;
    @BindView(R.id.imv_close)
    ImageView imvClose;
    @BindView(R.id.imv_picture)
    ImageView imvPicture;
    @BindView(R.id.txv_course_name)
    TextView txvCourseName;
    @BindView(R.id.txv_price)
    TextView txvPrice;
    @BindView(R.id.txv_market_price)
    TextView txvMarketPrice;
    @BindView(R.id.txv_agency_name)
    TextView txvAgencyName;
    @BindView(R.id.txv_popularity)
    TextView txvPopularity;
    @BindView(R.id.txv_stock)
    TextView txvStock;
    @BindView(R.id.imv_remove)
    ImageView imvRemove;
    @BindView(R.id.txv_num)
    TextView txvNum;
    @BindView(R.id.imv_add)
    ImageView imvAdd;
    @BindView(R.id.lil_add)
    LinearLayout lilAdd;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    /**
     * Stays 0 until a successful detail response arrives. While it is 0, the add button cannot
     * raise quantity above its starting value of 1.
     */
    private int stock = 0;// 库存
    private int quantity = 1;// 购买数量

    @Override
    public void onError(Object requestCode, VolleyError error) {
        super.onError(requestCode, error);
        // The request code is cast to Integer, so any other boxed type would throw
        // ClassCastException. Only request 3, the course detail, is handled here.
        switch ((Integer) requestCode) {
            case 3:
                aviView.hide();
                // A failed detail load leaves nothing to show, so the dialog is closed rather than
                // left empty.
                dismissDialog(isResumed());
                break;
        }
    }

    @Override
    public void onSuccess(Object requestCode, JSONObject data) {
        super.onSuccess(requestCode, data);
        switch ((Integer) requestCode) {
            case 3:
                // Views are filled only when parsing succeeds, the response code is 0 and details
                // are present. A non-zero code shows the server message as a toast and leaves the
                // views unfilled.
                RpCurriculumDetailEntity entity = JsonParser.getInstance().fromJson(data.toString(), RpCurriculumDetailEntity.class);
                if (entity != null) {
                    if (entity.getCode() == 0) {
                        CurriculumDetailEntity details = entity.getDetails();
                        if (null != details) {
                            txvCourseName.setText(details.getCourseName());
                            txvPrice.setText(getString(R.string.money_icon_num, details.getSellingPrice()));
                            txvMarketPrice.setText(getString(R.string.money_icon_num, details.getMarketPrice()));
                            txvAgencyName.setText(details.getAgencyName());
                            txvPopularity.setText(getString(R.string.popularity_num, details.getPopularity() + ""));
                            txvStock.setText(getString(R.string.stock, String.valueOf(details.getStock())));
                            // With a stock of 0 the confirm button stays disabled, so no order can
                            // start for a sold-out course.
                            btnConfirm.setEnabled(details.getStock() > 0);
                            stock = details.getStock();
                            ImageLoader.with(this).load(details.getListImg()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.seize_a_seat).error(R.mipmap.load_fail).centerCrop().into(imvPicture);
                        }
                    } else {
                        ToastUtil.show(getContext(), entity.getMsg());
                    }
                }
                // Runs for every request-3 response, including a null or failed parse, so the
                // loading overlay never stays up after a reply.
                aviView.hide();
                relAviView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The overlay covers the content until onSuccess or onError hides it.
        aviView.show();
        relAviView.setVisibility(View.VISIBLE);
        // setFlags replaces all paint flags, so anti-aliasing has to be included alongside
        // strike-through or the market price would render jagged.
        txvMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        txvMarketPrice.getPaint().setAntiAlias(true);
        // commodityId lives only in a field set by show(), so after recreation it comes back from
        // the value saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            commodityId = (Integer) savedInstanceState.getSerializable("commodityId");
        }
        if (commodityId != null)
            ApiClient.postJson(getContext(), this, 3, ApiParams.buildCourseDetail(commodityId, UserSession.getUserId(getContext())), this);

        // The icons are tinted with colour state lists so they change colour with their pressed or
        // enabled state.
        imvClose.setImageDrawable(DrawableTinter.tint(getContext(), R.drawable.ic_clear_black_24dp, ContextCompat.getColorStateList(getContext(), R.color.selector_curriculum_detail_table_text_color), false));
        imvRemove.setImageDrawable(DrawableTinter.tint(getContext(), R.drawable.ic_remove_black_24dp, ContextCompat.getColorStateList(getContext(), R.color.selector_click_and_collect_coupon), false));
        imvAdd.setImageDrawable(DrawableTinter.tint(getContext(), R.drawable.ic_add_black_24dp, ContextCompat.getColorStateList(getContext(), R.color.selector_click_and_collect_coupon), false));
    }

    @OnClick({R.id.btn_confirm, R.id.imv_remove, R.id.imv_add, R.id.imv_close})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                // A non-null user ID is treated as logged in. Both branches dismiss the dialog
                // after launching the next screen.
                if (UserSession.getUserId(getContext()) != null) {//已登录
                    Bundle bundle = new Bundle();
                    // type is always 0 here and commodityNum carries the chosen quantity, which is
                    // between 1 and the loaded stock.
                    bundle.putInt("commodityId", commodityId);
                    bundle.putInt("type", 0);
                    bundle.putInt("commodityNum", quantity);
                    launchActivity(WXPayEntryActivity.class, OrderConfirmFragment.class.getName(), bundle);
                } else {
                    launchActivity(WXEntryActivity.class, LoginFragment.class.getName(), null);
                }
                dismissDialog(isResumed());
                break;
            case R.id.imv_remove:
                // Quantity never drops below 1; at 1 the click does nothing and the text is not
                // touched.
                if (quantity > 1) {
                    txvNum.setText(String.valueOf(--quantity));
                }
                break;
            case R.id.imv_add:
                // Quantity grows only while it is below stock. For example, with stock 3 it goes
                // 1→2→3 and then stays at 3. The text is rewritten on every click.
                if (quantity < stock)
                    ++quantity;
                txvNum.setText(String.valueOf(quantity));
                break;
            case R.id.imv_close:
                dismissDialog(isResumed());
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ButterKnife binds the annotated fields to this layout, and onDestroyView releases them
        // with the Unbinder.
        View view = inflater.inflate(R.layout.fragment_course_order_dialog, container, false);
        binder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only commodityId is saved. Quantity and stock reset to 1 and 0 on recreation, and stock
        // is reloaded by the new detail request.
        outState.putSerializable("commodityId", commodityId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        WindowManager.LayoutParams params;
        // The window settings are applied in onStart because the dialog's window exists by then.
        // The dialog spans the full width, hugs its content height, sits at the bottom and dims
        // what lies behind it by half.
        Window window = getDialog().getWindow();
        params = window.getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        params.alpha = 1.0f;
        params.dimAmount = 0.5f;
        window.setAttributes(params);
        // The transparent background lets the layout's own background show instead of the default
        // dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWindowAnimations(R.style.dialog_order);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
