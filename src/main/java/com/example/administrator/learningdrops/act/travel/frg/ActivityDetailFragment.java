/*
 * Shows one activity's detail screen: it reads the activity id and image URL from its arguments,
 * posts a detail request when first resumed, and fills the header, prices, time, place,
 * description and banner from the reply. Requests are told apart by an integer tag that the
 * network callbacks switch on: 42 for the detail, and 4 or 5 for toggling the favorite state of
 * the header's right icon. Clicks route to going back, favoriting, dialing, sharing to WeChat or
 * as a QR code, signing up and consulting. The last three need a logged-in user and otherwise open
 * the login screen. Views are bound in onCreateView, and pending requests are cancelled when the
 * view is destroyed.
 */
package com.example.administrator.learningdrops.act.travel.frg;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.android.volley.VolleyError;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.administrator.learningdrops.ImageLoader;
import com.example.administrator.learningdrops.R;
import com.example.administrator.learningdrops.act.login.LoginActivity;
import com.example.administrator.learningdrops.act.login.frg.LoginFragment;
import com.example.administrator.learningdrops.act.other.ConsultActivity;
import com.example.administrator.learningdrops.adapter.CheckAdapter;
import com.example.administrator.learningdrops.loader.BannerImageLoader;
import com.example.administrator.learningdrops.base.BaseFragment;
import com.example.administrator.learningdrops.net.ApiClient;
import com.example.administrator.learningdrops.net.ApiParams;
import com.example.administrator.learningdrops.net.ApiUrls;
import com.example.administrator.learningdrops.net.UserSession;
import com.example.administrator.learningdrops.dialog.ActivityOrderDialogFragment;
import com.example.administrator.learningdrops.dialog.QrCodeBitmapFragment;
import com.example.administrator.learningdrops.entity.CheckEntity;
import com.example.administrator.learningdrops.entity.response.ActivityDetailEntity;
import com.example.administrator.learningdrops.entity.response.BaseEntity;
import com.example.administrator.learningdrops.entity.response.RpActivityDetailEntity;
import com.example.administrator.learningdrops.util.BundleUtil;
import com.example.administrator.learningdrops.wxapi.WeChatShareHelper;
import com.example.administrator.shawbeframe.json.JsonParser;
import com.example.administrator.shawbeframe.utils.BitmapUtils;
import com.example.administrator.shawbeframe.utils.CallUtil;
import com.example.administrator.shawbeframe.utils.DateUtils;
import com.example.administrator.shawbeframe.utils.PhoneUtil;
import com.example.administrator.shawbeframe.utils.StatusBarUtil;
import com.example.administrator.shawbeframe.utils.ToastUtil;
import com.example.administrator.shawbevolley.request.RequestManager;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;

import org.json.JSONObject;

/**
 * Description:活动详情
 */

public class ActivityDetailFragment extends BaseFragment implements View.OnClickListener, CheckAdapter.OnCheckItemListener {

    @BindView(R.id.txv_activity_name)
    TextView txvActivityName;
    @BindView(R.id.txv_telephone)
    TextView txvTelephone;
    @BindView(R.id.txv_introduce_info)
    TextView txvIntroduceInfo;
    @BindView(R.id.txv_sign_up_now)
    TextView txvSignUpNow;
    @BindView(R.id.txv_consultation)
    TextView txvConsultation;
    @BindView(R.id.txv_activity_present_price)
    TextView txvActivityPresentPrice;
    @BindView(R.id.txv_activity_original_price)
    TextView txvActivityOriginalPrice;
    @BindView(R.id.txv_activity_time)
    TextView txvActivityTime;
    @BindView(R.id.txv_activity_location)
    TextView txvActivityLocation;
    @BindView(R.id.lil_curriculum_detail_table)
    TextView lilCurriculumDetailTable;
    @BindView(R.id.rel_table_info)
    RelativeLayout relTableInfo;
    @BindView(R.id.lil_share)
    LinearLayout lilShare;
    @BindView(R.id.rel_bottom)
    RelativeLayout relBottom;
    Unbinder unbinder;
    @BindView(R.id.banner_activity_detail)
    Banner bannerActivityDetail;
    @BindView(R.id.imv_inc_head_left)
    ImageView imvIncHeadLeft;
    @BindView(R.id.txv_right)
    TextView txvRight;
    @BindView(R.id.imv_inc_head_right)
    ImageView imvIncHeadRight;
    @BindView(R.id.rel_inc_head_content)
    RelativeLayout relIncHeadContent;
    @BindView(R.id.rel_circle_of_friends)
    RelativeLayout relCircleOfFriends;
    @BindView(R.id.rel_we_chat_friends)
    RelativeLayout relWeChatFriends;
    @BindView(R.id.rel_qr_code)
    RelativeLayout relQrCode;
    @BindView(R.id.txv_inc_head_center_title)
    TextView txvIncHeadCenterTitle;
    @BindView(R.id.rel_1)
    RelativeLayout rel1;
    @BindView(R.id.txv_popularity)
    TextView txvPopularity;
    @BindView(R.id.view_rel_bottom_divider)
    View viewRelBottomDivider;
    @BindView(R.id.view_divider_2)
    View viewDivider2;

