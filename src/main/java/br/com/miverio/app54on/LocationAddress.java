/*
 * Turns a latitude/longitude pair into a readable address away from the main thread. A new
 * background thread asks the platform Geocoder for at most one match, joins its address lines, and
 * picks out the street, district, city, state, postal code and country. The outcome always goes
 * back to the caller's Handler as one Message with what set to 1, so the receiver reads the Bundle
 * on the Handler's thread.
 */
package br.com.miverio.app54on;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationAddress {
    private static final String TAG = "LocationAddress";
    /**
     * Returns at once because the lookup runs on the new thread, so context and handler must stay
     * usable until it finishes.
     */
    public static void getAddressFromLocation(final double latitude, final double longitude,
                                              final Context context, final Handler handler) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                String result = null;
                String cidade = null;
                String cep = null;
                String pais = null;
                String uf = null;
                String bairro = null;
                String logradouro = null;
                try {
                    // Asks for at most one result. getFromLocation can block on network work,
                    // which is why it runs off the main thread, and an empty or null list leaves
                    // result null so the fallback branch below runs.
                    List<Address> list = geocoder.getFromLocation(latitude, longitude, 1);
                    if (list != null && list.size() > 0) {
                        Address address = list.get(0);
                        // join all address lines of the first result
                        StringBuilder sb = new StringBuilder();
                        // getMaxAddressLineIndex is inclusive, hence the <=. It returns -1 when
                        // there are no lines, so the loop is skipped and result becomes an empty
                        // but non-null string, which still takes the success branch.
                        for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                            sb.append(address.getAddressLine(i)).append("\n");
                        }

                        logradouro = address.getThoroughfare();
                        cidade = address.getLocality();
                        cep = address.getPostalCode();
                        pais = address.getCountryName();
                        bairro = address.getSubLocality();
                        uf = address.getAdminArea();
                        result = sb.toString();
                    }
                } catch (IOException e) {
                    // A geocoder failure is only logged; result stays null and the finally block
                    // still sends the fallback text.
                    Log.e(TAG, "Unable connect to Geocoder", e);
                } finally {
                    Message message = Message.obtain();
                    // setTarget plus sendToTarget delivers the message on the looper thread of the
                    // handler.
                    message.setTarget(handler);
                    // This branch is reached when no address was resolved, so result is null.
                    if (result == null) {
                        message.what = 1;
                        Bundle bundle = new Bundle();
                        // Example: for -23.5 and -46.6 the text starts "Latitude: -23.5 Longitude:
                        // -46.6" and ends with the failure note. Only the address key is set, so
                        // receivers must cope with missing cidade, cep and the other keys.
                        result = "Latitude: " + latitude + " Longitude: " + longitude +
                                    "\n Unable to get address for this lat-long.";
                        bundle.putString("address", result);
                        message.setData(bundle);
                        message.sendToTarget();
                    } else {

                    // Both branches use what = 1, so a receiver can tell success only from the
                    // text or from whether the extra keys are present.
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    // Here result is non-null; every bundle key is put
                    // even when its value is null.
                    result = "Latitude: " + latitude + " Longitude: " + longitude +
                            "\n\nAddress:\n" + result;

                    bundle.putString("address", result);
                    bundle.putString("cidade", cidade);
                    bundle.putString("cep", cep);
                    bundle.putString("pais", pais);
                    bundle.putString("uf", uf);
                    bundle.putString("bairro", bairro);
                    bundle.putString("logradouro", logradouro);
                    message.setData(bundle);
                    message.sendToTarget();
                    }
                }
            }
        };
        thread.start();
    }
}
