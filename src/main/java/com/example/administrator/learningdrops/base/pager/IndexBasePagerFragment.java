/*
 * Base for index pager fragments: it requires the host activity to implement IndexActListener,
 * gets coarse location permission through EasyPermissions, and then runs an AMap location client
 * whose first successful fix fills latitude, longitude and city for subclasses. Control starts at
 * requestLocationPermission, which either calls startLocating at once or asks for the permission.
 * A grant, through onPermissionsGranted or the @AfterPermissionGranted(1) rerun, also leads to
 * startLocating, as does a return from the app settings screen with the permission held. The
 * client is built once and reused, stopped in onLocationChanged after success, and released in
 * onDestroy.
 */
package com.example.administrator.learningdrops.base.pager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.example.administrator.learningdrops.base.BasePagerFragment;
import com.example.administrator.learningdrops.listener.IndexActListener;
import com.example.administrator.learningdrops.listener.PagerEventListener;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class IndexBasePagerFragment extends BasePagerFragment implements AMapLocationListener, PagerEventListener, EasyPermissions.PermissionCallbacks {
    /**
     * Null until the first startLocating call builds it; later calls reuse it, which is why
     * onDestroy checks for null before releasing it.
     */
    protected AMapLocationClient locationClient;
    protected IndexActListener indexActListener;

    /**
     * These three stay null until onLocationChanged sees a successful fix, so subclasses reading
     * them must handle null.
     */
    protected Double latitude;
    protected Double longitude;
    protected String city;


    /**
     * 绑定碎片
     */
    @Override
    protected void onAttachToContext(Context activity) {
        super.onAttachToContext(activity);
        // Attaching to a host without IndexActListener throws, so once attach succeeds
        // getIndexActListener returns the host.
        if(activity instanceof IndexActListener){
            this.indexActListener = (IndexActListener)activity;
        }else {
            throw  new RuntimeException(activity.toString() + " must implement ndexActListener");
        }
    }

    @Override
    public void onPagerEvent(Object params) {

    }

    /*碎片被切换时执行*/
    @Override
    public void onVisibilityChanged(boolean isVisibleToUser, boolean viewReused) {
        super.onVisibilityChanged(isVisibleToUser, viewReused);
        // Records the runtime subclass's class name, not this base class, as the page name on
        // every visibility change.
        setPageName(this.getClass().getName());
    }

    public IndexActListener getIndexActListener(){
        return this.indexActListener;
    }

    /*开始定位*/
    public void startLocating(){
        // Option setup runs once; repeat calls only restart the existing client.
        if (locationClient == null){
            locationClient = new AMapLocationClient(getContext());
            locationClient.setLocationListener(IndexBasePagerFragment.this);

            AMapLocationClientOption locationClientOption = new AMapLocationClientOption();
            locationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // Repeating mode at a 2000 ms interval. onLocationChanged stops the client after the
            // first successful fix and onDestroy releases it, so updates keep coming only while
            // fixes fail.
            locationClientOption.setOnceLocation(false);//每两秒更新一次
            locationClientOption.setInterval(2000);
            locationClientOption.setNeedAddress(true);//需要位置描述信息作为参数返回

            locationClient.setLocationOption(locationClientOption);
        }

        //开始定位
        locationClient.startLocation();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            locationClient.onDestroy();//停止定位并释放客户端
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the settings screen opened by onPermissionsDenied; the permission is
            // checked again because the user may return without granting it.
            case AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE:
                String[] requestAbilities = {android.Manifest.permission.ACCESS_COARSE_LOCATION};
                if (EasyPermissions.hasPermissions(getContext(), requestAbilities)) {
                    startLocating();
                }
                break;
        }
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            // On success the client is stopped first, so further fixes stop arriving and the
            // stored values stay those of this fix; failures only log, and the repeating mode
            // tries again.
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                //可在其中解析amapLocation获取相应内容。
                locationClient.stopLocation();
                latitude = aMapLocation.getLatitude();
                longitude = aMapLocation.getLongitude();
                city = aMapLocation.getCity();
            }else {
                //定位失败:
                //错误码：locationClient参考位置服务错误码说明
                Log.d("AmapError","location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanently denied permission leads to the settings dialog; an ordinary denial
        // does nothing, and no location is fetched.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Starts locating for any request code, since 1 in requestLocationPermission is the only
        // code this class requests with.
        startLocating();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this fragment and reruns methods annotated with
        // @AfterPermissionGranted for the matching code.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * The code 1 here must equal the request code passed to requestPermissions below, or the rerun
     * after a grant won't fire.
     */
    @AfterPermissionGranted(1)
    public void requestLocationPermission(){
        String[] requestAbilities = {android.Manifest.permission.ACCESS_COARSE_LOCATION};
        if (EasyPermissions.hasPermissions(getContext(), requestAbilities)) {
            startLocating();
        } else {
            EasyPermissions.requestPermissions(IndexBasePagerFragment.this, "获取位置信息", 1, requestAbilities);
        }
    }
}