    /**
     * Image URL passed in the arguments; shareActivity loads it as the WeChat share thumbnail.
     */
    private String bitmapUrl;
    /**
     * Stays false after the first onResume, so the detail request is sent once per fragment
     * instance, not each time the user returns from login, consulting or a dialog.
     */
    private boolean firstLoad = true;
    /**
     * Integer rather than int, so it stays null when the fragment has no arguments; favoriting
     * checks for that null before sending.
     */
    private Integer activityId;
    /**
     * Organizer phone, filled only when the detail reply arrives; until then the telephone click
     * finds no valid number.
     */
    private String phone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_activity_detail, container, false);
        // The Unbinder kept here is released in onDestroyView; the bound fields must not be used
        // after that.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        StatusBarUtil.setTransparent(getActivity());
        StatusBarUtil.fitTitleBar(getContext(), relIncHeadContent);
        // setFlags replaces the paint's whole flag set, so anti-aliasing is ORed in alongside the
        // strike-through to keep both.
        txvActivityOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        //设置抗锯齿
        txvActivityOriginalPrice.getPaint().setAntiAlias(true);
        // The icon's drawable is a selector, so the favorite state is shown purely through
        // setSelected calls on this view.
        imvIncHeadRight.setImageResource(R.drawable.selector_collection_icon);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 活动详情
        txvIncHeadCenterTitle.setText(R.string.activity_detail);
        // The banner is set up and started with no images yet; the real list arrives later through
        // update() in the detail reply.
        bannerActivityDetail.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        bannerActivityDetail.setImageLoader(new BannerImageLoader());
        bannerActivityDetail.isAutoPlay(true);
        bannerActivityDetail.setIndicatorGravity(BannerConfig.CENTER);
        bannerActivityDetail.setDelayTime(1500);
        bannerActivityDetail.setBannerAnimation(Transformer.DepthPage);
        bannerActivityDetail.start();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Passes -1 as the default for a missing "activityId" key.
            activityId = BundleUtil.getInt(arguments, "activityId", -1);//获取的活动id
            bitmapUrl = arguments.getString("bitmapUrl");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sending the request from onResume rather than onActivityCreated means activityId has
        // already been read from the arguments.
        if (firstLoad) {
            firstLoad = false;
            showProgress();
            JSONObject rsParams = ApiParams.activityDetailParams(activityId, UserSession.getUserId(getContext()));//传activityId 、userId
            // Tag 42 is the value onMessage and onError switch on to recognise the detail reply;
            // this fragment also receives the callbacks.
            ApiClient.postJson(getContext(), this, 42, rsParams, this);
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        // Autoplay runs only between onStart and onStop, so the banner does not keep scrolling
        // while the screen is hidden.
        bannerActivityDetail.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        bannerActivityDetail.stopAutoPlay();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Cancels pending requests tied to this fragment, so no reply reaches views that unbind()
        // has just released.
        RequestManager.getInstance(getContext()).cancelAll(this);//取消任务
    }


    @Override
    public void onMessage(Object tag, String message) {
        super.onMessage(tag, message);
        // The tag is the integer passed to ApiClient.postJson; its unboxed value picks the branch.
        switch ((int) tag) {
            case 42://活动详情
                RpActivityDetailEntity rpActivityDetailEntity = JsonParser.getInstance().fromJson(message, RpActivityDetailEntity.class);
                if (rpActivityDetailEntity != null) {
                    // Code 0 means success; any other code shows the server message and leaves the
                    // screen. A reply that parses to null only hides the progress indicator.
                    if (rpActivityDetailEntity.getCode() == 0) {
                        ActivityDetailEntity activityDetailEntity = rpActivityDetailEntity.getData();
                        if (activityDetailEntity != null) {
                            // A collect value of 1 marks the icon selected, for example collect =
                            // 1 gives a selected icon and 0 an unselected one.
                            imvIncHeadRight.setSelected(activityDetailEntity.getCollect() == 1);
                            txvActivityName.setText(activityDetailEntity.getActivityName());
                            txvActivityPresentPrice.setText(getString(R.string.money_icon_num, String.valueOf(activityDetailEntity.getSellingPrice())));
                            txvActivityOriginalPrice.setText(getString(R.string.money_icon_num, String.valueOf(activityDetailEntity.getMarketPrice())));
                            txvPopularity.setText(getString(R.string.popularity_num, String.valueOf(activityDetailEntity.getPopularity())));
                            phone = activityDetailEntity.getPhone();
                            // Only status 1 enables the sign-up button; the other statuses leave
                            // it disabled.
                            txvSignUpNow.setEnabled(activityDetailEntity.getStatus() == 1);//0未开放 1进行中 2已过期
                            // Formatting is wrapped so that a start or end time that DateUtils
                            // cannot format leaves the time text unchanged instead of aborting the
                            // rest of the update.
                            try {
                                String startTime = DateUtils.format(activityDetailEntity.getStartTime(), 2);//获取开始时间
                                String endTime = DateUtils.format(activityDetailEntity.getEndTime(), 2);
                                txvActivityTime.setText(getString(R.string.activity_time_full, startTime + "~" + endTime));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            txvActivityLocation.setText(getString(R.string.activity_location_full, activityDetailEntity.getAddress()));
                            txvIntroduceInfo.setText(activityDetailEntity.getActivityDesc());
                            // Replaces the banner's images with the activity's list; the banner
                            // was already started empty in onActivityCreated.
                            bannerActivityDetail.update(activityDetailEntity.getImgList());
                        }
                    } else {
                        ToastUtil.show(getContext(), rpActivityDetailEntity.getMsg());
                        goBack();
                    }
                }
                dismissProgress();
                break;
            // Both favorite tags share one handler: the server message is always shown, and the
            // icon changes only when the code is 0.
            case 4://我的收藏
            case 5:
                BaseEntity baseEntity = JsonParser.getInstance().fromJson(message, BaseEntity.class);
                if (baseEntity != null) {
                    ToastUtil.show(getContext(), baseEntity.getMsg());
                    if (baseEntity.getCode() == 0) {
                        // Tag 4 is sent when the icon is unselected, so success there selects it;
                        // tag 5 is sent when it is selected, so success there clears it. For
                        // example, an unselected icon posts 4, and a reply with code 0 sets
                        // setSelected(4 == 4), which is true.
                        imvIncHeadRight.setSelected((int) tag == 4);
                    }
                }
                dismissProgress();
                break;
        }
    }

    @Override
    public void onError(Object tag, VolleyError error) {
        super.onError(tag, error);
        // Only the three tags this fragment sends hide the progress indicator; any other tag is
        // ignored.
        switch ((int) tag) {
            case 4://我的收藏
            case 5:
            case 42://活动详情
                dismissProgress();
                break;
            default:
                break;
        }

    }

    @Override
    @OnClick({R.id.imv_inc_head_left, R.id.imv_inc_head_right, R.id.txv_telephone, R.id.txv_consultation, R.id.txv_sign_up_now, R.id.rel_qr_code, R.id.rel_we_chat_friends, R.id.rel_circle_of_friends})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imv_inc_head_left://关闭
                goBack();
                break;
            case R.id.imv_inc_head_right://收藏
                // With no stored user id, the login fragment is opened instead of sending the
                // request; when the id is present but activityId is null, the click does nothing.
                if (UserSession.getUserId(getContext()) != null) {
                    if (activityId != null) {
                        showProgress();
                        JSONObject ecParams = ApiParams.buildCollect(activityId, UserSession.getUserId(getContext()), 3);//收藏类型
                        // The icon's current selected state chooses the tag, so one click either
                        // adds or removes the favorite; the reply then flips the icon in
                        // onMessage.
                        ApiClient.postJson(getContext(), this, view.isSelected() ? 5 : 4, ecParams, this);
                    }
                } else {
                    startFragment(LoginFragment.class.getName(), null, true, true);
                }
                break;
            case R.id.txv_telephone://联系方式
                // phone is read from the last detail reply, so before it arrives, or when the
                // number fails the PhoneUtil check, a toast is shown instead of dialing.
                if (PhoneUtil.isValid(phone)) {
                    CallUtil.dial(getContext(), phone);
                } else {
                    ToastUtil.show(getContext(), "主办方未记录联系方式");
                }
                break;
            case R.id.rel_qr_code://分享二维码
                // isResumed() is passed along, presumably so the dialog is only shown while this
                // fragment is in the resumed state.
                QrCodeBitmapFragment.show(getContext(), getFragmentManager(), buildShareUrl(), isResumed());
                break;
            case R.id.rel_we_chat_friends://微信好友
                // 0 and 1 are the share types handed to the WeChat helper for a friend chat and
                // for the friends' circle.
                shareActivity(0);
                break;
            case R.id.rel_circle_of_friends://微信朋友圈
                shareActivity(1);
                break;
            case R.id.txv_sign_up_now://立即报名
                if (UserSession.getUserId(getContext()) != null) {
                    // Sign-up opens the order dialog for this activity id; unlike favoriting and
                    // consulting, login is launched as a separate LoginActivity.
                    ActivityOrderDialogFragment.show(getContext(), getFragmentManager(), activityId, isResumed());//支付方式和弹框
                } else {
                    openFragmentActivity(LoginActivity.class, LoginFragment.class.getName(), null);
                }
                break;
            case R.id.txv_consultation://活动咨询
                if (UserSession.getUserId(getContext()) != null) {
                    Bundle bundle = new Bundle();
                    // putInt unboxes activityId here, so this path relies on the id having been
                    // set from the arguments.
                    bundle.putInt("advisoryId", activityId);//id
                    bundle.putInt("advisoryType", 2);//类型
                    openActivity(ConsultActivity.class, bundle);
                } else {
                    startFragment(LoginFragment.class.getName(), null, true, true);
                }
                break;
        }

    }

    //分享活动
    private void shareActivity(final int shareType) {
        // Sharing waits for the image load: success shares with the image as a bitmap, and failure
        // shares the same page with a null image. Title and description are read from the
        // on-screen text views, so they match what is displayed.
        ImageLoader.with(this).load(bitmapUrl).listener(new RequestListener<Drawable>() {

            // Returning false from onResourceReady lets Glide hand the drawable on to the
            // SimpleTarget below, which does the actual sharing.
            @Override
            public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target,
                                        boolean isFirstResource) {
                // Without WeChat available the share is silently skipped, both here and on
                // success.
                WeChatShareHelper weChatShareHelper = WeChatShareHelper.getInstance(getContext());
                if (weChatShareHelper.isWeChatAvailable(getContext())) {
                    weChatShareHelper.shareWebPage(buildShareUrl(), txvActivityName.getText().toString(), txvIntroduceInfo.getText().toString(), null, shareType);
                }
                // Returning true marks the failure as handled, so Glide does not also pass it on
                // to the target.
                return true;
            }

        }).into(new SimpleTarget<Drawable>() {

            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                if (resource != null) {
                    WeChatShareHelper weChatShareHelper = WeChatShareHelper.getInstance(getContext());
                    if (weChatShareHelper.isWeChatAvailable(getContext())) {
                        // The drawable is turned into a Bitmap because shareWebPage takes a Bitmap
                        // for the thumbnail.
                        Bitmap bitmap = BitmapUtils.drawableToBitmap(resource);
                        weChatShareHelper.shareWebPage(buildShareUrl(), txvActivityName.getText().toString(), txvIntroduceInfo.getText().toString(), bitmap, shareType);
                    }
                }
            }
        });
    }


    //组装活动分享URL
    private String buildShareUrl() {
        // Plain string concatenation, so a null activityId or user id appears as the text "null";
        // for example, id 7 and user "12" append "activityId=7&&sourceId=12" to the base URL.
        return ApiUrls.getUrl(81) +//分享活动详情的url
                "activityId=" + activityId +//活动id
                "&&sourceId=" + UserSession.getUserId(getContext());//用户id
    }

    @Override
    public void onCheckResult(CheckEntity checkEntity, int position) {
        // Called by CheckAdapter when an option is picked; it overwrites both prices from the
        // detail reply with the chosen option's prices, and a null entity leaves them as they are.
        if (checkEntity != null) {
            txvActivityPresentPrice.setText(getString(R.string.money_icon_num, String.valueOf(checkEntity.getSellingPrice())));
            txvActivityOriginalPrice.setText(getString(R.string.money_icon_num, String.valueOf(checkEntity.getMarketPrice())));
        }

    }
}
