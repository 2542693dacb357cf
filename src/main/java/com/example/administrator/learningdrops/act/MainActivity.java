package com.example.administrator.learningdrops.act;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.UpdateCheck;
import com.example.administrator.learningdrops.base.BaseActivity;
import com.example.administrator.learningdrops.base.pager.IndexBasePagerFragment;
import com.example.administrator.learningdrops.bd_update.BdSdkPromptDialog;
import com.example.administrator.learningdrops.download.UpdatePromptDialog;
import com.example.administrator.learningdrops.entity.NewVersionEntity;
import com.example.administrator.learningdrops.listener.IndexActListener;
import com.example.administrator.learningdrops.net.ApiClient;
import com.example.administrator.learningdrops.net.ApiParams;
import com.example.administrator.learningdrops.net.ApiUrls;
import com.example.administrator.shawbeframe.json.JsonParser;
import com.example.administrator.shawbeframe.utils.AppUtils;

import org.json.JSONObject;

/**
 * The launcher: runs the app's version check and the update SDK's check, and opens the prompt of
 * each that finds a newer version. It hosts the index page and starts its location.
 */
public class MainActivity extends BaseActivity implements IndexActListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this));
        // A page restored with the activity is reused, not added twice.
        IndexBasePagerFragment page = (IndexBasePagerFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (page == null) {
            page = new IndexBasePagerFragment();
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        }
        page.requestLocationPermission();
        ApiClient.postJson(this, getClass().getName(), 1, ApiParams.versionCheck(AppUtils.getVersionCode(this)), this);
        UpdateCheck.check(this, ApiUrls.BASE_URL, new UpdateCheck.Listener() {
            @Override
            public void onUpdate(AppUpdateInfoForInstall heldApk, AppUpdateInfo info) {
                BdSdkPromptDialog.show(MainActivity.this, getSupportFragmentManager(), isActivityResumed(), heldApk, info);
            }
        });
    }

    @Override
    public void onSuccess(Object tag, JSONObject jRoot) {
        super.onSuccess(tag, jRoot);
        JSONObject data = jRoot.optJSONObject("data");
        NewVersionEntity version = data == null ? null : JsonParser.getInstance().fromJson(data.toString(), NewVersionEntity.class);
        if (version != null && version.getVersionNum() > AppUtils.getVersionCode(this)) {
            UpdatePromptDialog.show(this, getSupportFragmentManager(), isActivityResumed(), version);
        }
    }
}
