package plugin.bmap.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.dalretra.culture.R;
import com.dalretra.mdm.TestApp;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import plugin.bmap.service.BMapService;

@RunWith(RobolectricTestRunner.class)
public class BMapPluginTest {

    private static final String MARK = "{\"id\":\"m1\",\"longitude\":116.4,\"latitude\":39.9,\"title\":\"Gate\",\"msg\":\"m\",\"icon\":1}";

    private Application app;
    private BMapPlugin plugin;

    @Before
    public void setUp() {
        TestApp.launch();
        app = RuntimeEnvironment.getApplication();
        plugin = (BMapPlugin) TestApp.plugin(BMapPlugin.JS_OBJ);
    }

    /** Does the host's part for the service the plugin started: creates it and lists it as running. */
    private ServiceController<BMapService> startService() {
        Intent intent = shadowOf(app).getNextStartedService();
        ServiceController<BMapService> service = Robolectric.buildService(BMapService.class, intent).create()
                .startCommand(0, 1);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, BMapService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
        return service;
    }

    /** The floating map among the views in the window manager, or null. */
    private View floatView() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            if (view.findViewById(R.id.mapViewContainer) != null) {
                return view;
            }
        }
        return null;
    }

    private BaiduMap openMap() {
        plugin.open("key", "10", "20", "200", "150", "116.4", "39.9");
        startService();
        return mapView().getMap();
    }

    private MapView mapView() {
        return (MapView) ((ViewGroup) floatView().findViewById(R.id.mapViewContainer)).getChildAt(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openShowsFloatingMapThatPageCallsChangeUntilClosed() {
        plugin.open("key", "10", "20", "200", "150", "116.4", "39.9");
        ServiceController<BMapService> service = startService();
        View floatView = floatView();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) floatView.getLayoutParams();
        assertEquals(10, params.x);
        assertEquals(20, params.y);
        assertEquals(200, params.width);
        assertEquals(150, params.height);
        BaiduMap map = mapView().getMap();
        assertEquals(39.9, map.getMapStatus().target.latitude, 0);
        assertEquals(116.4, map.getMapStatus().target.longitude, 0);

        plugin.hide();
        idle();
        assertEquals(View.GONE, floatView.getVisibility());
        plugin.show();
        plugin.setCenter("121.5", "31.2");
        plugin.setZoomLevel("15");
        plugin.zoomIn();
        plugin.zoomIn();
        plugin.zoomOut();
        plugin.setUISetting("1", "0");
        plugin.setUISetting("5", "0");
        plugin.addMark(MARK);
        plugin.addMark(MARK.replace("m1", "m2"));
        plugin.addMark(MARK.replace("m1", "m3"));
        plugin.clearMarks("[\"m1\",\"m3\"]");
        idle();
        assertEquals(View.VISIBLE, floatView.getVisibility());
        assertEquals(31.2, map.getMapStatus().target.latitude, 0);
        assertEquals(121.5, map.getMapStatus().target.longitude, 0);
        assertEquals(16f, map.getMapStatus().zoom, 0);
        assertFalse(map.getUiSettings().isZoomGesturesEnabled());
        assertFalse(mapView().isScaleControlShown());
        assertEquals(1, map.getMarkers().size());
        assertEquals("m2", map.getMarkers().get(0).getExtraInfo().getString("id"));
        plugin.clearMarks();
        idle();
        assertTrue(map.getMarkers().isEmpty());

        plugin.close();
        assertEquals(BMapService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertNull(floatView());
    }

    @Test
    public void tappingMarkAndItsBubbleTellsPage() {
        BaiduMap map = openMap();
        plugin.addMark(MARK);
        idle();
        assertTrue(map.clickMarker(map.getMarkers().get(0)));
        assertEquals("javascript:tmbBaiduMap.cbMarkSelected('m1')", TestApp.lastUrl());
        View bubble = map.getInfoWindow().getView();
        assertEquals("Gate", ((TextView) bubble.findViewById(R.id.win_title)).getText().toString());
        bubble.performClick();
        assertEquals("javascript:tmbBaiduMap.cbMarkBubbleSelected('m1')", TestApp.lastUrl());
        assertNull(map.getInfoWindow());
    }

    @Test
    public void getCurrentLocationAnswersWithHostPositionsUntilStopped() {
        openMap();
        plugin.getCurrentLocation();
        idle();
        simulateLocation(app, 39.9, 116.4);
        assertEquals("javascript:tmbBaiduMap.cbGetCurrentLocation(1,1,"
                + "'{\\u0022latitude\\u0022:39.9,\\u0022longitude\\u0022:116.4}')", TestApp.lastUrl());
        plugin.stopGetLocation();
        idle();
        simulateLocation(app, 31.2, 121.5);
        assertTrue(TestApp.lastUrl().contains("39.9"));
    }

    /** Does the host's part: the GPS reports a position. */
    static void simulateLocation(Context context, double latitude, double longitude) {
        Location location = new Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location);
        idle();
    }

    @Test
    public void badValuesAreRefusedAndOpenOnlyStartsOnce() {
        plugin.open("key", "10", "20", "wide", "150", "116.4", "39.9");
        assertNull(shadowOf(app).getNextStartedService());
        BaiduMap map = openMap();
        plugin.open("key", "0", "0", "100", "100", "0", "0");
        assertNull(shadowOf(app).getNextStartedService());

        plugin.setCenter("east", "39");
        plugin.setZoomLevel("near");
        plugin.setUISetting("6", "0");
        plugin.setUISetting("1", "2");
        plugin.addMark("{\"id\":");
        idle();
        assertEquals(39.9, map.getMapStatus().target.latitude, 0);
        assertEquals(12f, map.getMapStatus().zoom, 0);
        assertTrue(map.getUiSettings().isZoomGesturesEnabled());
        assertTrue(map.getMarkers().isEmpty());
    }
}
