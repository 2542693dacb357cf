/*
 * Shows and edits the signed-in user's profile: nickname, sex, birthday and avatar. Each onResume
 * posts the user-info request with flag 19 and fills the views from its reply. Sex changes from
 * the radio group and dates from the date picker go through UserInfoUpdater; nickname, identity
 * check and bank cards are edited on other screens. A new avatar comes from the camera or album
 * through TakePhoto to takeSuccess, where Luban shrinks it before an upload with flag 18; a
 * successful upload is then saved as the avatar field. The TakePhoto object is handed the
 * activity's create, save-state, activity-result and permission-result events so it can finish a
 * pick.
 */
package com.example.administrator.learningdrops.act.setup;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.VolleyError;
import com.example.administrator.learningdrops.ImageLoader;
import com.example.administrator.learningdrops.R;
import com.example.administrator.learningdrops.act.other.OtherActivity;
import com.example.administrator.learningdrops.act.setup.frg.IDAutFragment;
import com.example.administrator.learningdrops.act.setup.frg.ModifyNicknameFragment;
import com.example.administrator.learningdrops.base.BaseActivity;
import com.example.administrator.learningdrops.transform.CircleTransform;
import com.example.administrator.learningdrops.net.ApiClient;
import com.example.administrator.learningdrops.net.ApiParams;
import com.example.administrator.learningdrops.net.PhotoPicker;
import com.example.administrator.learningdrops.net.UserSession;
import com.example.administrator.learningdrops.dialog.TakePhotoDialogFragment;
import com.example.administrator.learningdrops.entity.response.BaseEntity;
import com.example.administrator.learningdrops.entity.response.RpGetUserInfoEntity;
import com.example.administrator.learningdrops.entity.response.RpUploadFileEntity;
import com.example.administrator.shawbeframe.json.JsonParser;
import com.example.administrator.shawbeframe.utils.StatusBarUtil;
import com.example.administrator.shawbeframe.utils.ToastUtil;
import com.example.administrator.shawbevolley.request.RequestManager;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;

import me.shaohui.advancedluban.Luban;
import me.shaohui.advancedluban.OnCompressListener;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;

public class PersonDataActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener, TakePhoto.TakeResultListener, InvokeListener {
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
    @BindView(R.id.rel_nickname)
    RelativeLayout relNickname;
    @BindView(R.id.txv_nickname)
    TextView txvNickname;
    @BindView(R.id.rb_female)
    RadioButton rbFemale;
    @BindView(R.id.rb_male)
    RadioButton rbMale;
    @BindView(R.id.radio_group_personal)
    RadioGroup radioGroupPersonal;
    @BindView(R.id.rel_birthday)
    RelativeLayout relBirthday;
    @BindView(R.id.txv_birthday)
    TextView txvBirthday;
    @BindView(R.id.imv_head_picture)
    ImageView imvHeadPicture;
    @BindView(R.id.txv_my_identity_authentication)
    TextView txvMyIdentityAuthentication;
    @BindView(R.id.txv_my_bank)
    TextView txvMyBank;
    /**
     * Set only when a permission check answers WAIT. onRequestPermissionsResult hands it back to
     * PermissionManager so the pending camera or album call can go on.
     */
    private InvokeParam invokeParam;
    /**
     * Created lazily by getTakePhoto and used from several lifecycle methods, so all of them share
     * one instance.
     */
    private TakePhoto takePhoto;
    /**
     * Built once and reused. After a date is chosen, the dialog reopens at that date rather than
     * today, and its maximum stays at the moment it was created.
     */
    private DatePickerDialog datePicker;

    private void showTakePhotoDialog() {
        TakePhotoDialogFragment takePhotoDialogFragment = TakePhotoDialogFragment.newInstance(this,
                getSupportFragmentManager());
        // If newInstance returns null, tapping the avatar shows nothing.
        if (takePhotoDialogFragment != null) {
            takePhotoDialogFragment.setTakePhotoListener(new TakePhotoDialogFragment.TakePhotoListener() {
                @Override
                public void onCamera() {
                    // Both choices go through getTakePhoto, so their results come back to
                    // takeSuccess, takeFail or takeCancel.
                    PhotoPicker.fromCamera(PersonDataActivity.this, getTakePhoto());
                }

                @Override
                public void onAlbum() {
                    PhotoPicker.fromAlbum(PersonDataActivity.this, getTakePhoto());
                }
            });
            takePhotoDialogFragment.showDialog(getSupportFragmentManager(),
                    TakePhotoDialogFragment.class.getName(), isActivityResumed());
        }
    }

