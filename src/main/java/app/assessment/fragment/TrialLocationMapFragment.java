/*
 * Shows a map of the events passed in from the list screen, placing a marker and building a share
 * line with a map link for each event that has coordinates. After the Google API client connects,
 * fused location updates move the camera to the user. Once a marker has been tapped, each update,
 * and the tap itself when a fix exists, also requests a route to it. A route runs through two
 * AsyncTasks: RouteDownloadTask fetches Directions JSON over HTTPS, then RouteParseTask parses it
 * and draws a blue polyline, kept in routePolyline so the next request can remove it. Lifecycle
 * order: onCreate reads the arguments, onCreateView builds the child map and the client,
 * onActivityCreated connects, and onDestroy stops updates and drops the map.
 */
package app.assessment.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;

import app.dialog.AppLogger;
import app.dialog.DebugLog;
import app.dialog.DirectionJSONParser;
import app.dialog.FileLogger;
import app.ui.keyboard.KeyboardFragment;
import app.assessment.model.Event;

import com.jalnenor.cs.mscapp.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class TrialLocationMapFragment extends KeyboardFragment implements View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private Button backButton;

    private Button shareButton = null;

    /**
     * Overwritten by each addMarker call, so it holds the position of the last marker placed.
     */
    LatLng markerPosition = null;
    /**
     * Filled in onMapReady and read by shareLocations.
     */
    ArrayList<String> shareLines = null;

    /**
     * Records each share request.
     */
    AppLogger tracker = new AppLogger();

    /**
     * Handed to every DirectionJSONParser, so route summaries come back here; the check runs on
     * the UI thread through runOnUiThread, and not at all once the screen has left its activity.
     */
    DirectionJSONParser.InfoCallback routeListener = new DirectionJSONParser.InfoCallback() {
        @Override
        public void onSummary(final String distance, final String duration) {
            new Thread(new Runnable() {
                public void run() {
                    android.app.Activity activity = getActivity();
                    if (activity != null) activity.runOnUiThread(new Runnable() {
                        public void run() {
                            if (distance != null && !"".equals(distance) && duration != null && !"".equals(duration)) {
                            }
                        }
                    });
                }
            }).start();
        }
    };

    /**
     * 地圖物件
     */
    private GoogleMap map = null;

    /**
     * 地圖框架
     */
    private SupportMapFragment mapFragment = null;

    /**
     * 定位管理
     */
    private LocationManager locationManager = null;

    /**
     * Google API Client
     */
    private GoogleApiClient apiClient = null;

    /**
     * 位置要求設定
     */
    private LocationRequest locationRequest = null;

    /**
     * 路徑規劃記錄
     */
    private Polyline routePolyline = null;

    /**
     * 最後選擇的目的地
     */
    private LatLng destination = null;

    /**
     * 使用者的位置
     */
    private Location currentLocation = null;

    private ArrayList<Event> assessments;

    /**
     * 建構子
     */
    public TrialLocationMapFragment() {
    }

    /**
     * 位置資訊監聽
     */
    LocationListener locationCallback = new LocationListener() {

        @Override
        public void onLocationChanged(android.location.Location location) {
            // Each update replaces the fix that onMarkerClick uses as the route origin.
            currentLocation = location;

            DebugLog.logDebug("TrialLocationGoogleMapFragment", "onLocationChanged " + "Latitude: " + currentLocation.getLatitude() + " , " + "Longitude" + currentLocation.getLongitude());

            LatLng nowLatLng = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            if (destination != null) {
                // The old line is removed before the new request; the replacement appears only
                // after download and parse finish.
                if (routePolyline != null)
                    routePolyline.remove();

                String url = buildDirectionsUrl(nowLatLng, destination);
                RouteDownloadTask task = new RouteDownloadTask();
                task.execute(url);
            }
            moveCamera(nowLatLng);
        }
    };

    /**
     * 設定API Client
     */
    private void initApiClient() {
        // Built only once, with this fragment as both connection and failure listener, so
        // connect() ends in onConnected or onConnectionFailed.
        if (apiClient == null) {
            GoogleApiClient.Builder builder = new GoogleApiClient.Builder(getActivity());

            builder.addConnectionCallbacks(this);
            builder.addOnConnectionFailedListener(this);
            builder.addApi(LocationServices.API);

            apiClient = builder.build();
        }
    }

    /**
     * 設定定位要求
     */
    private synchronized void initLocationRequest() {
        if (locationRequest == null) {
            locationRequest = new LocationRequest();
            // With interval and fastest interval both at 10000 ms, updates come no more often than
            // every 10 s. The 20 m smallest displacement also suppresses updates while the user
            // stays within 20 m.
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(10000);
            locationRequest.setSmallestDisplacement(20);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        }
    }

    /**
     * 從Google map 下載路徑規劃詳細說明
     */
    private String downloadUrl(String strUrl) throws IOException {
        // Reads the body line by line and drops the line breaks, which the JSON parse does not
        // need. Any failure is logged and returns an empty string, because data is set only after
        // the whole read. Closing in finally can still throw IOException to the caller.
        String data = "";
        InputStream iStream = null;
        HttpsURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
            StringBuffer sb = new StringBuffer();
            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            data = sb.toString();
            br.close();
        } catch (Exception e) {
            DebugLog.logDebug("TrialLocationGoogleMapFragment", e.toString());
        } finally {
            if (iStream != null) iStream.close();
            if (urlConnection != null) urlConnection.disconnect();
        }
        return data;
    }

    /**
     * 組合路徑規劃的網址
     */
    private String buildDirectionsUrl(LatLng origin, LatLng dest) {
        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;

        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;

        return url;
    }

    /**
     * 路徑規劃解析
     */
    private class RouteParseTask extends AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected List<List<HashMap<String, String>>> doInBackground(String... jsonData) {
            // An empty string from a failed download makes the JSONObject constructor throw. The
            // exception is logged and routes stays null, which onPostExecute treats as no route.
            List<List<HashMap<String, String>>> routes = null;

            try {
                JSONObject jObject = new JSONObject(jsonData[0]);
                DirectionJSONParser parser = new DirectionJSONParser();
                // Route summaries from the parser go to routeListener.
                parser.setListener(routeListener);

                routes = parser.parseRoutes(jObject);
            } catch (Exception e) {
                DebugLog.logDebug("TrialLocationGoogleMapFragment", e.getMessage());
            }
            return routes;
        }

        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            // 下載或解析失敗時沒有路徑
            if (result == null) {
                return;
            }

            ArrayList<LatLng> points = null;
            PolylineOptions lineOptions = null;

            // Each pass builds a new lineOptions, so only the last route's options reach
            // addPolyline. With two routes, the second one is drawn.
            for (int i = 0; i < result.size(); i++) {
                points = new ArrayList<LatLng>();
                lineOptions = new PolylineOptions();

                List<HashMap<String, String>> path = result.get(i);

                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);

                    // Each point map carries its coordinates as strings under "lat" and "lng".
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);

                    points.add(position);
                }
                lineOptions.addAll(points);
                lineOptions.width(10);
                lineOptions.color(Color.BLUE);
            }

            // lineOptions is still null only when the result list was empty; then nothing is drawn
            // and routePolyline is left unchanged.
            if (lineOptions != null) {
                // Kept so that the next location update or marker tap can pass the old line to remove()
                // before requesting a new route.
                routePolyline = map.addPolyline(lineOptions);
            }
        }
    }

    /**
     * 路徑詳細說明下載
     */
    private class RouteDownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            String data = "";
            try {
                // Runs off the UI thread; any exception leaves data as an empty string.
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                DebugLog.logDebug("TrialLocationGoogleMapFragment", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Started from onPostExecute on the UI thread, so parsing begins only after the
            // download has finished.
            RouteParseTask task = new RouteParseTask();
            task.execute(result);
        }
    }

    /**
     * 使用者授權相關的確認
     */
    private void enableMyLocation() {
        // The my-location layer is turned on only when fine location is already granted; otherwise
        // both location permissions are requested with code 101. The rest of the map setup runs
        // either way.
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION }, 101);
        } else {
            map.setMyLocationEnabled(true);
        }

        // 設定地圖型態
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        // 設定地圖物件
        UiSettings settings = map.getUiSettings();
        settings.setMyLocationButtonEnabled(true);
        settings.setZoomControlsEnabled(true);

        // 設定行為監聽
        map.setOnMarkerClickListener(this);
    }

    /**
     * 移動畫面至指定位置
     *
     * @param center
     */
    private void moveCamera(LatLng center) {
        // The null check covers location updates that arrive before onMapReady or after onDestroy
        // has cleared map.
        if (map != null) {
            CameraPosition.Builder builder = new CameraPosition.Builder();
            builder.target(center);
            builder.zoom(17);
            CameraPosition cameraPosition = builder.build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * 添加標記
     */
    private void addMarker(String title, double lat, double lng) {
        DebugLog.logDebug("TrialLocationGoogleMapFragment", "setRecordPosition addMarker=" + title + "," + lat + "," + lng);

        // Each call overwrites markerPosition.
        markerPosition = new LatLng(lat, lng);

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(markerPosition);
        markerOptions.title(title);
        map.addMarker(markerOptions);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        DebugLog.logDebug("TrialLocationGoogleMapFragment", "onMarkerClick");

        // Clears any drawn route at once, even when no new one can be requested yet.
        if (routePolyline != null)
            routePolyline.remove();

        destination = marker.getPosition();
        // Without a fix yet, the first location update requests the route.
        if (currentLocation == null) {
            return false;
        }

        String url = buildDirectionsUrl(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()), destination);
        RouteDownloadTask task = new RouteDownloadTask();

        task.execute(url);

        // Returning false keeps the map's default marker behaviour, which shows the info window
        // and moves the camera to the marker.
        return false;
    }

    public void handleVoiceCommand(String commandText) {
        FileLogger.logWithPermission("Inside handleVoice ==>" + "TrialLocationGoogleMapFragment");

        // Back is tested before share.
        if (commandText.contains(getString(R.string.back_key))) {
            getActivity().onBackPressed();
        } else if (commandText.contains(getString(R.string.share_key))) {
            shareLocations();
        }
    }

    public void shareLocations() {
        // Stays null until the map is ready; sharing then does nothing.
        if (shareLines != null && shareLines.size() > 0) {
            String shareStr = "";

            for (String s : shareLines) {
                if (!TextUtils.isEmpty(s)) {
                    // Each non-empty line is followed by a blank line: lines "A" and "B" give
                    // "A\n\nB\n\n".
                    shareStr += s + "\n\n";
                }
            }

            if (!TextUtils.isEmpty(shareStr)) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subj));
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareStr);
                startActivity(Intent.createChooser(sendIntent, "Share via"));
            }
        }
        // Logged even when nothing was shared.
        tracker.log("Share_Location_Selected");
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Must be assigned before enableMyLocation, which uses map directly.
        map = googleMap;

        enableMyLocation();

        // The camera centres on a location already known when the map becomes ready; markers and
        // share lines need none.
        if (currentLocation != null) {
            LatLng initPoint = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            moveCamera(initPoint);
        }

        // A fresh list each time the map becomes ready, so share lines are never duplicated.
        shareLines = new ArrayList<>();
        shareLines.clear();

        for (Event e : assessments) {
            // Events missing either coordinate get no marker and no share line. A non-numeric
            // coordinate makes parseDouble throw NumberFormatException. Both format strings take
            // the title, numberOfAssess and daa, in that order.
            if (!TextUtils.isEmpty(e.latitude) && !TextUtils.isEmpty(e.longitude))  {
                addMarker(String.format(getString(R.string.ass_table_gps_dialog_message), e.title, e.numberOfAssess, e.daa), Double.parseDouble(e.latitude), Double.parseDouble(e.longitude));
                shareLines.add(String.format(getString(R.string.ass_table_list_head_title), e.title, e.numberOfAssess, e.daa) + " https://maps.google.com/maps?&z=15&mrt=yp&t=k&q=" + e.latitude + "+" + e.longitude);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // A SecurityException from this lookup jumps to the catch block and skips connect()
            // below, so no location updates start.
            locationManager = (LocationManager) getActivity().getSystemService(getActivity().LOCATION_SERVICE);
            // The last network fix lets the camera center before the first update arrives. If this
            // is null, onMapReady leaves the camera where it is.
            currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if(currentLocation != null) {
                DebugLog.logDebug("TrialLocationGoogleMapFragment", "Last Location " + "Latitude: " + currentLocation.getLatitude() + " , " + "Longitude" + currentLocation.getLongitude());
            } else {
                DebugLog.logDebug("TrialLocationGoogleMapFragment", "userLocation is null");

            }

            // apiClient is built in onCreateView, which runs before onActivityCreated, so it is
            // not null here.
            if (!apiClient.isConnected()) {
                apiClient.connect();
            }
        } catch(SecurityException e) {
            DebugLog.logDebug("TrialLocationGoogleMapFragment", e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                getActivity().onBackPressed();
                break;
            case R.id.btn_share:
                shareLocations();
                break;
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the list that TrialLocationMainFragment.openMap stores under this key.
        assessments = (ArrayList<Event>) getArguments().getSerializable("TrialLocationGoogleMapFragment_BUNDLE");
        DebugLog.logDebug("TrialLocationGoogleMapFragment", "onCreate mBundleAssessmentList===========" + assessments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();

        View rootView = inflater.inflate(R.layout.trial_location_googlemap_fragment, container, false);

        backButton = (Button) rootView.findViewById(R.id.btn_back);
        shareButton = (Button) rootView.findViewById(R.id.btn_share);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // 防止重複產生地圖
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            ft.replace(R.id.map, mapFragment);
            ft.commit();
            // onMapReady is called later, once the map is ready, and only then are the markers
            // placed.
            mapFragment.getMapAsync(this);
        }

        // 初始化API Client及Location Request
        initApiClient();
        initLocationRequest();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        DebugLog.logDebug("TrialLocationGoogleMapFragment", "onDestroy");

        // Updates are removed only while connected, and they stop reaching locationCallback once
        // removed.
        if (apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, locationCallback);
            apiClient.disconnect();
        }

        if (this.getChildFragmentManager().findFragmentById(R.id.map) != null) {
            FragmentTransaction ft = this.getChildFragmentManager().beginTransaction();
            ft.remove(mapFragment);
            ft.commit();
            // Clearing map makes moveCamera ignore any update that still arrives.
            map = null;
        }
    }


    @Override
    public void onConnected(Bundle bundle) {
        DebugLog.logDebug("TrialLocationGoogleMapFragment", "已連線到Google services");

        try {
            // Without location permission this throws SecurityException. The error is logged and
            // no updates are delivered.
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationCallback);
        } catch(SecurityException e) {
            DebugLog.logDebug("TrialLocationGoogleMapFragment", e.getMessage());
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        DebugLog.logDebug("TrialLocationGoogleMapFragment", "Google services連線中斷");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        DebugLog.logDebug("TrialLocationGoogleMapFragment", "Google service連線失敗");

        // SERVICE_MISSING gets an extra log line; other errors get only the general one above.
        if (connectionResult.getErrorCode() == ConnectionResult.SERVICE_MISSING) {
            DebugLog.logDebug("TrialLocationGoogleMapFragment", "裝置沒有安裝Google play服務");
        }
    }
}
