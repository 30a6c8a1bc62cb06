/*
 * Lets the user pick a destination by typed address, by a LatLng from the map callback or by a
 * place returned from another activity. It then watches the device location until it comes within
 * a chosen radius and raises an alarm. onResume feeds gpsListener, which keeps currentLocation and
 * the drawn route current. Run sets tracking and starts a Timer that registers approachListener
 * every 90 seconds; approachListener hands over to arrivalListener within 3000 m, and
 * arrivalListener fires startAlarm inside alertRadius. Fields such as currentLocation,
 * destinationLocation, tracking, alarmActive and the map shapes are shared by these listeners, the
 * dialogs and background threads, and one ongoing notification is rebuilt from notificationView
 * under one fixed id.
 */
package dorletor.bussleep;

import a.i.a.d;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import b.b.b.a.i.c_2;
import b.b.b.a.i.e;
import b.b.b.a.i.h.f;
import b.b.b.a.i.h.g;
import b.b.b.a.i.h.i;
import b.b.b.a.i.h.j;
import b.b.b.a.i.h.k;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * It passes itself to the map fragment in onCreate; map stays null until a(c_2) stores the object
 * it receives, and updateRoute checks for that.
 */
public class MapsActivity extends d implements e {
    /**
     * Set only by a long press on the intro button; every writeLog call is gated on it.
     */
    public boolean debugMode = false;
    /**
     * Raised on each address edit; a pending lookup thread compares its copy against it after 500
     * ms and quits if they differ, so only the last edit is geocoded.
     */
    public int searchId = 0;
    public LocationManager locationManager;
    /**
     * currentLocation comes from the listeners or the last known network fix. destinationLocation
     * is built by whoever picks a target and must be set before setDestination runs, since that
     * method reads it for the distance text.
     */
    public Location currentLocation, destinationLocation;
    /**
     * True from the Run confirmation until Stop or arrival; it blocks address searches and guards
     * the arrival branch from firing twice.
     */
    public boolean tracking;
    /**
     * alarmPlayer plays the user-chosen song and tonePlayer plays the bundled tone when no song is
     * playing; the arrival dialog's OK releases and nulls both.
     */
    public MediaPlayer alarmPlayer, tonePlayer;
    public Button startButton;
    public RemoteViews notificationView;
    public NotificationManager notificationManager;
    public a.f.d.f notificationBuilder;
    public PendingIntent notificationIntent;
    public EditText addressInput;
    /**
     * Created fresh at each Run; cancelled on hand-over to arrivalListener, on arrival, on Stop
     * and in onDestroy.
     */
    public Timer updateTimer;
    /**
     * destinationCoords holds the target as two comma-joined numbers, the same shape
     * onActivityResult splits for a chosen place; both fields feed addFavorite.
     */
    public String destinationName, destinationCoords;
    public i routeLine;
    public f destinationMarker;
    public b.b.b.a.i.h.d currentCircle, radiusCircle;
    public b.b.b.a.i.h.e currentCircleOptions = new b.b.b.a.i.h.e();
    public b.b.b.a.i.h.e radiusCircleOptions = new b.b.b.a.i.h.e();
    public j polylineOptions = new j();
    /**
     * Seek bar progress p maps to p*900/100+100, so 0 gives 100 and 100 gives 1000;
     * arrivalListener compares it against whole meters, the Start check against the float
     * distance.
     */
    public int alertRadius = 800; //meter
    public c_2 map;
    public DecimalFormat distanceFormat = new DecimalFormat("#0.0");
    /**
     * Keeps startAlarm's background loop running; only the arrival dialog's OK clears it.
     */
    public boolean alarmActive = false;
    public Button deleteTextButton, zoomInButton, zoomOutButton, mapTypeButton;
    public TextView resultText, radiusText;
    public SeekBar radiusSeekBar;

    {
        // Circle around the current position
        currentCircleOptions.c = 30.0;
        currentCircleOptions.e = 0xAA0055FF;
        currentCircleOptions.f = 0xAA0055FF;
        // Alert radius circle around the destination
        radiusCircleOptions.c = 800.0;
        radiusCircleOptions.e = 0x66FF0000;
        radiusCircleOptions.f = 0x66FF0000;
        // Line from the current position to the destination
        polylineOptions.c = 5.0F;
        polylineOptions.d = 0x8800FF00;
    }

