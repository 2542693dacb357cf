/*
 * Shows one course's detail screen: price, agency, location, popularity, an image banner and a
 * four-tab strip, plus actions for collecting, sharing, navigating, calling, consulting and
 * signing up. onActivityCreated reads courseId and bitmapUrl from the arguments, then the first
 * onResume posts request code 3. onMessage routes each response by that request code: 3 fills the
 * views and stores courseDetail, while 4 and 5 flip the collect icon. Most click actions depend on
 * courseDetail, so they do nothing, or show a warning, until the load has succeeded. onDestroyView
 * unbinds the views and cancels this fragment's pending requests, so no late response touches
 * released views.
 */
package com.example.administrator.learningdrops.act.course.frg;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AmapNaviPage;
import com.amap.api.navi.AmapNaviParams;
import com.amap.api.navi.AmapNaviType;
import com.android.volley.VolleyError;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.example.administrator.learningdrops.ImageLoader;
import com.example.administrator.learningdrops.R;
import com.example.administrator.learningdrops.act.agency.AgencyActivity;
import com.example.administrator.learningdrops.act.agency.frg.AgencyDetailFragment;
import com.example.administrator.learningdrops.act.course.AuditionApplyActivity;
import com.example.administrator.learningdrops.act.course.CourseEvaluateActivity;
import com.example.administrator.learningdrops.act.login.LoginActivity;
import com.example.administrator.learningdrops.act.login.frg.LoginFragment;
import com.example.administrator.learningdrops.act.other.ConsultActivity;
import com.example.administrator.learningdrops.loader.BannerImageLoader;
import com.example.administrator.learningdrops.base.BaseFragment;
import com.example.administrator.learningdrops.net.ApiClient;
import com.example.administrator.learningdrops.net.ApiParams;
import com.example.administrator.learningdrops.net.ApiUrls;
import com.example.administrator.learningdrops.net.UserSession;
import com.example.administrator.learningdrops.dialog.CourseOrderDialogFragment;
import com.example.administrator.learningdrops.dialog.QrCodeBitmapFragment;
import com.example.administrator.learningdrops.entity.CurriculumDetailTableEntity;
import com.example.administrator.learningdrops.entity.response.BaseEntity;
import com.example.administrator.learningdrops.entity.response.CurriculumDetailEntity;
import com.example.administrator.learningdrops.entity.response.RpCurriculumDetailEntity;
import com.example.administrator.learningdrops.util.BundleUtil;
import com.example.administrator.learningdrops.ui.SnackbarUtil;
import com.example.administrator.learningdrops.wxapi.WeChatShareHelper;
import com.example.administrator.shawbeframe.json.JsonParser;
import com.example.administrator.shawbeframe.utils.BitmapUtils;
import com.example.administrator.shawbeframe.utils.CallUtil;
import com.example.administrator.shawbeframe.utils.PhoneUtil;
import com.example.administrator.shawbeframe.utils.StatusBarUtil;
import com.example.administrator.shawbeframe.utils.ToastUtil;
import com.example.administrator.shawbevolley.request.RequestManager;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 课程详细
 */

