/*
 * Lets a web page's JavaScript start and stop location updates, turn coordinates into an address
 * and turn a city and district into coordinates. Each request calls a shared manager singleton,
 * then sets a listener on it; results come back asynchronously as callbacks on the page's
 * tmbLocation object, sent through JSUtil.
 */
package plugin.bmap.base;

import android.webkit.JavascriptInterface;

import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.dalretra.mdm.util.JSUtil;

import mdm.plugin.base.BasePlugin;
import mdm.plugin.log.LogHttpUtlis;
import mdm.plugin.util.common.JsonUtil;
import mdm.plugin.util.common.LogUtil;

import plugin.bmap.pojo.LocationResult;
import plugin.bmap.util.GeoCoderManager;
import plugin.bmap.util.LocationManager;

/**
 * 定位插件：
 * 开启定位：openLocation()
 * 关闭定位：closeLocation()
 * 根据经纬度获取地址：getAddress(lat,long);——lat,long:纬度经度
 * 根据地址（城市+区县）获取经纬度：getLonLat(city,addr);——city：城市，addr：区县
 */

public class LocationPlugin extends BasePlugin {
    public static final String JS_OBJ = "tmbLocation";
    public static final String CB_GETLONLAT = "cbGetLonLat";
    public static final String CB_GETADDRESS = "cbGetAddress";
    public static final String CB_OPEN_LOCATION = "cbOpenLocation";
    public static final String CB_ONCHANGE = "onChange";
    private static final String TAG = LocationPlugin.class.getSimpleName();

    /**
     * Reports the start outcome to cbOpenLocation as an integer, 0 when startLocation succeeds and
     * 1 when it fails. The update listener is set in both cases.
     */
    public void openLocation(int scanSpan) {
        LocationManager baiduLoc = LocationManager.getInstance();
        //开启定位，传入定位间隔
        if (baiduLoc.startLocation(getContext(), scanSpan, null)) {
            JSUtil.loadJS(JS_OBJ, 0, CB_OPEN_LOCATION, DATATYPE_INT, 0);
        } else {
            // Closes the manager before reporting failure code 1.
            baiduLoc.closeLocation();
            JSUtil.loadJS(JS_OBJ, 0, CB_OPEN_LOCATION, DATATYPE_INT, 1);
        }
        //定位结果返回
        baiduLoc.setOnGetLocResultListener(new LocationManager.OnGetLocResultListener() {
            @Override
            public void getLocResult(LocationResult result) {
                LogUtil.d("测试数据", "测试数据=" + JsonUtil.getInstance().serializeToJson(result));
                // Sends each fix to onChange as two bare numbers through executeJS, not through
                // loadJS like the other callbacks.
                executeJS(JS_OBJ, CB_ONCHANGE, result.latitude, result.longitude);
            }
        });
    }

    @JavascriptInterface
    public void openLocation() {
        LogHttpUtlis.getInstance().Httplog(JS_OBJ,"openLocation");
        // Passes a scan span of 0 to the overload; how the manager reads that value is decided
        // inside LocationManager.
        openLocation(0);
    }

    @JavascriptInterface
    public void closeLocation() {
        LogHttpUtlis.getInstance().Httplog(JS_OBJ,"closeLocation");
        LocationManager.getInstance().closeLocation();
    }

    @JavascriptInterface
    public void getAddress(String inLatitude, String inLongitude) {
        LogHttpUtlis.getInstance().Httplog(JS_OBJ,"getAddress",inLatitude,inLongitude);
        LogUtil.d(TAG, "根据经纬度检索地址");
        // If either string fails to parse, for example "abc", the method logs and returns without
        // calling any JavaScript callback, so the page gets no reply.
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(inLatitude);
            longitude = Double.parseDouble(inLongitude);
        } catch (Exception e) {
            LogUtil.e(TAG, "经纬度数据转换异常", e);
            return;
        }
        GeoCoderManager geoCoderManager = GeoCoderManager.getInstance();
        // The manager takes longitude first, the reverse of this method's parameter order.
        geoCoderManager.reverseGeoCode(getContext(), longitude, latitude);
        geoCoderManager.setOnReverseGeoResultListener(new GeoCoderManager.OnReverseGeoResultListener() {
            @Override
            public void getReverseGeoResult(ReverseGeoCodeResult result) {
                LogUtil.d(TAG, "获取的地址：" + result.getAddress());
                // Sends only the address text to cbGetAddress.
                JSUtil.loadJS(JS_OBJ, 0, CB_GETADDRESS, DATATYPE_TEXT, result.getAddress());
            }
        });
    }


    @JavascriptInterface
    public void getLonLat(String city, String address) {
        LogHttpUtlis.getInstance().Httplog(JS_OBJ,"getLonLat",city,address);
        LogUtil.d(TAG, "根据地址检索经纬度");
        GeoCoderManager geoCoderManager = GeoCoderManager.getInstance();
        geoCoderManager.geoCode(getContext(), city, address);
        // As in getAddress, the listener is set after the request has been issued.
        geoCoderManager.setOnGeoResultListener(new GeoCoderManager.OnGeoResultListener() {
            @Override
            public void getGeoResult(GeoCodeResult result) {
                LogUtil.d(TAG, "经度：" + result.getLocation().longitude);
                LogUtil.d(TAG, "纬度：" + result.getLocation().latitude);
                // Copies the coordinates into a LocationResult so the page receives a JSON object
                // with latitude and longitude fields.
                LocationResult location = new LocationResult();
                location.longitude = result.getLocation().longitude;
                location.latitude = result.getLocation().latitude;
                JSUtil.loadJS(JS_OBJ, 0, CB_GETLONLAT, DATATYPE_JSON, JsonUtil.getInstance().serializeToJson(location));
            }
        });
    }

    /**
     * Builds a javascript: URL, for example latitude 31.2 and longitude 121.5 give
     * "javascript:tmbLocation.onChange(31.2,121.5)". A null Double is written as the text null.
     */
    private void executeJS(String jsObj, String callbackName, Double latitude, Double longitude) {
        StringBuilder js = new StringBuilder();
        js.append("javascript:").append(jsObj);
        js.append(".").append(callbackName).append("(");
        js.append(latitude).append(",").append(longitude).append(")");
        JSUtil.executeJS(js.toString());
    }

}