    /**
     * Registered in onResume and removed in onStop; it only records the fix and redraws, and plays
     * no part in arrival detection.
     */
    public LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            currentLocation = location;
            updateRoute();
        }
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {}
        @Override
        public void onProviderEnabled(String s) {}
        @Override
        public void onProviderDisabled(String s) {}
    };

    /**
     * Final stage of tracking, registered by approachListener within 3000 m at 1 s GPS and 10 s
     * network intervals. Each fix refreshes the notification text. The first fix inside
     * alertRadius while tracking is set stops tracking, unregisters this listener, cancels the
     * timer and raises the alarm and a dialog.
     */
    public LocationListener arrivalListener = new LocationListener() {
        @SuppressLint("MissingPermission")
        @Override
        public void onLocationChanged(Location location) {
            float distance = location.distanceTo(destinationLocation);
            notificationView.setTextViewText(R.id.tvStatus, getString(R.string.distanceLeft) + distanceFormat.format(distance/1000f) + " km!");
            // Every notify uses the one fixed id, so each update replaces the same notification
            // and the dialog's cancel removes it.
            notificationManager.notify(26041994, notificationBuilder.a());
            // Truncation to whole meters: 799.9 m becomes 799, which is still under the default
            // 800 radius.
            int distanceMeter = (int)distance;
            if (distanceMeter < alertRadius) {
                // Clearing tracking before anything else means any further fix inside the radius
                // returns here, so the alarm and dialog are raised once.
                if (!tracking) return;
                tracking = false;
                // alarmActive must be true before startAlarm, whose loop exits as soon as it reads
                // false.
                alarmActive = true;
                startAlarm();
                locationManager.removeUpdates(arrivalListener);
                // The timer was already cancelled at hand-over; a second cancel on a
                // java.util.Timer has no effect.
                updateTimer.cancel();
                startButton.setBackgroundResource(R.drawable.btn_start);
                notificationView.setTextViewText(R.id.tvStatus, "Destination Reach!");
                notificationManager.notify(26041994, notificationBuilder.a());
                if (debugMode) writeLog("Destination reach!");

                // Not cancelable, so the alarm can only be silenced through OK.
                new AlertDialog.Builder(MapsActivity.this)
                        .setIcon(R.drawable.stop)
                        .setCancelable(false)
                        .setTitle(getString(R.string.destinationReach))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Stops the service, releases the song and tone players and ends
                                // the vibration loop, then clears the notification.
                                stopService(new Intent(MapsActivity.this, NotificationService.class));
                                if (alarmPlayer != null) {
                                    alarmPlayer.stop();
                                    alarmPlayer.release();
                                    alarmPlayer = null;
                                }
                                if (tonePlayer != null) {
                                    tonePlayer.release();
                                    tonePlayer = null;
                                }
                                alarmActive = false;
                                notificationManager.cancel(26041994);
                            }
                        })
                        .show();
            }
            // Reached outside the radius or on the first arrival; a repeat fix inside the radius
            // returns earlier without logging.
            if (debugMode) writeLog("Tracking: " + distanceMeter + location);
        }
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {}
        @Override
        public void onProviderEnabled(String s) {}
        @Override
        public void onProviderDisabled(String s) {
            notificationView.setTextViewText(R.id.tvStatus, "Warning: Location is disabled");
            notificationManager.notify(26041994, notificationBuilder.a());
        }
    };

    /**
     * Coarse stage of tracking. The Run timer registers it every 90 s; it takes up to four fixes
     * and then unregisters itself until the next tick. Once a fix is within 3000 m it hands over
     * to arrivalListener and cancels the timer so it is not registered again.
     */
    public LocationListener approachListener = new LocationListener() {
        public int fixCount = 0;
        @SuppressLint("MissingPermission")
        @Override
        public void onLocationChanged(Location location) {
            float distance = location.distanceTo(destinationLocation);
            notificationView.setTextViewText(R.id.tvStatus, getString(R.string.distanceLeft) + distanceFormat.format(distance/1000f) + " km");
            notificationManager.notify(26041994, notificationBuilder.a());
            // fixCount is kept across timer ticks: the fourth fix (count 4 > 3) resets it and
            // unregisters, so each tick yields at most four fixes.
            fixCount++;
            if (fixCount > 3) {
                fixCount = 0;
                locationManager.removeUpdates(approachListener);
            }
            int distanceMeter = (int)distance;
            // The 3000 m hand-over is a fixed distance, separate from alertRadius; e.g. a fix at
            // 2500 m switches to arrivalListener, which raises the alarm once the distance falls
            // under the chosen radius.
            if (distanceMeter < 3000) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, arrivalListener);
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, arrivalListener);
                locationManager.removeUpdates(approachListener);
                // Cancelling the timer stops it from registering approachListener again after the
                // switch.
                updateTimer.cancel();
                if (debugMode) writeLog("activeTracking: " + alertRadius);
            }
            if (debugMode) writeLog(fixCount + "onLocationChanged: " + distanceMeter + location);
        }
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {}
        @Override
        public void onProviderEnabled(String s) {}
        @Override
        public void onProviderDisabled(String s) {
            notificationView.setTextViewText(R.id.tvStatus, "Warning: Location is disabled");
            notificationManager.notify(26041994, notificationBuilder.a());
        }
    };

    /**
     * Called with the map object, which is kept in map. If a fix already exists the
     * current-position circle is drawn. The c_2.a_2 callback turns each LatLng it receives into
     * destinationLocation and calls setDestination with a null name, so the name comes from
     * reverse geocoding and the view is not moved.
     */
    @Override
    public void a(c_2 googleMap) {
        map = googleMap;
        if (currentLocation != null) {
            map.b(b.b.b.a.i.b_2.a(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude())));
            map.a(b.b.b.a.i.b_2.a(15.0F));
            currentCircleOptions.b = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
            if (currentCircle != null) currentCircle.a();
            currentCircle = map.a(currentCircleOptions);
        }
        map.a(new c_2.a_2() {
            @Override
            public void a(LatLng latLng) {
                // The provider name is only a tag; distanceTo uses just the coordinates set below.
                destinationLocation = new Location(LocationManager.NETWORK_PROVIDER);
                destinationLocation.setLatitude(latLng.b);
                destinationLocation.setLongitude(latLng.c);
                setDestination(latLng, null);
            }
        });
    }

    /**
     * Redraws the current-position circle from currentLocation and, once a destination exists,
     * rebuilds the two-point route from the current position to the destination. Called from
     * gpsListener after it stores a fix and from onResume after a non-null check, so
     * currentLocation is set here.
     */
    public void updateRoute() {
        if (map == null) return;

        if (currentCircle != null) currentCircle.a();
        currentCircleOptions.b = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
        currentCircle = map.a(currentCircleOptions);
        if (destinationLocation != null) {
            if (routeLine != null) routeLine.a();
            // A fresh options object each time keeps the list at exactly two points; adding to the
            // old one would append to its earlier points.
            polylineOptions = new j();
            polylineOptions.c = 5.0F;
            polylineOptions.d = 0x8800FF00;
            polylineOptions.b.add(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
            polylineOptions.b.add(new LatLng(destinationLocation.getLatitude(), destinationLocation.getLongitude()));
            routeLine = map.a(polylineOptions);
        }
    }

    /**
     * Wires every view and listener and prepares the notification channel and builder that the
     * tracking listeners use later. It then asks for location permission if it is missing and runs
     * checkRegistration until that succeeds. Location updates themselves start in onResume, not
     * here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        AdView adView = findViewById(R.id.adView);
        adView.a(new b.b.b.a.a.d.a_2().a());

        SupportMapFragment mapFragment = (SupportMapFragment) g()
                .a(R.id.map);
        mapFragment.a(this);

        resultText = findViewById(R.id.tvResult);

        // A long press turns on debug logging. It first asks for storage access with request code
        // 111, which onRequestPermissionsResult ignores, so the activity is not restarted.
        findViewById(R.id.btShowIntro).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                Toast.makeText(MapsActivity.this, "Debug mode!", Toast.LENGTH_SHORT).show();
                debugMode = true;
                return false;
            }
        });

        // Zoom in the map
        zoomInButton = findViewById(R.id.btZoomIn);
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                b.b.b.a.i.a_2 update;
                try {
                    // Both zoom buttons follow one pattern: a raw call on the delegate returns a
                    // binder, which is wrapped and handed to the map. The RemoteException is
                    // rethrown inside k, which must be unchecked because onClick declares no
                    // exceptions.
                    b.b.b.a.h.e.a_2 delegate = b.b.b.a.i.b_2.a();
                    Parcel parcel = delegate.a(1, delegate.a());
                    b.b.b.a.e.b_2 wrapper = b.b.b.a.e.b_2.a_2.a(parcel.readStrongBinder());
                    parcel.recycle();
                    update = new b.b.b.a.i.a_2(wrapper);
                } catch (RemoteException e) {
                    throw new k(e);
                }
                map.a(update);
            }
        });

        // Zoom out the map
        zoomOutButton = findViewById(R.id.btZoomOut);
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                b.b.b.a.i.a_2 update;
                try {
                    b.b.b.a.h.e.a_2 delegate = b.b.b.a.i.b_2.a();
                    Parcel parcel = delegate.a(2, delegate.a());
                    b.b.b.a.e.b_2 wrapper = b.b.b.a.e.b_2.a_2.a(parcel.readStrongBinder());
                    parcel.recycle();
                    update = new b.b.b.a.i.a_2(wrapper);
                } catch (RemoteException e) {
                    throw new k(e);
                }
                map.a(update);
            }
        });

        // View my position on map
        Button showXY = findViewById(R.id.btLocate);
        showXY.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Does nothing without a fix, since the position comes from currentLocation.
                if (currentLocation != null) {
                    map.b(b.b.b.a.i.b_2.a(new LatLng(currentLocation
                            .getLatitude(), currentLocation.getLongitude())));
                    map.a(b.b.b.a.i.b_2.a(14.0F));
                }
            }
        });

        // Switch map between normal (1) and satellite (2)
        mapTypeButton = findViewById(R.id.btMapType);
        mapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any type other than 1 falls back to 1, so the button only cycles between the two
                // types.
                int type = map.a();
                if (type == 1) {
                    map.a(2);
                } else {
                    map.a(1);
                }
            }
        });

        addressInput = findViewById(R.id.etAddressName);
        addressInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(final Editable editable) {
                // While tracking, edits to the field are ignored so a running trip's destination
                // cannot change.
                if (tracking) return;
                searchId++;
                resultText.setText("");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The id is read when the thread starts and checked after the 500 ms
                        // pause. E.g. typing two letters quickly raises searchId to 2, so the
                        // first thread finds 2 != 1 and exits, leaving one lookup.
                        int currentId = searchId;
                        SystemClock.sleep(500);
                        if (currentId != searchId) return;
                        try {
                            // The blocking Geocoder lookup runs off the UI thread and asks for at
                            // most one match; the result is applied back on the UI thread because
                            // it touches views and map objects.
                            final List<Address> addressList = new Geocoder(MapsActivity.this).getFromLocationName(editable.toString(), 1);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // With no match the not-found text is shown and a() is called
                                    // on each existing destination shape; destinationLocation
                                    // keeps its previous value.
                                    if (addressList.size() == 0) {
                                        resultText.setText(getString(R.string.notFound));
                                        if (destinationMarker != null) destinationMarker.a();
                                        if (routeLine != null) routeLine.a();
                                        if (radiusCircle != null) radiusCircle.a();
                                    } else {
                                        destinationLocation = new Location(LocationManager.NETWORK_PROVIDER);
                                        destinationLocation.setLatitude(addressList.get(0).getLatitude());
                                        destinationLocation.setLongitude(addressList.get(0).getLongitude());
                                        LatLng address = new LatLng(destinationLocation.getLatitude(), destinationLocation.getLongitude());
                                        // Passing the address line as the name makes
                                        // setDestination move the view to the result and skip
                                        // reverse geocoding.
                                        setDestination(address, addressList.get(0).getAddressLine(0));
                                    }
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from API 26; the same channel id is passed to the builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("channel-busSleep", "ChannelName-busSleep", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationIntent = PendingIntent.getActivity(this, 0, new Intent(this, MapsActivity.class), 0);

        // Every listener rewrites tvStatus in this layout before re-notifying.
        notificationView = new RemoteViews(getPackageName(), R.layout.notification_layout);

        notificationBuilder = new a.f.d.f(this, "channel-busSleep");
        notificationBuilder.N.icon = R.drawable.ic_notification;
        notificationBuilder.F = notificationView;
        notificationBuilder.a(Notification.FLAG_ONLY_ALERT_ONCE, true);
        notificationBuilder.f = notificationIntent;

        deleteTextButton = findViewById(R.id.btDeleteText);
        startButton = findViewById(R.id.btStart);
        radiusSeekBar = findViewById(R.id.seekbar);
        radiusText = findViewById(R.id.tvRadius);

        deleteTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addressInput.setText("");
            }
        });

        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Multiplying before dividing keeps integer precision: progress 50 gives
                // 50*900/100+100 = 550, and progress 1 gives 109.
                alertRadius = (i * 900 / 100 + 100);
                radiusText.setText(alertRadius + "m");
                radiusCircleOptions.c = alertRadius;
                // The circle is redrawn only once one exists, after a destination is set;
                // otherwise the new radius takes effect at the next setDestination through
                // radiusCircleOptions.
                if (radiusCircle != null) {
                    radiusCircle.a();
                    radiusCircle = map.a(radiusCircleOptions);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("MissingPermission")
            @Override
            public void onClick(View view) {
                // Each branch below assigns dialog, so the show at the end always has one.
                AlertDialog.Builder dialog = null;
                if (!tracking) {
                    // Checks run in order: a fix, GPS on, a destination, then not already inside
                    // the radius. E.g. with radius 800 and 650 m to go, the already-reached dialog
                    // is shown instead of starting.
                    if (currentLocation == null) {
                        dialog = new AlertDialog.Builder(MapsActivity.this).setIcon(R.mipmap.ic_launcher).setTitle(getString(R.string.warning)).setMessage(getString(R.string.cannotGetLocation)).setPositiveButton("Ok", null);
                    } else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        dialog = new AlertDialog.Builder(MapsActivity.this).setIcon(R.mipmap.ic_launcher).setTitle(getString(R.string.warning)).setMessage(getString(R.string.gpsIsOff)).setPositiveButton("Ok", null);
                    } else if (destinationLocation == null) {
                        dialog = new AlertDialog.Builder(MapsActivity.this).setIcon(R.mipmap.ic_launcher).setTitle(getString(R.string.warning)).setMessage(getString(R.string.pleaseSetDestination)).setPositiveButton("Ok", null);
                    } else if (destinationLocation.distanceTo(currentLocation) < alertRadius) {
                        dialog = new AlertDialog.Builder(MapsActivity.this).setIcon(R.mipmap.ic_launcher).setTitle("Bus sleep").setMessage(getString(R.string.alreadyReach)).setPositiveButton("Ok", null);
                    } else {
                        SharedPreferences sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
                        // showWarning defaults to true, so the extra warning dialog appears until
                        // the user presses the not-show-again button.
                        boolean showWarning = sharedPreferences.getBoolean("showWarning", true);
                        if (!showWarning) {
                            dialog = new AlertDialog.Builder(MapsActivity.this).setIcon(R.mipmap.ic_launcher).setTitle("Bus sleep").setMessage(getString(R.string.noticeStart) + " " + distanceFormat.format(destinationLocation.distanceTo(currentLocation)/1000f) + " km")
                                    .setPositiveButton(getString(R.string.run), new DialogInterface.OnClickListener() {
                                        @SuppressLint("MissingPermission")
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // This start sequence is repeated in the warning
                                            // dialog's Run below. Both copies must change together.
                                            tracking = true;
                                            startButton.setBackgroundResource(R.drawable.btn_stop);
                                            map.a(b.b.b.a.i.b_2.a(12.0F));
                                            notificationBuilder.f = notificationIntent;
                                            startService(new Intent(MapsActivity.this, NotificationService.class));
                                            updateTimer = new Timer();
                                            // A Timer thread has no Looper, and
                                            // requestLocationUpdates without a Looper argument
                                            // needs one on the calling thread, so registration is
                                            // posted to the UI thread. A delay of 0 registers at
                                            // once, then again every 90 s.
                                            updateTimer.scheduleAtFixedRate(new TimerTask() {
                                                @Override
                                                public void run() {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 15000, 0, approachListener);
                                                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, approachListener);
                                                        }
                                                    });
                                                }
                                            }, 0, 90000);
                                            AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                                            // The music stream is raised to its maximum at start,
                                            // before any alarm sound is played.
                                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_VIBRATE);
                                            if (debugMode) writeLog("start!");
                                        }
                                    }).setNegativeButton(getString(R.string.cancel), null);
                        } else {
                            dialog = new AlertDialog.Builder(MapsActivity.this).setIcon(R.mipmap.ic_launcher).setTitle(getString(R.string.warning)).setMessage(getString(R.string.warningInfo))
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            new AlertDialog.Builder(MapsActivity.this).setIcon(R.mipmap.ic_launcher).setTitle("Bus sleep").setMessage(getString(R.string.noticeStart) + " " + distanceFormat.format(destinationLocation.distanceTo(currentLocation)/1000f) + " km")
                                                    .setPositiveButton(getString(R.string.run), new DialogInterface.OnClickListener() {
                                                        @SuppressLint("MissingPermission")
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            tracking = true;
                                                            startButton.setBackgroundResource(R.drawable.btn_stop);
                                                            map.a(b.b.b.a.i.b_2.a(12.0F));
                                                            notificationBuilder.f = notificationIntent;
                                                            startService(new Intent(MapsActivity.this, NotificationService.class));
                                                            updateTimer = new Timer();
                                                            updateTimer.scheduleAtFixedRate(new TimerTask() {
                                                                @Override
                                                                public void run() {
                                                                    runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 15000, 0, approachListener);
                                                                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, approachListener);
                                                                        }
                                                                    });
                                                                }
                                                            }, 0, 90000);
                                                            AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                                                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), AudioManager.FLAG_VIBRATE);
                                                            if (debugMode) writeLog("start!");
                                                        }
                                                    }).setNegativeButton(getString(R.string.cancel), null).show();

                                        }
                                    })
                                    .setNegativeButton(getString(R.string.notShowAgian), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            // Only the flag is stored; this button closes the
                                            // warning without starting tracking.
                                            SharedPreferences sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
                                            sharedPreferences.edit().putBoolean("showWarning", false).apply();
                                        }
                                    });
                        }
                    }
                } else {
                    // Stop removes both tracking listeners and cancels the timer; updateTimer
                    // exists here because tracking is set only in the Run handler that also
                    // creates it.
                    dialog = new AlertDialog.Builder(MapsActivity.this).setIcon(R.mipmap.ic_launcher).setTitle("Bus sleep").setMessage(getString(R.string.stop))
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @SuppressLint("MissingPermission")
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    startButton.setBackgroundResource(R.drawable.btn_start);
                                    stopService(new Intent(MapsActivity.this, NotificationService.class));
                                    locationManager.removeUpdates(arrivalListener);
                                    locationManager.removeUpdates(approachListener);
                                    updateTimer.cancel();
                                    tracking = false;
                                    if (debugMode) writeLog("stop!");
                                }
                            }).setNegativeButton(getString(R.string.cancel), null);
                }
                dialog.show();
            }
        });

        // Location permission is asked for through a dialog first; request code 1 leads
        // onRequestPermissionsResult to relaunch the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            new AlertDialog.Builder(MapsActivity.this)
                    .setIcon(R.mipmap.ic_launcher)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.requestLocation))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                        }
                    })
                    .show();
        }

        SharedPreferences sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        // checked becomes true only after a positive reply in checkRegistration, so a failed
        // attempt is repeated on every onCreate.
        boolean checked = sharedPreferences.getBoolean("checked", false);
        if (!checked) checkRegistration();
    }

    /**
     * Places the destination marker, the alert-radius circle and the route for address, and fills
     * destinationName, destinationCoords and the result text. destinationLocation must already
     * hold the same point, since distances are read from it; every caller sets it just before. A
     * non-null name moves the view and is used as given; a null name leaves the view alone and
     * looks the name up by reverse geocoding on the calling thread.
     */
    public void setDestination(LatLng address, String name) {
        // Without a fix no distance can be shown, so nothing is drawn and a warning appears
        // instead.
        if (currentLocation == null) {
            new AlertDialog.Builder(MapsActivity.this).setIcon(R.mipmap.ic_launcher).setTitle(getString(R.string.warning)).setMessage(getString(R.string.cannotGetLocation))
                    .setPositiveButton("Ok", null).show();
            return;
        }
        if (destinationMarker != null)
            destinationMarker.a();
        g markerOptions = new g();
        if (address == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        markerOptions.b_4 = address;
        destinationMarker = map.a(markerOptions);
        // Distance label in km with one decimal: 2360 m becomes 2.36 and shows as 2.4 km.
        destinationMarker.b(distanceFormat.format(destinationLocation.distanceTo(currentLocation) / 1000f) + " km");
        if (name != null) {
            map.b(b.b.b.a.i.b_2.a(address));
            map.a(b.b.b.a.i.b_2.a(15.0F));
        }
        if (radiusCircle != null)
            radiusCircle.a();
        // radiusCircleOptions carries the latest alertRadius from the seek bar, so the new circle
        // has the chosen size.
        radiusCircleOptions.b = address;
        radiusCircle = map.a(radiusCircleOptions);
        if (routeLine != null)
            routeLine.a();
        polylineOptions = new j();
        polylineOptions.c = 5.0F;
        polylineOptions.d = 0x8800FF00;
        // This list starts at the destination, while updateRoute lists the current position first;
        // both give the same two-point line.
        polylineOptions.b.add(address);
        polylineOptions.b.add(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
        routeLine = map.a(polylineOptions);
        destinationCoords = address.b+","+address.c;
        if (name != null)
            destinationName = name;
        else {
            // Reverse geocoding blocks the thread it runs on; on an error or no match,
            // destinationName keeps whatever value it had before.
            try {
                List<Address> l = new Geocoder(MapsActivity.this).getFromLocation(address.b, address.c, 1);
                if (l.size() > 0) {
                    destinationName = l.get(0).getAddressLine(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        destinationMarker.a(destinationName);
        resultText.setText(distanceFormat.format(destinationLocation.distanceTo(currentLocation) / 1000f) + "km: "
                + destinationName);
    }

    /**
     * Appends one timestamped line to a text file at the root of external storage, creating the
     * file if absent. Any failure is logged and swallowed, so callers never see an exception;
     * writing needs the storage access asked for by the debug long press.
     */
    public static void writeLog(String data) {
        OutputStreamWriter logFile;
        FileOutputStream fOut;
        try {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BusSleepLogs.txt";
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            fOut = new FileOutputStream(file, true);
            logFile = new OutputStreamWriter(fOut);
            // Date.toString has the form EEE MMM dd HH:mm:ss zzz yyyy; characters 4 to 19 keep
            // month, day and time and drop weekday, zone and year.
            data = Calendar.getInstance().getTime().toString().substring(4, 19) + ": " + data;
            logFile.write(data + "\n");
            logFile.close();
            fOut.close();
        } catch (Exception e) {
            Log.d("TAG.cat", "writeAppLogs fail: " + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Both values are set only by setDestination, so this refuses until a destination has been
     * placed; destinationName can still be null if reverse geocoding found nothing.
     */
    public void addFavorite(View view) {
        if (destinationName == null || destinationCoords == null) {
            Toast.makeText(MapsActivity.this, getString(R.string.pleaseSetDestination), Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(MapsActivity.this, AddFavoriteActivity.class);
        intent.putExtra("destinationName", destinationName).putExtra("location", destinationCoords);
        startActivity(intent);
    }

    /**
     * onActivityResult keys on the result code, so a picked place is applied only when this
     * activity returns result code 12.
     */
    public void chooseDestination(View view) {
        Intent intent = new Intent(MapsActivity.this, ChooseDestinationActivity.class);
        startActivityForResult(intent, 12);
    }

    /**
     * Plays the user's song once if its stored path names an existing file. A background loop then
     * vibrates for 1 s every 3 s and, while no song player exists, restarts the bundled tone,
     * until alarmActive is cleared.
     */
    public void startAlarm() {
        final Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        SharedPreferences sharedPreferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
        final String songPath = sharedPreferences.getString("songPath", "");
        final File songFile = new File(songPath);
        if (songFile.exists()) {
            try {
                alarmPlayer = new MediaPlayer();
                alarmPlayer.setDataSource(songPath);
                alarmPlayer.prepare();
                alarmPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
                // A song that cannot play leaves the bundled tone to the loop below.
                alarmPlayer.release();
                alarmPlayer = null;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // alarmActive is read on each pass, so the loop ends within about 3 s of the
                // dialog's OK.
                while (alarmActive) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        v.vibrate(VibrationEffect.createOneShot(1000, VibrationEffect.DEFAULT_AMPLITUDE));
                    } else {
                        v.vibrate(1000);
                    }
                    // With no chosen song playing, the bundled ring_digital tone is started again
                    // on each cycle, from one player that the dialog's OK releases.
                    if (alarmPlayer == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Rechecked on the UI thread because OK may clear the flag and
                                // release tonePlayer after this was posted; without the check, a
                                // new player would be created and started after the alarm was
                                // stopped.
                                if (!alarmActive) return;
                                int ringTone = getResources().getIdentifier("ring_digital", "raw", getPackageName());
                                if (tonePlayer == null) tonePlayer = MediaPlayer.create(MapsActivity.this, ringTone);
                                tonePlayer.start();
                            }
                        });
                    }
                    SystemClock.sleep(3000);
                }
            }
        }).start();
    }

    /**
     * On a worker thread it opens a socket with a 5 s connect timeout and writes the app name and
     * the network country code as two UTF strings. When the reply boolean is true it stores
     * checked. Any error is ignored, leaving checked unset for the next onCreate.
     */
    public void checkRegistration() {
        final String countryIso = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getNetworkCountryIso();
        Thread networkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket socket = new Socket();
                    socket.connect(new InetSocketAddress("registration.example", 1025), 5000);
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                    out.writeUTF("BusSleep");
                    out.writeUTF(countryIso);
                    boolean isActive = in.readBoolean();
                    if (isActive)
                        getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putBoolean("checked",  true).apply();
                    socket.close();
                } catch (Exception ignored) {
                }
            }

            @Override
            public String toString() {
                return super.toString();
            }
        });
        networkThread.start();
    }

    /**
     * Replies are told apart by resultCode, not requestCode: 12 carries a place and 10 a song
     * path. Cancelled results and a null intent are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_CANCELED) return;
        if (intent == null) return;
        if (resultCode == 12) {
            destinationLocation = new Location(LocationManager.NETWORK_PROVIDER);
            // The location extra is a comma-joined pair; e.g. 1.5,2.25 splits into two strings
            // that are parsed as latitude, then longitude.
            String location[] = intent.getStringExtra("location").split(",");
            destinationLocation.setLatitude(Double.valueOf(location[0]));
            destinationLocation.setLongitude(Double.valueOf(location[1]));
            LatLng address = new LatLng(destinationLocation.getLatitude(), destinationLocation.getLongitude());
            setDestination(address, intent.getStringExtra("destinationName"));
        }
        if (resultCode == 10) {
            // startAlarm reads this stored path back the next time the alarm fires.
            getSharedPreferences("setting", Context.MODE_PRIVATE).edit().putString("songPath",  intent.getStringExtra("songPath")).apply();
            Toast.makeText(MapsActivity.this, getString(R.string.setToneDone), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Back finishes only after confirmation; finishing leads to onDestroy, which stops the
     * service, both tracking listeners and the timer.
     */
    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(MapsActivity.this).setIcon(R.mipmap.ic_launcher).setTitle("Bus Sleep").setMessage(getString(R.string.exitApp))
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
    }

    /**
     * Tracking is torn down whether or not a trip is running; updateTimer is null-checked because
     * it exists only after the first Run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopService(new Intent(MapsActivity.this, NotificationService.class));
        locationManager.removeUpdates(arrivalListener);
        locationManager.removeUpdates(approachListener);
        if (updateTimer != null) updateTimer.cancel();
        if (debugMode) writeLog("destroyed!!");
    }

    /**
     * Code 111 is the storage request and is ignored. For the location request the activity always
     * finishes, and it relaunches through the launcher intent when fine location was granted, so
     * onCreate and onResume run again with permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 111) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permission = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            finish();
            if (permission == PackageManager.PERMISSION_GRANTED) {
                Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    /**
     * Without location permission nothing is registered. Otherwise the last network fix seeds
     * currentLocation and the route, and gpsListener is registered on both GPS and network at 1 s
     * intervals.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED))
            return;
        currentLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (currentLocation != null) updateRoute();
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, gpsListener);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, gpsListener);
    }

    /**
     * gpsListener is needed only while the activity is visible. arrivalListener is kept during a
     * trip so arrival is still detected in the background, and approachListener and the timer are
     * not touched here.
     */
    @Override
    public void onStop() {
        super.onStop();
        locationManager.removeUpdates(gpsListener);
        if (!tracking)
            locationManager.removeUpdates(arrivalListener);
    }

    /**
     * Without storage access it only asks (code 111) and returns, so the user must tap again after
     * granting. With access it opens the song picker, whose result code 10 is handled in
     * onActivityResult.
     */
    public void setAlertTone(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
            return;
        }
        startActivityForResult(new Intent(MapsActivity.this, PlayListActivity.class), 10);
    }

    /**
     * Sends the fixed store link as plain text through an ACTION_SEND intent.
     */
    public void share(View view) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=dorletor.bussleep");
        intent.setType("text/plain");
        startActivity(intent);
    }

    /**
     * The rate button tries the market: scheme first and falls back to the web page when no app
     * handles it.
     */
    public void showIntroduction(View view) {
        new AlertDialog.Builder(MapsActivity.this).setIcon(R.mipmap.ic_launcher).setTitle(getString(R.string.intro)).setMessage(getString(R.string.introduction))
                .setPositiveButton("Ok", null)
                .setNegativeButton(getString(R.string.rateApp), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                    }
                }).show();
    }

    /**
     * Only shows the radius explanation; the radius itself is changed through the seek bar.
     */
    public void showRadiusInfo(View view) {
        new AlertDialog.Builder(MapsActivity.this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(getString(R.string.radius))
                .setMessage(getString(R.string.radiusInfo))
                .setPositiveButton("Ok", null).show();
    }
}