    /**
     * 显示日期选择器
     */
    private void showDatePicker() {
        if (datePicker == null) {
            Calendar calendar = Calendar.getInstance();
            // Opens at today's date; Calendar.MONTH is zero-based, the same as the month
            // DatePickerDialog expects.
            datePicker = new DatePickerDialog(this, this, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            // Capping the picker at the current time keeps a future date from being chosen as a
            // birthday.
            datePicker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
            datePicker.setCanceledOnTouchOutside(true);
        }
        if (datePicker != null)
            datePicker.show();
    }

    public TakePhoto getTakePhoto() {
        // The TakePhotoImpl is wrapped by the invocation handler, which passes permission checks
        // for its calls to invoke below. Later calls return the same wrapped instance.
        if (takePhoto == null)
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(
                    new TakePhotoImpl(this, this));
        return takePhoto;
    }

    @Override
    public void onError(Object flag, VolleyError error) {
        super.onError(flag, error);
        switch ((int) flag) {
            // An error on the upload, the user-info load or flag 20 only closes the progress
            // dialog here.
            case 18:
            case 19:
            case 20:
                dismissProgress();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(Object flag, JSONObject response) {
        super.onSuccess(flag, response);
        switch ((int) flag) {
            case 20:
                // Only the server's message is shown; nothing on screen changes for this reply.
                BaseEntity baseEntity = JsonParser.getInstance().fromJson(response.toString(), BaseEntity.class);
                if (baseEntity != null)
                    ToastUtil.show(this, baseEntity.getMsg());
                dismissProgress();
                break;
            case 19:
                RpGetUserInfoEntity userInfoEntity = JsonParser.getInstance().fromJson(response.toString(),
                        RpGetUserInfoEntity.class);
                if (userInfoEntity != null) {
                    if (userInfoEntity.getCode() == 0) {
                        txvNickname.setText(userInfoEntity.getNickName());
                        // The listener is removed while the server's value is checked, so this
                        // programmatic check does not fire onCheckedChanged and send the same sex
                        // back as an update. It is then reattached for user taps.
                        radioGroupPersonal.setOnCheckedChangeListener(null);
                        // A sex of 0 selects female; any other value selects male.
                        radioGroupPersonal.check(userInfoEntity.getSex() == 0 ? rbFemale.getId() :
                                rbMale.getId());
                        radioGroupPersonal.setOnCheckedChangeListener(this);
                        txvBirthday.setText(userInfoEntity.getBirthday());
                        // The avatar is drawn round by CircleTransform; the account icon shows
                        // while loading and if loading fails.
                        ImageLoader.with(this).load(userInfoEntity.getAvatar())
                                .placeholder(R.drawable.ic_account_circle_write_24dp)
                                .error(R.drawable.ic_account_circle_write_24dp)
                                .transform(new CircleTransform())
                                .into(imvHeadPicture);
                    } else {
                        ToastUtil.show(this, userInfoEntity.getMsg());
                    }
                }
                // Closes the progress dialog that onResume opened, whether the code was 0 or not.
                dismissProgress();
                break;
            case 18:
                RpUploadFileEntity uploadFileEntity = JsonParser.getInstance().fromJson(response.toString(),
                        RpUploadFileEntity.class);
                if (uploadFileEntity != null) {
                    ToastUtil.show(this, uploadFileEntity.getMsg());
                    if (uploadFileEntity.getCode() == 0) {
                        // On code 0 the returned src is saved as the avatar field. The image is
                        // shown from fileHttp and src joined as strings, e.g. base A/ and src
                        // b.jpg give A/b.jpg.
                        UserInfoUpdater.update(this, this, "avatar", uploadFileEntity.getSrc(), this);
                        ImageLoader.with(this).load(uploadFileEntity.getFileHttp() +
                                uploadFileEntity.getSrc())
                                .placeholder(R.drawable.ic_account_circle_write_24dp)
                                .error(R.drawable.ic_account_circle_write_24dp)
                                .transform(new CircleTransform())
                                .into(imvHeadPicture);
                    } else {
                        // A non-zero code closes the progress dialog here; on code 0 this branch
                        // leaves it open.
                        dismissProgress();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // WAIT means a system permission request is in progress. The param is kept so the call can
        // be resumed once the user answers.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of
                (this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to TakePhoto first so that camera and album returns reach takeSuccess.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_female:
                // Female sends "0" and male "1", the same mapping onSuccess uses when it reads sex
                // from the server.
                UserInfoUpdater.update(this, this, "sex", "0", this);
                break;
            case R.id.rb_male:
                UserInfoUpdater.update(this, this, "sex", "1", this);
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.imv_inc_head_left, R.id.rel_nickname, R.id.imv_head_picture, R.id.rel_birthday,
            R.id.txv_my_bank, R.id.txv_my_identity_authentication})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imv_inc_head_left:
                onBackPressed();
                break;
            case R.id.rel_nickname:
                // The nickname is edited on another screen; onResume reloads the profile on
                // return, so the new name is shown.
                openFragmentActivity(OtherActivity.class, ModifyNicknameFragment.class.getName(), null);
                break;
            case R.id.imv_head_picture:
                showTakePhotoDialog();
                break;
            case R.id.rel_birthday:
                showDatePicker();
                break;
            case R.id.txv_my_identity_authentication:
                openFragmentActivity(OtherActivity.class, IDAutFragment.class.getName(), null);
                break;
            case R.id.txv_my_bank:
                openActivity(MyBankCardActivity.class, null);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Gives TakePhoto the saved bundle from onSaveInstanceState, so a pick that began before
        // the activity was recreated can still finish.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_personal_data);
        ButterKnife.bind(this);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.fitTitleBar(this, relIncHeadContent);
        imvIncHeadRight.setVisibility(View.GONE);
        txvIncHeadCenterTitle.setText(R.string.personal_data);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Builds a yyyy-MM-dd string. The picker's month is zero-based, so it is raised by one,
        // and month and day are padded to two digits. For example, year 1990, month 2 and day 5
        // give "1990-03-05".
        String date = year + "-" + (month + 1 < 10 ? "0" + (month + 1) : String.valueOf(month + 1)) + "-"
                + (dayOfMonth < 10 ? "0" + dayOfMonth : String.valueOf(dayOfMonth));
        // The label changes right away; the reply to the update only shows a message.
        txvBirthday.setText(date);
        UserInfoUpdater.update(this, this, "birthday", date, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests sent with this activity are cancelled once the activity is destroyed.
        RequestManager.getInstance(this).cancelAll(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Turns the system's answer into a permission type; handlePermissionsResult then continues
        // or fails the call kept in invokeParam.
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(
                requestCode, permissions, grantResults);
        PermissionManager.handlePermissionsResult(this, type,
                invokeParam, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog opened here is closed by onSuccess or onError for flag 19.
        showProgress();
        JSONObject jsonObject = ApiParams.userInfo(UserSession.getToken(this));
        ApiClient.postJson(this, this, 19, jsonObject, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores TakePhoto's state in the same bundle that onCreate passes back to it.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * A cancelled pick leaves the avatar as it was.
     */
    @Override
    public void takeCancel() {

    }

    @Override
    public void takeFail(TResult result, String msg) {
        // A failed pick is only logged; the user sees no message.
        Log.d(getClass().getName(), "fail：" + msg);
    }

    @Override
    public void takeSuccess(TResult result) {
        // CUSTOM_GEAR selects Luban's custom mode, in which the height, width and size limits set
        // here apply. The original image is reduced to at most 108 by 108 before upload.
        Luban.compress(this, new File(result.getImage().getOriginalPath()))
                .putGear(Luban.CUSTOM_GEAR)
                .setMaxHeight(108)
                .setMaxWidth(108)
                .setMaxSize(32)
                .launch(new OnCompressListener() {
                    @Override
                    public void onError(Throwable e) {
                        // Closes the dialog that onStart opened and shows the compressor's error
                        // message.
                        dismissProgress();
                        ToastUtil.show(PersonDataActivity.this, e.getMessage());
                    }

                    @Override
                    public void onStart() {
                        // The dialog opened here stays up through the upload until its reply or
                        // error.
                        showProgress();
                    }

                    @Override
                    public void onSuccess(File file) {
                        // Sends the compressed file as the "file" part with flag 18, so the reply
                        // is handled by onSuccess or onError case 18.
                        ApiClient.uploadFile(PersonDataActivity.this, this, 18,
                                "file", file, "", PersonDataActivity.this);
                    }
                });
    }
}
