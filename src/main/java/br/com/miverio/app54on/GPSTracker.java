package br.com.miverio.app54on;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import androidx.core.content.ContextCompat;

/**
 * Location helper over LocationManager. canGetLocation() is true when the GPS or the network
 * provider is enabled. The position is the newest last known fix of those providers (GPS wins a
 * tie), 0.0 when there is none; getMetodo() names the provider it came from ("gps" or "network",
 * "" without a fix). refresh() asks the enabled providers for a fresh fix (kept when it arrives)
 * and reads the last known fixes again. Without location permission nothing is read.
 */
public class GPSTracker implements LocationListener {

    /**
     * These limits only pace the first update, since onLocationChanged unregisters after the first
     * fix.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60;      // 1 minuto
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 metros

    private final Context mContext;
    private final LocationManager locationManager;
    private boolean isGPSEnabled = false;
    private boolean isNetworkEnabled = false;
    private Location location;
    private String metodo = "";

    public GPSTracker(Context context) {
        this.mContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Without a LocationManager both flags stay false, canGetLocation is false and
        // temPermissao blocks every read.
        if (locationManager != null) {
            isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        }
        Log.d("WSX GPSTracker", "isGPSEnabled " + isGPSEnabled + " isNetworkEnabled " + isNetworkEnabled);
        // Gives a position straight away from the last known fixes, without waiting for refresh.
        lerUltimaLocalizacao();
    }

    public boolean canGetLocation() {
        return isGPSEnabled || isNetworkEnabled;
    }

    public void refresh() {
        if (!temPermissao()) return;
        try {
            // The same listener is registered for both providers, so the first fix from either
            // removes both registrations.
            if (isNetworkEnabled) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
            }
            if (isGPSEnabled) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_BW_UPDATES,
                        MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.d("WSX GPSTracker", "requestLocationUpdates: " + e);
        }
        // Returns at once with last known fixes; a fresh fix arrives later through
        // onLocationChanged.
        lerUltimaLocalizacao();
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0.0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0.0;
    }

    public String getMetodo() {
        return metodo;
    }

    private boolean temPermissao() {
        return locationManager != null
                && (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    private void lerUltimaLocalizacao() {
        if (!temPermissao()) return;
        try {
            // GPS is offered first. usar replaces a fix only when the new one is strictly newer,
            // so GPS wins a tie.
            if (isGPSEnabled) usar(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
            if (isNetworkEnabled) usar(locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER));
        } catch (SecurityException | IllegalArgumentException e) {
            Log.d("WSX GPSTracker", "getLastKnownLocation: " + e);
        }
    }

    /** Keeps the fix when it is newer than the one held. */
    private void usar(Location nova) {
        if (nova == null) return;
        // Example: held fix at time 1000, network fix at 1000 is ignored; at 1001 it replaces the
        // held one.
        if (location == null || nova.getTime() > location.getTime()) {
            location = nova;
            metodo = nova.getProvider() != null ? nova.getProvider() : "";
        }
    }

    @Override
    public void onLocationChanged(Location novaLocalizacao) {
        usar(novaLocalizacao);
        // One fresh fix is enough: later readings come from getLastKnownLocation.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
