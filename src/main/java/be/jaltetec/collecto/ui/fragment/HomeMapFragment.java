/*
 * Shows a Google map that either lists the collecto stops around the user or follows the user's
 * running order, and swaps the footer child fragment to match. Once the map is ready,
 * iniCurrentOrder picks the nearest running order. Without an order or without a logged user, the
 * stops are fetched over SOAP and drawn. Otherwise stateBehavior maps the order's state string to
 * a state object, redraws the markers and posts a code to mHandlerFragTransaction, which commits
 * the matching footer. Map, marker list, order and nearest stop are fragment fields, while user,
 * taxi, location and stops live in the static ManageUser and ManageCollectoStop holders. Footer
 * click listeners need the view, so requests made before onCreateView are kept in flags and
 * replayed there.
 */
package be.jaltetec.collecto.ui.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import be.jaltetec.collecto.R;
import be.jaltetec.collecto.adapter.InfoWindowAdapterConcrete;
import be.jaltetec.collecto.model.CollectoStop;
import be.jaltetec.collecto.model.Order;
import be.jaltetec.collecto.model.Taxi;
import be.jaltetec.collecto.network.soap.SoapRequest;
import be.jaltetec.collecto.stateManager.ArrivedState;
import be.jaltetec.collecto.stateManager.AssignedState;
import be.jaltetec.collecto.stateManager.CurrentState;
import be.jaltetec.collecto.stateManager.DeleteState;
import be.jaltetec.collecto.stateManager.FinishedState;
import be.jaltetec.collecto.stateManager.ImminentState;
import be.jaltetec.collecto.stateManager.NoShowState;
import be.jaltetec.collecto.stateManager.NotServedState;
import be.jaltetec.collecto.stateManager.OnBoardState;
import be.jaltetec.collecto.stateManager.PendingState;
import be.jaltetec.collecto.stateManager.SearchingState;
import be.jaltetec.collecto.ui.activity.BaseActivity;
import be.jaltetec.collecto.ui.dialogFragment.CollectoStopDetailsDialog;
import be.jaltetec.collecto.ui.dialogFragment.LogInRequirementFragment;
import be.jaltetec.collecto.ui.fragment.footerState.AssignedStateFooterFragment;
import be.jaltetec.collecto.ui.fragment.footerState.ClosestCollectoStopFooterFragment;
import be.jaltetec.collecto.ui.fragment.footerState.OnBoardStateFooterFragment;
import be.jaltetec.collecto.ui.fragment.footerState.PendingStateFooterFragment;
import be.jaltetec.collecto.ui.fragment.footerState.SearchingNearestCollectoFragment;
import be.jaltetec.collecto.util.AddressParserAsyncTask;
import be.jaltetec.collecto.util.AnimationMarker;
import be.jaltetec.collecto.util.CollectoDistance;
import be.jaltetec.collecto.util.CollectoParserANSI;
import be.jaltetec.collecto.util.ManageCollectoStop;
import be.jaltetec.collecto.util.ManageUser;
import be.jaltetec.collecto.util.NetworkChecking;
import be.jaltetec.collecto.util.OrderManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * This fragment display the google map
 */