public class CourseDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bound by ButterKnife in onCreateView; these references are usable only until onDestroyView
     * calls unbinder.unbind().
     */
    @BindView(R.id.txv_curriculum_name)
    TextView txvCurriculumName;//课程名称
    @BindView(R.id.txv_curriculum_present_price)
    TextView txvCurriculumPresentPrice;//课程现价
    @BindView(R.id.txv_curriculum_original_price)
    TextView txvCurriculumOriginalPrice;//课程原价
    @BindView(R.id.txv_curriculum_detail_mechanism_name)
    TextView txvCurriculumDetailMechanismName;//机构名称
    @BindView(R.id.txv_teaching_location)
    TextView txvTeachingLocation;//教学地点
    @BindView(R.id.txv_popularity)
    TextView txvPopularity;//人气
    @BindView(R.id.txv_sign_up_now)
    TextView txvSignUpNow;//立即报名
    @BindView(R.id.lil_curriculum_detail_table)
    LinearLayout lilCurriculumDetailTable;
    @BindView(R.id.txv_introduce_info)
    TextView txvIntroduceInfo;//介绍、学校信息
    @BindView(R.id.rel_inc_head_content)
    RelativeLayout relIncHeadContent;//标题布局
    @BindView(R.id.txv_inc_head_center_title)
    TextView txvIncHeadCenterTitle;
    @BindView(R.id.imv_inc_head_right)
    AppCompatImageView imvIncHeadRight;
    @BindView(R.id.banner_curriculum_detail)
    Banner bannerCurriculumDetail;
    /**
     * Kept from ButterKnife.bind so onDestroyView can release every bound view reference.
     */
    private Unbinder unbinder;

    /**
     * Makes onResume load the detail only once per fragment instance; nothing in this class sets
     * it back to true, so later resumes do not reload.
     */
    private boolean needsLoad = true;//是否需要加载
    /**
     * Stays null when the fragment has no arguments and is -1 when the bundle lacks the key; the
     * collect branch checks it for null before posting.
     */
    private Integer courseId;//课程Id
    /**
     * Image URL that loadShareImage tries to load as the WeChat share thumbnail.
     */
    private String bitmapUrl;//分享的图片链接
    /**
     * Set only by a successful code-3 response; while null, share, navigation, call and agency
     * actions do nothing or warn.
     */
    private CurriculumDetailEntity courseDetail;//课程详情

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_curriculum_detail, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        // Cancels requests tied to this fragment so onMessage cannot write into views that were
        // just unbound.
        RequestManager.getInstance(getContext()).cancelAll(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Makes the status bar transparent, then pads the title bar so its content sits below the
        // status bar.
        StatusBarUtil.setTransparent(getActivity());
        StatusBarUtil.fitTitleBar(getContext(), relIncHeadContent);
        // setFlags replaces every paint flag, so anti-aliasing is OR'd back in next to the
        // strike-through that marks the original price.
        txvCurriculumOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        txvCurriculumOriginalPrice.getPaint().setAntiAlias(true);
        imvIncHeadRight.setImageResource(R.drawable.selector_collection_icon);
        // Tab rows are built only when the container is empty, so the four tabs are never added
        // twice.
        if (lilCurriculumDetailTable.getChildCount() <= 0) {
            ArrayList<CurriculumDetailTableEntity> entities = buildTableEntries();
            for (CurriculumDetailTableEntity entity : entities) {
                // Inflated with no parent; addView then gives the row LinearLayout params, which
                // is why the cast below works only after addView.
                View root = getLayoutInflater().inflate(R.layout.table_curriculum_detail, null);
                // The row takes the tab's id, so onClick's switch can tell which tab was tapped.
                root.setId(entity.getId());
                TextView txvText = root.findViewById(R.id.txv_text);
                txvText.setText(entity.getText());
                // Only the introduce tab starts selected with its underline visible, matching the
                // course description shown by default.
                txvText.setSelected(entity.getId() == R.id.txv_introduce);
                root.findViewById(R.id.view_label).setVisibility(entity.getId() == R.id.txv_introduce ? View.VISIBLE : View.GONE);
                lilCurriculumDetailTable.addView(root);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) root.getLayoutParams();
                // Weight 1 on each of the four rows gives them equal shares of the strip.
                params.weight = 1;
                root.setLayoutParams(params);

                // Tab rows send their clicks to the same onClick as the ButterKnife-bound views.
                root.setOnClickListener(this);
            }
        }
    }

    /**
     * The order matters: selectTableTab handles only the first two children, so introduce and
     * school must stay in the first two places.
     */
    private ArrayList<CurriculumDetailTableEntity> buildTableEntries() {
        ArrayList<CurriculumDetailTableEntity> list = new ArrayList<>();
        list.add(new CurriculumDetailTableEntity(R.id.txv_introduce, getString(R.string.introduce)));
        list.add(new CurriculumDetailTableEntity(R.id.txv_school, getString(R.string.school)));
        list.add(new CurriculumDetailTableEntity(R.id.txv_audition, getString(R.string.audition)));
        list.add(new CurriculumDetailTableEntity(R.id.txv_evaluate, getString(R.string.evaluate)));
        return list;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        txvIncHeadCenterTitle.setText(R.string.wonderful_lesson_detailed);
        // The banner is configured and started with no images; onMessage passes in the course's
        // image list later through update().
        bannerCurriculumDetail.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        bannerCurriculumDetail.setImageLoader(new BannerImageLoader());
        bannerCurriculumDetail.isAutoPlay(true);
        bannerCurriculumDetail.setIndicatorGravity(BannerConfig.CENTER);
        // Each slide stays up for 1500 ms before the banner moves on.
        bannerCurriculumDetail.setDelayTime(1500);//设置轮播时间
        bannerCurriculumDetail.setBannerAnimation(Transformer.DepthPage);
        bannerCurriculumDetail.start();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // BundleUtil falls back to -1 when the bundle has no courseId.
            courseId = BundleUtil.getInt(bundle, "courseId", -1);
            bitmapUrl = bundle.getString("bitmapUrl");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Auto-play runs only between onStart and onStop, so the banner does not scroll while the
        // screen is hidden.
        bannerCurriculumDetail.startAutoPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before posting, so a resume during the request does not send a
        // second one. Request code 3 comes back as the data argument of onMessage or onError.
        if (needsLoad) {
            needsLoad = false;
            showProgress();
            ApiClient.postJson(getContext(), this, 3,
                    ApiParams.buildCourseDetail(courseId, UserSession.getUserId(getContext())), this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        bannerCurriculumDetail.stopAutoPlay();
    }

    @OnClick({R.id.imv_inc_head_left, R.id.imv_inc_head_right, R.id.rel_we_chat_friends, R.id.rel_circle_of_friends, R.id.rel_qr_code,
            R.id.txv_consultation, R.id.txv_mechanism_navigation,
            R.id.txv_telephone, R.id.txv_more_curriculum, R.id.txv_sign_up_now})
    @Override
    public void onClick(View v) {
        // One switch handles both the ButterKnife-bound views and the tab rows added in
        // onViewCreated.
        switch (v.getId()) {
            case R.id.imv_inc_head_left:
                goBack();
                break;
            // A selected icon means the course is already collected, so a tap sends code 5 to undo
            // it; otherwise it sends code 4. For example, selected → 5 → on success onMessage sets
            // selected to (5 == 4), which is false.
            case R.id.imv_inc_head_right:
                if (UserSession.getUserId(getContext()) != null) {
                    if (courseId != null) {
                        showProgressWithMessage(null);
                        JSONObject params = ApiParams.buildCollect(courseId, UserSession.getUserId(
                                getContext()), 2);
                        ApiClient.postJson(getContext(), this, v.isSelected() ? 5 : 4, params, this);
                    }
                } else {
                    // Guests are sent to the login screen instead of collecting.
                    openFragmentActivity(LoginActivity.class, LoginFragment.class.getName(), null);
                }
                break;
            case R.id.rel_we_chat_friends:
                // shareType 0 is used for the WeChat friends button and 1 for the
                // circle-of-friends button; loadShareImage passes it through to shareWebPage
                // unchanged.
                loadShareImage(0);
                break;
            case R.id.rel_circle_of_friends:
                loadShareImage(1);
                break;
            case R.id.rel_qr_code:
                // The QR dialog encodes the same URL that WeChat sharing uses.
                QrCodeBitmapFragment.show(getContext(), getFragmentManager(), buildShareUrl(), isResumed());
                break;
            // Only introduce and school switch the text panel; the audition and evaluate tabs open
            // other screens instead.
            case R.id.txv_introduce:
            case R.id.txv_school:
                selectTableTab(v.getId());
                break;
            case R.id.txv_mechanism_navigation:
                // Both coordinates are required; the route uses only an end point, with no start,
                // and opens in driving mode.
                if (courseDetail != null && courseDetail.getTeachLat() != null && courseDetail.getTeachLng() != null) {
                    AMapNavi.getInstance(getContext()).setUseInnerVoice(true);
                    Poi end = new Poi(null, new LatLng(courseDetail.getTeachLat(),
                            courseDetail.getTeachLng()), "");
                    AmapNaviParams amapNaviParams = new AmapNaviParams(null, null, end, AmapNaviType.DRIVER);
                    AmapNaviPage.getInstance().showRouteActivity(getContext(), amapNaviParams, null);
                } else {
                    SnackbarUtil.make(v, "没有位置信息").warning().show();
                }
                break;
            case R.id.txv_telephone:
                // The call is made only when PhoneUtil accepts the stored number; otherwise a
                // warning snackbar is shown.
                if (courseDetail != null && PhoneUtil.isValid(courseDetail.getPhone())) {
                    CallUtil.dial(getContext(), courseDetail.getPhone());
                } else {
                    SnackbarUtil.make(v, "机构号未记录").warning().show();
                }
                break;
            case R.id.txv_more_curriculum:
                if (courseDetail != null) {
                    Bundle bundle = new Bundle();
                    // The agency screen gets the agencyId taken from the loaded detail.
                    bundle.putInt("agencyId", courseDetail.getAgencyId());
                    openFragmentActivity(AgencyActivity.class, AgencyDetailFragment.class.getName(), bundle);
                }
                break;
            // Audition requests require login, while evaluations below can be viewed without
            // logging in.
            case R.id.txv_audition:
                if (UserSession.getUserId(getContext()) != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("courseId", courseId);
                    openActivity(AuditionApplyActivity.class, bundle);
                } else {
                    openFragmentActivity(LoginActivity.class, LoginFragment.class.getName(), null);
                }
                break;
            case R.id.txv_evaluate:
                Bundle bundle = new Bundle();
                bundle.putInt("courseId", courseId);
                openActivity(CourseEvaluateActivity.class, bundle);
                break;
            case R.id.txv_consultation:
                if (UserSession.getUserId(getContext()) != null) {
                    Bundle privateConsultation = new Bundle();
                    // The consult screen gets the course id as advisoryId, with advisoryType 1 for
                    // a private message.
                    privateConsultation.putInt("advisoryId", courseId);//课程Id
                    privateConsultation.putInt("advisoryType", 1);//私信类型
                    openActivity(ConsultActivity.class, privateConsultation);
                } else {
                    openFragmentActivity(LoginActivity.class, LoginFragment.class.getName(), null);
                }
                break;
            case R.id.txv_sign_up_now:
                if (UserSession.getUserId(getContext()) != null) {
                    // This button is enabled only when the loaded course status is 1, and guests
                    // are sent to the login screen first.
                    CourseOrderDialogFragment.show(getContext(), getFragmentManager(), courseId, isResumed());
                } else {
                    openFragmentActivity(LoginActivity.class, LoginFragment.class.getName(), null);
                }
                break;
        }
    }

    /**
     * 通过图片链接加载展示微信分享图片
     */
    private void loadShareImage(final int shareType) {
        // Name and description come from the detail, so nothing is shared before it has loaded.
        if (courseDetail == null) return;
        // Each tap shares exactly once. If the image fails to load, onLoadFailed shares with no
        // thumbnail and returns true, so Glide stops there. If it loads, the listener returns
        // false, so the drawable reaches the SimpleTarget, which turns it into a bitmap and shares
        // with it.
        ImageLoader.with(this).load(bitmapUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                WeChatShareHelper helper = WeChatShareHelper.getInstance(getContext());
                if (helper.isWeChatAvailable(getContext())) {
                    helper.shareWebPage(buildShareUrl(), courseDetail.getCourseName(), courseDetail.getCourseDesc(), null, shareType);
                }
                return true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                WeChatShareHelper helper = WeChatShareHelper.getInstance(getContext());
                if (helper.isWeChatAvailable(getContext())) {
                    helper.shareWebPage(buildShareUrl(), courseDetail.getCourseName(), courseDetail.getCourseDesc(),
                            BitmapUtils.drawableToBitmap(resource), shareType);
                }
            }
        });
    }

    /**
     * With courseId 12 and user id 7, the result is the base URL from ApiUrls.getUrl(80) followed
     * by "courseId=12&&sourceId=7".
     */
    private String buildShareUrl() {
        return ApiUrls.getUrl(80) + "courseId=" + courseId + "&&sourceId=" + UserSession.getUserId(getContext());
    }

    @Override
    public void onMessage(Object data, String msg) {
        super.onMessage(data, msg);
        // The data object is the request code passed to ApiClient.postJson: 3 loads the detail,
        // 4 and 5 toggle the collection.
        switch ((int) data) {
            case 3:
                // If parsing returns null, nothing is shown and only the progress dialog is
                // dismissed.
                RpCurriculumDetailEntity entity = JsonParser.getInstance().fromJson(msg, RpCurriculumDetailEntity.class);
                if (entity != null) {
                    // Code 0 means success; any other code shows the server message and closes the
                    // screen.
                    if (entity.getCode() == 0) {
                        courseDetail = entity.getDetails();
                        // The collect icon follows the server's flag, so the toggle in onClick
                        // sends the right code from the start.
                        imvIncHeadRight.setSelected(entity.isCollect());
                        if (courseDetail != null) {
                            txvCurriculumName.setText(courseDetail.getCourseName());
                            txvCurriculumPresentPrice.setText(getString(R.string.money_icon_num, courseDetail.getSellingPrice()));
                            txvCurriculumOriginalPrice.setText(getString(R.string.money_icon_num, courseDetail.getMarketPrice()));
                            txvCurriculumDetailMechanismName.setText(getString(R.string.teach_mechanism_full, courseDetail.getAgencyName()));
                            txvTeachingLocation.setText(getString(R.string.teach_location_full, courseDetail.getTeachAddr()));
                            // Popularity is turned into a string before it is put into the format.
                            txvPopularity.setText(getString(R.string.popularity_num, "" + courseDetail.getPopularity()));
                            txvIntroduceInfo.setText(courseDetail.getCourseDesc());
                            // Sign-up is enabled only when the course status is 1.
                            txvSignUpNow.setEnabled(courseDetail.getStatus() == 1);
                            bannerCurriculumDetail.update(courseDetail.getImgList());
                        }
                    } else {
                        ToastUtil.show(getContext(), entity.getMsg());
                        goBack();
                    }
                }
                // Dismissed on every path of a code-3 response, including a parse failure or an
                // error code.
                dismissProgress();
                break;
            case 4:
            case 5:
                BaseEntity baseEntity = JsonParser.getInstance().fromJson(msg, BaseEntity.class);
                if (baseEntity != null) {
                    if (baseEntity.getCode() == 0) {
                        // The icon changes only on success: code 4 (collect) selects it, code 5
                        // clears it. The server message is shown in either case.
                        imvIncHeadRight.setSelected((int) data == 4);
                    }
                    ToastUtil.show(getContext(), baseEntity.getMsg());
                }
                dismissProgress();
                break;
        }
    }

    @Override
    public void onError(Object data, VolleyError error) {
        super.onError(data, error);
        // A failed request only closes the progress dialog and shows no message; the collect icon
        // keeps its old state.
        switch ((int) data) {
            case 3:
            case 4:
            case 5:
                dismissProgress();
                break;
        }
    }

    /**
     * The loop covers only children 0 and 1 (introduce and school). For example, with school
     * checked, child 0 loses its selection and underline and child 1 gains them. The panel then
     * shows the course or agency description, if the detail has loaded.
     */
    private void selectTableTab(int checkedId) {
        for (int i = 0; i < 2; i++) {
            View child = lilCurriculumDetailTable.getChildAt(i);
            boolean selected = checkedId == child.getId();
            TextView textView = child.findViewById(R.id.txv_text);
            textView.setSelected(selected);
            View label = child.findViewById(R.id.view_label);
            label.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
        if (courseDetail != null) {
            txvIntroduceInfo.setText(checkedId == R.id.txv_introduce ? courseDetail.getCourseDesc() :
                    courseDetail.getAgencyDesc());
        }
    }

    /**
     * Handles the WeChat share result: type 1 marks a share callback, and err_ok 0 means success.
     * Any other value, including the -1 used when the extra is missing, is shown as a cancelled
     * share.
     */
    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);
        if (intent != null) {
            if (intent.getIntExtra("type", 0) == 1) {//微信分享
                int errCode = intent.getIntExtra("err_ok", -1);
                if (errCode == 0) {
                    SnackbarUtil.make(getView(), "分享成功").defaultStyle().show();
                } else {
                    SnackbarUtil.make(getView(), "已取消分享").warning().show();
                }
            }
        }
    }
}
