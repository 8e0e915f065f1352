/*
 * Robolectric tests drive the trial-location flow. openList stores events with fixed ids, gives
 * the location manager a cached network fix and opens the list from the main menu. mark taps a row
 * to toggle it, and openMap presses next and takes the GoogleMap from the map screen's
 * SupportMapFragment. Tests check markers, the share intent and the route request, and one calls
 * DirectionJSONParser directly. clearProxy runs after every test, so the HTTPS proxy properties
 * set by the route test cannot reach later tests.
 */
package app.assessment.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.assessment.model.Event;
import app.dialog.DirectionJSONParser;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.jalnenor.MSC.application.MainActivity;
import com.jalnenor.MSC.application.Screens;
import com.jalnenor.MSC.database.AppDatabaseHolder;
import com.jalnenor.cs.mscapp.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrialLocationTest {

    private MainActivity activity;
    private View listView;

    @After
    public void clearProxy() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** Stores the events, each newer than the one before, and opens the list from the main menu. */
    private void openList(Event... events) throws Exception {
        activity = Screens.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The last known network fix gives the map screen a device position. One test clears it
        // afterwards to cover a map without one.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(52.0);
        here.setLongitude(5.0);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        for (int i = 0; i < events.length; i++) {
            // Ids 1000, 1001 … rise with the events' order, and the list shows the highest first,
            // so T3 is row 0 in the first test.
            events[i].id = 1000 + i;
            AppDatabaseHolder.getInstance(app).getDatabase().getAssessmentDao().upsert(events[i]);
        }
        MainMenuFragment menu = Screens.show(activity, new MainMenuFragment());
        menu.getView().findViewById(R.id.btn_trial_location).performClick();
        listView = Screens.current(activity).getView();
        RecyclerView rows = listView.findViewById(R.id.rv_table);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
    }

    private void mark(int position) {
        ((RecyclerView) listView.findViewById(R.id.rv_table)).getChildAt(position).performClick();
        Screens.idle();
    }

    private GoogleMap openMap() {
        listView.findViewById(R.id.btn_next).performClick();
        TrialLocationMapFragment mapScreen = (TrialLocationMapFragment) Screens.current(activity);
        SupportMapFragment mapView = (SupportMapFragment) mapScreen.getChildFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        // getMapAsync hands over the map through its callback. The one-element array lets the
        // lambda store it, and the idle runs the callback before map[0] is read.
        mapView.getMapAsync(m -> map[0] = m);
        Screens.idle();
        return map[0];
    }

    private static Event event(String title, String latitude, String longitude) {
        Event event = new Event();
        event.title = title;
        event.numberOfAssess = "3";
        event.daa = "14";
        event.latitude = latitude;
        event.longitude = longitude;
        return event;
    }

    @Test
    public void listShowsEveryAssessmentAndNextOpensTheMapWithTheMarkedOnes() throws Exception {
        openList(event("T1", "52.1", "5.1"), event("T2", "52.2", "5.2"), event("T3", "52.3", "5.3"));
        RecyclerView rows = listView.findViewById(R.id.rv_table);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("T3", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // Marking is a toggle: one tap on row 1 shows next, and a second tap hides it again.
        mark(1);
        assertEquals(View.VISIBLE, listView.findViewById(R.id.btn_next).getVisibility());
        mark(1);
        assertEquals(View.INVISIBLE, listView.findViewById(R.id.btn_next).getVisibility());
        mark(0);
        mark(2);
        List<Marker> markers = openMap().getMarkers();
        assertEquals(2, markers.size());
        // Rows 0 and 2 are T3 and T1, and the markers follow list order: 52.3, then 52.1.
        assertEquals(52.3, markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(52.1, markers.get(1).getPosition().latitude, 1e-9);
    }

    @Test
    public void mapMarksOnlyAssessmentsWithAPositionTitledWithTheirName() throws Exception {
        // T2 is marked but has empty coordinates, so it gets no marker.
        openList(event("T1", "52.1", "5.1"), event("T2", "", ""));
        mark(0);
        mark(1);
        List<Marker> markers = openMap().getMarkers();
        assertEquals(1, markers.size());
        // Marker titles read "Trial <title>, order <numberOfAssess>, DAA <daa>".
        assertEquals("Trial T1, order 3, DAA 14", markers.get(0).getTitle());
    }

    @Test
    public void tappingAMarkerRequestsARouteAndAFailedRequestDrawsNothing() throws Exception {
        openList(event("T1", "52.1", "5.1"));
        mark(0);
        GoogleMap map = openMap();
        // The directions server is not reachable here: a local proxy takes the request and drops it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
        // connection. The JVM's https.proxy properties then send the request to this socket as a
        // CONNECT.
        try (ServerSocket proxy = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("https.proxyHost", "localhost");
            System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
            String[] request = new String[1];
            // Only the first request line is read, and the socket is closed without a reply, so
            // the route request fails.
            Thread server = new Thread(() -> {
                try (Socket socket = proxy.accept()) {
                    request[0] = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                } catch (Exception ignored) {
                }
            });
            server.start();
            map.clickMarker(map.getMarkers().get(0));
            Screens.idle();
            // Waits up to 10 s for the proxy thread to record the line. request[0] is also the
            // failure message.
            server.join(10000);
            assertTrue(request[0], request[0].startsWith("CONNECT maps.googleapis.com:443"));
        }
        // After the failed request, no route line is drawn.
        assertTrue(map.getPolylines().isEmpty());
    }

    @Test
    public void shareSendsTheMapLinksOfTheMarkedAssessments() throws Exception {
        openList(event("T1", "52.1", "5.1"), event("T2", "52.2", "5.2"));
        mark(0);
        openMap();
        Screens.current(activity).getView().findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The started intent is a chooser, and the actual send intent is inside it under
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Only row 0 (T2, the newest) is marked. Its line is title - order - DAA followed by a
        // maps link with "lat+lng" and a blank line.
        assertEquals("T2 - 3 - 14 https://maps.google.com/maps?&z=15&mrt=yp&t=k&q=52.2+5.2\n\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aSpokenNumberMarksARowScrolledOffScreen() throws Exception {
        Event[] events = new Event[12];
        for (int i = 0; i < events.length; i++) {
            events[i] = event("T" + (i + 1), "52." + i, "5.1");
        }
        openList(events);
        RecyclerView rows = listView.findViewById(R.id.rv_table);
        // Twelve rows do not fit in the 1000 px layout, so position 11 has no view.
        assertNull(rows.getLayoutManager().findViewByPosition(11));
        MainActivity.voiceCommandsEnabled = true;
        // "number 12" marks the twelfth row, position 11, which is T1, the oldest, even though it
        // has no view.
        Screens.say("number 12");
        Screens.idle();
        assertEquals(View.VISIBLE, listView.findViewById(R.id.btn_next).getVisibility());
        assertEquals("Trial T1, order 3, DAA 14", openMap().getMarkers().get(0).getTitle());
    }

    @Test
    public void withoutACachedFixTheMapStillMarksSharesAndTakesTaps() throws Exception {
        openList(event("T1", "52.1", "5.1"));
        // The cached fix is cleared after the list opens and before the map opens.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        mark(0);
        GoogleMap map = openMap();
        assertEquals(1, map.getMarkers().size());
        Screens.current(activity).getView().findViewById(R.id.btn_share).performClick();
        // Sharing still starts a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        map.clickMarker(map.getMarkers().get(0));
        Screens.idle();
        // With no position to route from, tapping the marker draws nothing.
        assertTrue(map.getPolylines().isEmpty());
    }

    @Test
    public void directionsAnswerGivesRoutePointsAndSummary() throws Exception {
        // The answer has one route with one leg, which gives distance and duration texts and two
        // steps, each with an encoded polyline.
        JSONObject answer = new JSONObject("{\"routes\":[{\"legs\":[{\"distance\":{\"text\":\"12 km\"},"
                + "\"duration\":{\"text\":\"15 mins\"},\"steps\":[{\"polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC\"}},"
                + "{\"polyline\":{\"points\":\"_mqNvxq`@\"}}]}]}]}");
        DirectionJSONParser parser = new DirectionJSONParser();
        List<String> summary = new ArrayList<>();
        // The listener receives the leg's distance and duration texts, in that order.
        parser.setListener((distance, duration) -> { summary.add(distance); summary.add(duration); });
        List<List<HashMap<String, String>>> routes = parser.parseRoutes(answer);
        assertEquals(List.of("12 km", "15 mins"), summary);
        assertEquals(1, routes.size());
        List<HashMap<String, String>> path = routes.get(0);
        // The single path holds three points decoded from the two step polylines, with lat and lng
        // stored as strings.
        assertEquals(3, path.size());
        assertEquals("38.5", path.get(0).get("lat"));
        assertEquals("-120.2", path.get(0).get("lng"));
        assertEquals("40.7", path.get(1).get("lat"));
        assertEquals("-120.95", path.get(1).get("lng"));
        assertEquals("2.552", path.get(2).get("lat"));
        assertEquals("-5.503", path.get(2).get("lng"));
    }
}