public class HomeMapFragment extends BaseFragment implements
        InfoWindowAdapterConcrete.InfoWindowShowListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, OnMapReadyCallback {

    /**
     * Tags passed to the fragment managers when the stop details dialog, the order fragment and
     * the login dialog are shown or added.
     */
    private static final String COLLECTO_STOP_DIALOG_FRAG_TRANS = "COLLECTO_STOP_DIALOG_FRAG_TRANS";
    private static final String TAG_ORDER_FRAGMENT = "TAG_ORDER_FRAGMENT";
    private static final String TAG_LOGIN_DIALOG_FRAGMENT = "TAG_LOGIN_DIALOG_FRAGMENT";
    /**
     * Log tag for the connection callbacks; other log calls use their own literal tags.
     */
    private static final String TAG = "HomeMapFragment";

    /**
     * Set only in onMapReady and null until getMapAsync calls back, which is why the location
     * button and onNewOrderState test it before use.
     */
    private GoogleMap mMap;
    /**
     * Views of the current fragment view; null before onCreateView and after onDestroyView, and
     * footer setup checks it to choose between setting a listener and raising a pending flag.
     */
    @Nullable
    private Holder mHolder;
    /**
     * Footer committed by onCreateView while no order is known, until a handler message replaces
     * it.
     */
    private SearchingNearestCollectoFragment mSearchingClosestCollectoStop = new SearchingNearestCollectoFragment();
    /**
     * These footer instances exist up front so the first visibility checks in
     * mHandlerFragTransaction have a non-null, not-yet-added fragment to test; each handler case
     * replaces its field with a fresh newInstance before committing.
     */
    private PendingStateFooterFragment mPendingStateFooterFragment
            = new PendingStateFooterFragment();
    private AssignedStateFooterFragment mAssignedStateFooterFragment =
            new AssignedStateFooterFragment();
    private OnBoardStateFooterFragment mOnBoardStateFooterFragment =
            new OnBoardStateFooterFragment();
    private ClosestCollectoStopFooterFragment mClosestCollectoStopFooterFragment =
            new ClosestCollectoStopFooterFragment();
    /**
     * Built in onCreate, connected in onStart and disconnected in onStop; results arrive in
     * onConnected, onConnectionSuspended and onConnectionFailed.
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Nearest stop to the stored user location, recomputed after stops load and on each location
     * update; while null, updateNearestCollectoLocation only centres on the user.
     */
    private CollectoStop mNearestCollectoStop;
    private SearchBarFragment mSearchBarFragment = new SearchBarFragment();
    /**
     * Looked up again on every map click instead of being kept, so a replaced search bar fragment
     * is the one notified.
     */
    private OnMapTouchListener mMapClickListener;
    private InfoWindowAdapterConcrete mInfoWindowAdapter;
    /**
     * Markers drawn by the latest redraw; each redraw clears the map and starts a new list, so a
     * marker missing from this list is no longer on the map.
     */
    @Nullable
    private List<Marker> mMarkerList;
    /**
     * Last taxi marker added by the assigned or on-board layout; iniCurrentOrder moves it only
     * while mMarkerList still contains it.
     */
    @Nullable
    private Marker mMarkerTaxi = null;
    /**
     * Last order state handed to stateBehavior; it starts empty, so the first non-empty state
     * triggers a redraw, and an equal state on later updates only moves the taxi.
     */
    private String mPreviousState = "";
    /**
     * Set when a footer listener was requested while mHolder was null; onCreateView replays the
     * request, which clears the flag again.
     */
    private boolean mPendingFooterOnOrderClickEvent = false;
    private boolean mPendingFooterOnGoingOrderClickEvent = false;
    /**
     * Becomes true only once the closest-stop footer commits in handler case 0; until then each
     * null SOAP response leads retrySoapRequest to reload the stops after three seconds.
     */
    private boolean mIsSoapRequestSucceed;
    /**
     * Running order chosen by iniCurrentOrder, null when the user has none or after a terminal
     * state in stateBehavior; onCreateView reads it to skip the searching footer, and the
     * ongoing-order listener reads it at click time.
     */
    private Order mOrder;

    /**
     * Creates a new instance of {@link HomeMapFragment}.
     *
     * @return {@link HomeMapFragment}
     */
    public static HomeMapFragment newInstance() {
        // The fragment takes no arguments; its state is rebuilt from the static managers once the
        // map and the location client are ready.
        return new HomeMapFragment();
    }

    @Override
    public void onStart() {
        // onConnected, which reads the last location or asks for permission, runs only after this
        // asynchronous connect succeeds.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create an instance of GoogleAPIClient.
        if (mGoogleApiClient == null) {
            // The fragment registers itself for both connection callbacks, and only the fused
            // location API is added, which onConnected uses for the last known location.
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        // An empty list exists before any redraw, so the first taxi update finds no marker to
        // move; each redraw later replaces this list.
        mMarkerList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; Holder picks up the location button and footer, while the
        // map view and toolbar title are filled in below.
        View view = inflater.inflate(R.layout.fragment_home_map, container, false);
        mHolder = new Holder(view);
        // Changes tool bar title.
        mHolder.toolBarTitle = getActivity().findViewById(R.id.toolbar_title);
        mHolder.toolBarTitle.setText(getString(R.string.app_name));
        // Committed only while no order is known; a handler message later replaces it with the
        // closest-stop footer or an order footer.
        if (mSearchingClosestCollectoStop != null && mOrder == null) {
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right)
                    .replace(R.id.footer, mSearchingClosestCollectoStop)
                    .commit();
        }
        mHolder.mapView = view.findViewById(R.id.mapView);
        // MapView needs its lifecycle forwarded; this onCreate is matched by the onResume,
        // onPause, onLowMemory and onDestroyView forwarding below.
        mHolder.mapView.onCreate(savedInstanceState);

        // Zoom on user location button.
        mHolder.myLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both a ready map and a stored location are required; the camera then animates to
                // the user at zoom 16.
                if (mMap != null && ManageUser.getUserLocation() != null) {
                    mMap.animateCamera(CameraUpdateFactory
                            .newLatLngZoom(
                                    new LatLng(ManageUser.getUserLocation().getLatitude(),
                                            ManageUser.getUserLocation().getLongitude()), 16f));
                }
            }
        });
        // Built before onMapReady, which installs it on the map; the fragment is passed as its
        // InfoWindowShowListener.
        mInfoWindowAdapter = new InfoWindowAdapterConcrete(getActivity(), this);
        // Replays footer listeners requested before the view existed; if both flags are set, the
        // order listener is set second and replaces the ongoing-order one, since a view keeps one
        // click listener.
        if (mPendingFooterOnGoingOrderClickEvent) {
            footerOnGoingOrderClickEvent();
        }
        if (mPendingFooterOnOrderClickEvent) {
            footerOnOrderClickEvent();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (mHolder != null && mHolder.mapView != null) {
            // getMapAsync delivers the map later to onMapReady, which is where mMap gets its
            // value.
            mHolder.mapView.getMapAsync(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mHolder != null) {
            mHolder.mapView.onResume();
        }
        // Taxi broadcasts are received only between onResume and onPause; one sent while paused is
        // not delivered here, and the next broadcast or onMapReady refreshes the order.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mMessageReceiver, new IntentFilter("TAXI_INTENT_TAG"));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mHolder != null) {
            mHolder.mapView.onPause();
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onStop() {
        // Paired with connect in onStart.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setInfoWindowAdapter(mInfoWindowAdapter);
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        // Order state is set up only now because every branch of iniCurrentOrder clears or adds
        // markers on mMap.
        iniCurrentOrder();
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // The listener is resolved per click so whichever fragment currently fills the
                // search bar container is told.
                mMapClickListener = getListener();
                if (mMapClickListener != null) {
                    mMapClickListener.onMapClickListener();
                }
                // A map click undoes onInfoWindowShow: the location button and the search bar come
                // back.
                if (mHolder != null) {
                    mHolder.myLocationBtn.setVisibility(View.VISIBLE);
                }
                getChildFragmentManager().beginTransaction().show(mSearchBarFragment).commit();
            }
        });
        // Enable map toolbar, hide default my location button.
        mMap.getUiSettings().setMapToolbarEnabled(true);
        // The built-in button is turned off because the layout's own myLocationBtn does the
        // zooming.
        mMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Set my location action into the google map.
        if (!isLocationPermissionDenied()) {
            // setMyLocationEnabled needs a location permission, so the location layer is turned on
            // only when fine or coarse is granted.
            mMap.setMyLocationEnabled(true);
        }
    }

    // GoogleApiClient.ConnectionCallbacks Methode
    @Override
    public void onConnected(Bundle connectionHint) {
        // Without either permission both are requested with code 1, which
        // onRequestPermissionsResult matches, and no location is read.
        if (isLocationPermissionDenied()) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        // Only the last known location is read; it can be null right after connecting, and then
        // nothing is updated.
        Location location = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (location != null) {
            ManageUser.updateUserLocation(location);
            updateNearestCollectoLocation(location);
        }
    }

    /**
     * Zoom between the nearest CollectoStop and the current location.
     */
    private void updateNearestCollectoLocation(Location location) {
        // A non-null nearest stop means stops are loaded, so the nearest one is recomputed for the
        // new location and passed to the footer; the camera frames stop and user only when the
        // footer reports that its location information was updated. Before stops load, the camera
        // centres on the user at zoom 16.
        if (mNearestCollectoStop != null) {
            mNearestCollectoStop = getNearestCollectoStop();
            mClosestCollectoStopFooterFragment
                    .onChangeNearestCollectoPosition(mNearestCollectoStop);
            if (mClosestCollectoStopFooterFragment.isLocationInformationUpdate()) {
                setZoomBetweenMarker(new LatLng(mNearestCollectoStop.getLatitude(),
                                mNearestCollectoStop.getLongitude()),
                        new LatLng(location.getLatitude(), location.getLongitude()));
            }
        } else {
            zoomOnUserLocation(location);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Same path as onConnected: store the location globally, then refresh the nearest stop and
        // the camera.
        ManageUser.updateUserLocation(location);
        updateNearestCollectoLocation(location);
    }

    // GoogleMap Listeners
    @Override
    public void onInfoWindowShow() {
        // Hides the location button and search bar while a marker's info window is open; a map
        // click shows them again.
        if (mHolder != null) {
            mHolder.myLocationBtn.setVisibility(View.INVISIBLE);
        }
        getChildFragmentManager().beginTransaction().hide(mSearchBarFragment).commit();
    }

    private void zoomOnUserLocation(Location location) {
        // moveCamera jumps without animation, unlike the location button, at the same zoom 16.
        mMap.moveCamera(CameraUpdateFactory
                .newLatLngZoom(
                        new LatLng(location.getLatitude(), location.getLongitude()), 16f));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull final int[] grantResults) {
        // Code 1 is the request made in onConnected; only the first result, the fine location
        // permission, is checked.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On grant, a new HomeMapFragment replaces this one so its onConnected and
                // onMapReady run with the permission in place; posting defers the transaction
                // until this callback returns, and commitAllowingStateLoss lets it go through even
                // if state was already saved.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        getFragmentManager().beginTransaction()
                                .replace(R.id.frame_container, HomeMapFragment.newInstance())
                                .commitAllowingStateLoss();
                    }
                });
            } else {
                Log.e("MapLocation", getClass().getName() + " - Permission Error");
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // Only logged; no reconnect is attempted here.
        Log.i(TAG, "Google Map - Connection Suspended");
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        // Only logged; no resolution is attempted, so onConnected and its location or permission
        // steps do not follow.
        Log.e(TAG, "Google Map - Connection failed, connection result: "
                + connectionResult.getErrorMessage());
    }

    /**
     * @return true if neither fine nor coarse location permission is granted.
     */
    private boolean isLocationPermissionDenied() {
        // True only when both checks fail, so a coarse-only grant counts as allowed. Example: fine
        // denied, coarse granted gives true && false, which is false.
        return ActivityCompat
                .checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat
                .checkSelfPermission(getActivity(), android.Manifest.permission
                        .ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED;
    }

    // Receives taxi updates and refreshes the current order state.
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The taxi arrives as a parcelable under "TAXI_DATA_ARGS" inside a bundle extra of the
            // same key. This receiver is registered in onResume for "TAXI_INTENT_TAG"
            // and unregistered in onPause.
            Bundle bundle = intent.getBundleExtra("TAXI_DATA_ARGS");
            Taxi taxi = bundle.getParcelable("TAXI_DATA_ARGS");
            // The parsed taxi goes to onNewOrderState, which stores it even when the map cannot be
            // refreshed.
            onNewOrderState(taxi);
        }
    };

    private void onNewOrderState(Taxi taxi) {
        // The taxi is stored before the visibility check, so a hidden fragment or an unready map
        // still picks up the newest taxi on its next iniCurrentOrder.
        ManageUser.setTaxi(taxi);
        if (isVisible() && mMap != null) {
            iniCurrentOrder();
        }
    }

    /**
     * Retrieve the current user order(s), if user order exist initialize map state via {@link #stateBehavior(String)}.
     */
    private void iniCurrentOrder() {
        // Without a user no order can be looked up, so the stop map and ordering footer are shown
        // instead.
        if (ManageUser.getUser() != null) {
            // Among running orders only the nearest is followed on this map.
            mOrder = OrderManager.getNearestOrder(OrderManager.getRunningOrders());
            if (mOrder != null) {
                // Redraws only on a state change. Example: ASSIGNED then ASSIGNED redraws once and
                // the second broadcast only animates the taxi, while ASSIGNED then ON BOARD
                // redraws with the destination layout.
                if (!mPreviousState.equals(mOrder.getOrderState())) {
                    mPreviousState = mOrder.getOrderState();
                    stateBehavior(mOrder.getOrderState());
                }
                if (ManageUser.getTaxi() != null) {
                    // Both coordinates must be present before a LatLng can be built for the
                    // animation.
                    if (ManageUser.getTaxi().getLatitude() != null
                            && ManageUser.getTaxi().getLongitude() != null) {
                        // A map cleared since (new state, stops reloaded) no longer holds it.
                        if (mMarkerList != null && mMarkerList.contains(mMarkerTaxi)) {
                            int index = mMarkerList.indexOf(mMarkerTaxi);
                            // Moves the existing marker to the taxi's new position instead of
                            // redrawing the whole map.
                            AnimationMarker.animateMarker(mMap, mMarkerList.get(index),
                                    new LatLng(ManageUser.getTaxi().getLatitude(),
                                            ManageUser.getTaxi().getLongitude()), false);
                        }
                    }
                }
            } else { // Logged user has no assigned order.
                // A logged user without a running order sees the same stop map and order footer as
                // an anonymous user.
                getAllCollectoStop();
                footerOnOrderClickEvent();
            }
        } else { // Anonymous or non-logged user.
            getAllCollectoStop();
            footerOnOrderClickEvent();
        }
    }

    /**
     * Zoom out on both marker, represent by two specific location {@code centerLocation} &
     * {@code centeredLocation}.
     *
     * @param centerLocation  {@link LatLng}.
     * @param centeredLocation {@link LatLng}.
     */
    private void setZoomBetweenMarker(LatLng centerLocation, LatLng centeredLocation) {
        // The bounds grow to contain both points, so argument order does not matter; 160 is the
        // padding in pixels around them.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(centerLocation);
        builder.include(centeredLocation);
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 160);
        try {
            // newLatLngBounds without a map size throws IllegalStateException if the map has not
            // been laid out yet; the error is logged and the camera stays where it was.
            mMap.animateCamera(cu);
        } catch (IllegalStateException e) {
            Log.e("MapView", e.getMessage() + ", cause by " + e.getCause());
        }
    }

    // NOT SERVED, FINISHED, NO SHOW, DELETED: clear the current order.
    private void stateBehavior(String status) {
        Log.d("status", status);
        // Empty and unknown states fall back to the stop map. Each active state sets its state
        // object on the CurrentState singleton, runs its doAction, redraws the map and sets the
        // ongoing-order footer listener.
        switch (status) {
            case "":
                getAllCollectoStop();
                footerOnOrderClickEvent();
                break;
            case "PENDING":
                CurrentState.getInstance().setState(new PendingState());
                CurrentState.getInstance().getState().doAction(CurrentState.getInstance());
                onPendingOrSearchingMapInit();
                footerOnGoingOrderClickEvent();
                break;
            case "SEARCHING":
                CurrentState.getInstance().setState(new SearchingState());
                CurrentState.getInstance().getState().doAction(CurrentState.getInstance());
                onPendingOrSearchingMapInit();
                footerOnGoingOrderClickEvent();
                break;
            case "ASSIGNED":
                CurrentState.getInstance().setState(new AssignedState());
                CurrentState.getInstance().getState().doAction(CurrentState.getInstance());
                onAssignedMapInit();
                footerOnGoingOrderClickEvent();
                break;
            // APPROACHING reuses AssignedState, so it behaves exactly like ASSIGNED.
            case "APPROACHING": // = ASSIGNED
                CurrentState.getInstance().setState(new AssignedState());
                CurrentState.getInstance().getState().doAction(CurrentState.getInstance());
                onAssignedMapInit();
                footerOnGoingOrderClickEvent();
                break;
            // IMMINENT and ARRIVED get their own state objects but the same map layout and footer
            // as ASSIGNED.
            case "IMMINENT":
                CurrentState.getInstance().setState(new ImminentState());
                CurrentState.getInstance().getState().doAction(CurrentState.getInstance());
                onAssignedMapInit();
                footerOnGoingOrderClickEvent();
                break;
            case "ARRIVED":
                CurrentState.getInstance().setState(new ArrivedState());
                CurrentState.getInstance().getState().doAction(CurrentState.getInstance());
                onAssignedMapInit();
                footerOnGoingOrderClickEvent();
                break;
            // ON BOARD is the only state whose map shows the destination instead of the pickup
            // stop.
            case "ON BOARD":
                CurrentState.getInstance().setState(new OnBoardState());
                CurrentState.getInstance().getState().doAction(CurrentState.getInstance());
                onOnBoardMapInit();
                footerOnGoingOrderClickEvent();
                break;
            case "FINISHED":
                // Terminal states change only the state object and leave map and footer as they
                // were; mOrder stays cleared until the next iniCurrentOrder picks a running order.
                mOrder = null;
                CurrentState.getInstance().setState(new FinishedState());
                CurrentState.getInstance().getState().doAction(CurrentState.getInstance());
                break;
            case "NOT SERVED":
                mOrder = null;
                CurrentState.getInstance().setState(new NotServedState());
                CurrentState.getInstance().getState().doAction(CurrentState.getInstance());
                break;
            case "NO SHOW":
                mOrder = null;
                CurrentState.getInstance().setState(new NoShowState());
                CurrentState.getInstance().getState().doAction(CurrentState.getInstance());
                break;
            case "DELETED":
                mOrder = null;
                CurrentState.getInstance().setState(new DeleteState());
                CurrentState.getInstance().getState().doAction(CurrentState.getInstance());
                break;
            default:
                // Any other string is treated like the empty state.
                getAllCollectoStop();
                footerOnOrderClickEvent();
        }
    }

    /**
     * Permit the user to order the nearest {@link CollectoStop} via
     * {@link be.jaltetec.collecto.ui.fragment.footerState.ClosestCollectoStopFooterFragment}.
     */
    private void footerOnOrderClickEvent() {
        // With no view, only the pending flag is set, and onCreateView applies this later.
        if (mHolder != null) {
            // Footer on order click event.
            mPendingFooterOnOrderClickEvent = false;
            // Replaces any earlier footer listener, such as the ongoing-order one.
            mHolder.footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ManageUser.getUser() != null) {
                        // The nearest stop is read at click time, so a stop recomputed after this
                        // listener was set is the one ordered; before stops load, a logged user's
                        // click does nothing.
                        CollectoStop collecto = mNearestCollectoStop;
                        if (collecto != null) {
                            OrderFragment orderFragment = OrderFragment.newInstance(collecto);
                            // Added on top of frame_container and put on the back stack, so Back
                            // returns to the map.
                            getFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_bottom)
                                    .add(R.id.frame_container, orderFragment, TAG_ORDER_FRAGMENT)
                                    .addToBackStack(null)
                                    .commit();
                        }
                    } else {
                        // Users who are not logged in get a login prompt instead of the order
                        // form.
                        LogInRequirementFragment loginDialogFragment = LogInRequirementFragment.newInstance();
                        loginDialogFragment.show(getChildFragmentManager(),
                                TAG_LOGIN_DIALOG_FRAGMENT);
                    }
                }
            });
        } else {
            // View not created yet, applied in onCreateView.
            mPendingFooterOnOrderClickEvent = true;
        }
    }

    /**
     * Permit the user to track his current order via
     * {@link be.jaltetec.collecto.ui.fragment.footerState.OnBoardStateFooterFragment} &
     * {@link be.jaltetec.collecto.ui.fragment.footerState.AssignedStateFooterFragment} &
     * {@link be.jaltetec.collecto.ui.fragment.footerState.PendingStateFooterFragment}.
     * Open {@link OnGoingOrderFragment}.
     */
    private void footerOnGoingOrderClickEvent() {
        if (mHolder != null) {
            mPendingFooterOnGoingOrderClickEvent = false;
            // Same pattern as footerOnOrderClickEvent; mOrder is read when the footer is tapped,
            // not when the listener is set.
            mHolder.footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Open the ongoing order recap.
                    OnGoingOrderFragment onGoingOrderFragment = OnGoingOrderFragment
                            .newInstance(mOrder);
                    // Added without a tag and with an enter animation only.
                    getFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.enter_from_bottom, 0)
                            .add(R.id.frame_container, onGoingOrderFragment)
                            .addToBackStack(null)
                            .commit();
                }
            });
        } else {
            // View not created yet, applied in onCreateView.
            mPendingFooterOnGoingOrderClickEvent = true;
        }
    }

    /**
     * Retrieve all CollectoStop, if the network is available. Update view status.
     */
    private void getAllCollectoStop() {
        // The request is sent only when connected; offline, an alert is shown if the fragment is
        // still attached, and no retry is scheduled.
        if (NetworkChecking.isConnected(getActivity())) {
            // Execute request.
            new SoapRequest() {
                @Override
                protected void onPostExecute(String value) {
                    // onPostExecute runs on the main thread, so the map can be changed here; a
                    // null response schedules a retry instead.
                    if (value != null) {
                        // Instantiate every CollectoStop.
                        ManageCollectoStop.setInstance(CollectoParserANSI.fromANSI(value));
                        // Clearing removes every marker, taxi included, so the list is rebuilt to
                        // match what the map now holds.
                        mMap.clear();
                        mMarkerList = new ArrayList<>();

                        for (CollectoStop collecto : ManageCollectoStop.getInstance()) {
                            Marker marker = mMap.addMarker(new MarkerOptions()
                                    .position(new LatLng(collecto.getLatitude(),
                                            collecto.getLongitude()))
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.collecto_stop_ico)));
                            mMarkerList.add(marker);
                        }
                        // Framed on nearest stop and user only when both exist; otherwise the
                        // camera stays put.
                        mNearestCollectoStop = getNearestCollectoStop();
                        if (mNearestCollectoStop != null &&
                                ManageUser.getUserLocation() != null) {
                            setZoomBetweenMarker(new LatLng(mNearestCollectoStop.getLatitude(),
                                            mNearestCollectoStop.getLongitude()), new LatLng(
                                            ManageUser.getUserLocation().getLatitude(),
                                            ManageUser.getUserLocation().getLongitude()));
                        }

                        // On collecto stop info window click event.
                        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(Marker marker) {
                                // Markers carry no stop reference, so the stop is found by exact
                                // coordinate equality with the tapped marker, and the first match
                                // opens its details dialog.
                                LatLng markerLatLng = marker.getPosition();
                                for (CollectoStop collecto : ManageCollectoStop.getInstance()) {
                                    LatLng collectoLatLng = new LatLng(collecto.getLatitude(),
                                            collecto.getLongitude());
                                    if (markerLatLng.latitude == collectoLatLng.latitude
                                            && markerLatLng.longitude == collectoLatLng.longitude) {
                                        // Open CollectoStopDetailsDialog.
                                        CollectoStopDetailsDialog detailsDialog = CollectoStopDetailsDialog
                                                .newInstance(collecto);
                                        detailsDialog.show(getChildFragmentManager(), COLLECTO_STOP_DIALOG_FRAG_TRANS);
                                        return;
                                    }
                                }
                            }
                        });
                        // Code 0 makes the handler commit the closest-stop footer and the search
                        // bar.
                        mHandlerFragTransaction.sendEmptyMessage(0);
                    } else {
                        retrySoapRequest();
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (getActivity() != null) { // Network error message.
            ((BaseActivity) getActivity()).displayConnectionLostAlert();
        }
    }

    /**
     * Launches again {@link #getAllCollectoStop()} in 3 seconds.
     */
    private void retrySoapRequest() {
        // The Handler posts to the main thread's looper, since this runs from onPostExecute; the
        // flag cancels the reload if a load has reached the footer in the meantime, and each
        // further null response queues another attempt three seconds later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!mIsSoapRequestSucceed) {
                    getAllCollectoStop();
                }
            }
        }, 3000);
    }

    /**
     * @return the nearest CollectoStop {@link CollectoStop} from the user.
     */
    private CollectoStop getNearestCollectoStop() {
        // Delegates to CollectoDistance with the stored user location and the shared stop list.
        return CollectoDistance
                .calculateClosestCollectoStop(ManageUser.getUserLocation(),
                        ManageCollectoStop.getInstance());
    }

    /**
     * Set the map via pending or searching state.<br>
     * - Order pin marker on {@link Order#getCollectoStop()}.<br>
     * - If {@link ManageUser#getUserLocation()} exists, zoom out on user location & order {@link Marker}.<br>
     * Open {@link PendingStateFooterFragment}.
     */
    private void onPendingOrSearchingMapInit() {
        // Needs mOrder and its stop; the map and marker list are reset so only the pickup stop is
        // shown.
        mMap.clear();
        mMarkerList = new ArrayList<>();
        // Order collecto stop marker.
        Marker markerOrder = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(mOrder.getCollectoStop().getLatitude(),
                        mOrder.getCollectoStop().getLongitude()))
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.closest_stop_ico)));
        mMarkerList.add(markerOrder);
        // Framed on user and pickup stop only when a location is known.
        if (ManageUser.getUserLocation() != null) {
            setZoomBetweenMarker(new LatLng(ManageUser.getUserLocation().getLatitude(),
                    ManageUser.getUserLocation().getLongitude()),
                    new LatLng(markerOrder.getPosition().latitude, markerOrder.getPosition().longitude));
        }
        // Send empty message to initialized order fragment.
        mHandlerFragTransaction.sendEmptyMessage(1);
    }

    /**
     * Set the map via assigned state.<br>
     * - Order pin marker on {@link Order#getCollectoStop()}.<br>
     * - Taxi pin marker if {@link ManageUser#getTaxi()} exists.<br>
     * - If {@link ManageUser#getUserLocation()} & the taxi marker exist, zoom out on both.<br>
     * Open {@link AssignedStateFooterFragment}.
     */
    private void onAssignedMapInit() {
        // Clearing also removes any previous taxi marker; a new one is added below when a taxi is
        // stored and kept in mMarkerList so taxi broadcasts can animate it.
        mMap.clear();
        mMarkerList = new ArrayList<>();
        // Order collecto stop marker.
        Marker markerOrder = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(mOrder.getCollectoStop().getLatitude(),
                        mOrder.getCollectoStop().getLongitude()))
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.closest_stop_ico)));
        mMarkerList.add(markerOrder);
        // Display taxi marker location if exists.
        if (ManageUser.getTaxi() != null) {
            mMarkerTaxi = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(ManageUser.getTaxi().getLatitude(), ManageUser.getTaxi().getLongitude()))
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.marker_taxi_ico)));
            mMarkerList.add(mMarkerTaxi);
        }
        // Framed on user and taxi; the pickup stop is not part of the bounds.
        if (ManageUser.getUserLocation() != null && mMarkerTaxi != null) {
            setZoomBetweenMarker(new LatLng(ManageUser.getUserLocation().getLatitude(),
                    ManageUser.getUserLocation().getLongitude()),
                    new LatLng(mMarkerTaxi.getPosition().latitude, mMarkerTaxi.getPosition().longitude));
        }
        // Code 2 commits the assigned footer with the current order and taxi.
        mHandlerFragTransaction.sendEmptyMessage(2);
    }

    /**
     * Set the map via on board state.<br>
     * - Destination pin marker from {@link Order#getDestination()}.<br>
     * - Taxi pin marker if {@link ManageUser#getTaxi()} exists.<br>
     * - If destination & taxi marker exist, zoom out on both {@link Marker}.<br>
     * Open {@link OnBoardStateFooterFragment}.
     */
    private void onOnBoardMapInit() {
        // The destination string is turned into a LatLng off the main thread, with the activity
        // passed along; markers are drawn in onPostExecute once it arrives.
        new AddressParserAsyncTask() {
            @Override
            protected void onPostExecute(LatLng destination) {
                // The map is cleared only when the result arrives, so the previous layout stays
                // until then; a null destination draws just the taxi.
                mMap.clear();
                mMarkerList = new ArrayList<>();
                // Destination location marker
                if (destination != null) {
                    Marker markerDestination = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(destination.latitude, destination.longitude))
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.closest_stop_ico)));
                    mMarkerList.add(markerDestination);
                }
                // Display taxi marker location.
                if (ManageUser.getTaxi() != null) {
                    mMarkerTaxi = mMap.addMarker(new MarkerOptions()
                            .position(new LatLng(ManageUser.getTaxi().getLatitude(), ManageUser.getTaxi().getLongitude()))
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.marker_taxi_ico)));
                    mMarkerList.add(mMarkerTaxi);
                }
                // Framed on destination and taxi only when both exist.
                if (destination != null && mMarkerTaxi != null) {
                    setZoomBetweenMarker(destination, new LatLng(mMarkerTaxi.getPosition().latitude, mMarkerTaxi.getPosition().longitude));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getActivity(), mOrder.getDestination());
        // Sent right away, so the on-board footer can appear before the destination lookup
        // finishes.
        mHandlerFragTransaction.sendEmptyMessage(3);
    }

    /**
     * Launches footer state child fragment throughout {@link Handler.Callback#handleMessage(Message)}.
     */
    private Handler mHandlerFragTransaction = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each code commits one footer: 0 closest stop plus the search bar, 1 pending, 2
            // assigned, 3 on board. A footer is replaced only while the current instance is not
            // visible, so a repeated message for a shown footer does nothing; commits after state
            // is saved throw IllegalStateException, which is logged.
            switch (msg.what) {
                case 0:
                    // Case 0 also needs a user location; without one the footer stays as it is and
                    // mIsSoapRequestSucceed stays false.
                    if (mClosestCollectoStopFooterFragment != null
                            && !mClosestCollectoStopFooterFragment.isVisible() &&
                            ManageUser.getUserLocation() != null) {
                        mClosestCollectoStopFooterFragment = ClosestCollectoStopFooterFragment
                                .newInstance(mNearestCollectoStop);
                        try {
                            getChildFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right)
                                    .replace(R.id.footer, mClosestCollectoStopFooterFragment)
                                    .commit();
                            // Set only after the commit call returns without an exception, which
                            // stops retrySoapRequest from reloading.
                            mIsSoapRequestSucceed = true;
                        } catch (IllegalStateException e) {
                            Log.e("IllegalStateException", e.getMessage() + " caused by " + e.getCause());
                        }
                    }
                    try {
                        // The search bar is placed on every code 0, even when the footer step was
                        // skipped.
                        getChildFragmentManager().beginTransaction()
                                .replace(R.id.searchBarContainer, mSearchBarFragment)
                                .commit();
                    } catch (IllegalStateException e) {
                        Log.e("IllegalStateException", e.getMessage() + " caused by " + e.getCause());
                    }
                    break;
                case 1:
                    if (mPendingStateFooterFragment != null
                            && !mPendingStateFooterFragment.isVisible()) {
                        // Fresh instances carry the current order, and for assigned and on board
                        // also the stored taxi, as arguments.
                        mPendingStateFooterFragment = PendingStateFooterFragment
                                .newInstance(mOrder);
                        try {
                            getChildFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right)
                                    .replace(R.id.footer, mPendingStateFooterFragment)
                                    .commit();
                        } catch (IllegalStateException e) {
                            Log.e("IllegalStateException", e.getMessage() + " caused by " + e.getCause());
                        }
                    }
                    break;
                case 2:
                    if (mAssignedStateFooterFragment != null
                            && !mAssignedStateFooterFragment.isVisible()) {
                        mAssignedStateFooterFragment = AssignedStateFooterFragment
                                .newInstance(mOrder, ManageUser.getTaxi());
                        try {
                            getChildFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right)
                                    .replace(R.id.footer, mAssignedStateFooterFragment)
                                    .commit();
                        } catch (IllegalStateException e) {
                            Log.e("IllegalStateException", e.getMessage() + " caused by " + e.getCause());
                        }
                    }
                    break;
                case 3:
                    if (mOnBoardStateFooterFragment != null
                            && !mOnBoardStateFooterFragment.isVisible()) {
                        mOnBoardStateFooterFragment = OnBoardStateFooterFragment
                                .newInstance(mOrder, ManageUser.getTaxi());
                        try {
                            getChildFragmentManager().beginTransaction()
                                    .setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right)
                                    .replace(R.id.footer, mOnBoardStateFooterFragment)
                                    .commit();
                        } catch (IllegalStateException e) {
                            Log.e("IllegalStateException", e.getMessage() + " caused by " + e.getCause());
                        }
                    }
                    break;
            }
            // Every message, unknown codes included, is reported as handled.
            return true;
        }
    });

    /**
     * @return the {@link FrameLayout} footer.
     */
    @Nullable
    public FrameLayout getFooter() {
        // Null before onCreateView and after onDestroyView, so callers must check the result.
        return mHolder != null ? mHolder.footer : null;
    }

    /**
     * @return the ImageButton to zoom on user location.
     */
    @Nullable
    public ImageButton getMyLocationBtn() {
        // Null outside the view lifecycle, like getFooter.
        return mHolder != null ? mHolder.myLocationBtn : null;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mHolder != null) {
            // Forwarded as MapView requires, and skipped when no view exists.
            mHolder.mapView.onLowMemory();
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the holder makes later footer calls set their pending flags instead of touching
        // dead views. Pending handler messages are dropped so no child transactions run without a
        // view. The map view's destroy is forwarded here, while the holder still holds it.
        if (mHolder != null && mHolder.mapView != null) {
            mHolder.mapView.onDestroy();
        }
        mHolder = null;
        mHandlerFragTransaction.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Implemented by the child fragment in the search bar container to be notified of map clicks.
     */
    public interface OnMapTouchListener {
        /**
         * Called on each map click from the listener installed in onMapReady.
         */
        void onMapClickListener();
    }

    /**
     * @return a instance of {@link OnMapTouchListener}.
     */
    @Nullable
    private OnMapTouchListener getListener() {
        // Null when the container is empty or its fragment does not implement the interface.
        Fragment f = getChildFragmentManager().findFragmentById(R.id.searchBarContainer);
        return f instanceof OnMapTouchListener ? (OnMapTouchListener) f : null;
    }

    /**
     * Static class {@link Holder} act as Holder for this {@link HomeMapFragment} UI items.
     */
    private static class Holder {
        /**
         * mapView and toolBarTitle are assigned in onCreateView, the title from the activity's
         * toolbar rather than this fragment's view.
         */
        private MapView mapView;
        private TextView toolBarTitle;
        private ImageButton myLocationBtn;
        private FrameLayout footer;

        public Holder(View view) {
            // Only the location button and the footer are looked up here.
            myLocationBtn = view.findViewById(R.id.myLocationButton);
            footer = view.findViewById(R.id.footer);
        }
    }
}
