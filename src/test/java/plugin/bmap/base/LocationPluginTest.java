package plugin.bmap.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.dalretra.mdm.TestApp;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationPluginTest.HostGeocoder.class)
public class LocationPluginTest {

    /** The host's geocoder: answers every lookup with the address the test gives and records the query. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        static List<Address> answer;
        static String query;

        @Implementation
        protected void getFromLocation(double latitude, double longitude, int maxResults,
                Geocoder.GeocodeListener listener) {
            query = latitude + "," + longitude;
            listener.onGeocode(answer);
        }

        @Implementation
        protected void getFromLocationName(String locationName, int maxResults, Geocoder.GeocodeListener listener) {
            query = locationName;
            listener.onGeocode(answer);
        }
    }

    private LocationPlugin plugin;

    @Before
    public void setUp() {
        TestApp.launch();
        plugin = (LocationPlugin) TestApp.plugin(LocationPlugin.JS_OBJ);
    }

    @Test
    public void openLocationReportsEachPositionUntilClosed() {
        plugin.openLocation();
        assertEquals("javascript:tmbLocation.cbOpenLocation(0,2,0)", TestApp.lastUrl());
        BMapPluginTest.simulateLocation(RuntimeEnvironment.getApplication(), 39.9, 116.4);
        assertEquals("javascript:tmbLocation.onChange(39.9,116.4)", TestApp.lastUrl());
        BMapPluginTest.simulateLocation(RuntimeEnvironment.getApplication(), 31.2, 121.5);
        assertEquals("javascript:tmbLocation.onChange(31.2,121.5)", TestApp.lastUrl());
        plugin.closeLocation();
        BMapPluginTest.simulateLocation(RuntimeEnvironment.getApplication(), 40.0, 117.0);
        assertEquals("javascript:tmbLocation.onChange(31.2,121.5)", TestApp.lastUrl());
    }

    @Test
    public void openLocationFailsWhenHostHasNoPosition() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        plugin.openLocation();
        assertEquals("javascript:tmbLocation.cbOpenLocation(0,2,1)", TestApp.lastUrl());
    }

    @Test
    public void getAddressAndGetLonLatAnswerFromHostGeocoder() {
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "Dongcheng, Beijing");
        address.setLatitude(39.9);
        address.setLongitude(116.4);
        HostGeocoder.answer = Collections.singletonList(address);

        plugin.getAddress("39.9", "116.4");
        assertEquals("39.9,116.4", HostGeocoder.query);
        assertEquals("javascript:tmbLocation.cbGetAddress(0,0,'Dongcheng, Beijing')", TestApp.lastUrl());

        plugin.getLonLat("Beijing", "Dongcheng");
        assertEquals("BeijingDongcheng", HostGeocoder.query);
        assertEquals("javascript:tmbLocation.cbGetLonLat(0,1,'{\\u0022latitude\\u0022:39.9,\\u0022longitude\\u0022:116.4}')",
                TestApp.lastUrl());
    }
}
