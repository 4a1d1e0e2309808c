package br.com.miverio.app54on;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the map renderer (a device part: the real one loads from the Google Play services app, which the host lacks).
 * getMapAsync hands the callback a real GoogleMap on a delegate that keeps the markers and the camera and draws nothing.
 */
@Implements(SupportMapFragment.class)
public class ShadowMapa {

    /** The markers on the map (their options: position, title...), emptied by clear(). */
    public static final List<MarkerOptions> markers = new ArrayList<>();
    /**
     * Last position the map was moved to. It is null until the first move, so a first move with no
     * zoom of its own uses 3.
     */
    public static CameraPosition camera;

    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        // Every map starts with no markers and no camera, so one screen's markers never show up on
        // the next map.
        init();
        GoogleMap map = new GoogleMap(proxy(IGoogleMapDelegate.class, (p, m, a) -> {
            switch (m.getName()) {
                case "addMarker":
                    return marker((MarkerOptions) a[0]);
                case "clear":
                    markers.clear();
                    return null;
                case "moveCamera":
                case "animateCamera":
                    Object[] u = (Object[]) ObjectWrapper.unwrap((IObjectWrapper) a[0]);
                    LatLng t = u[0] instanceof LatLngBounds ? ((LatLngBounds) u[0]).getCenter() : (LatLng) u[0];
                    // The unwrapped array holds the arguments of the factory call. For example, a
                    // point with 15f gives zoom 15. A point alone keeps the current zoom. Bounds
                    // with an int padding carry no Float, so their center is taken at the current
                    // zoom. Bearing and tilt are always 0.
                    camera = new CameraPosition(t, u.length > 1 && u[1] instanceof Float ? (Float) u[1] : camera == null ? 3 : camera.zoom, 0, 0);
                    return null;
                case "getCameraPosition":
                    return camera;
                default:
                    // Every other call answers the zero of its return type, so a primitive return
                    // never gets null to unbox.
                    return zero(m.getReturnType());
            }
        }));
        // Posted, not called, so onMapReady runs only once the main looper is run, after the
        // caller's own setup.
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    static void init() {
        markers.clear();
        camera = null;
        // camera updates carry their arguments; icons are nothing to draw
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class, (p, m, a) -> ObjectWrapper.wrap(a)));
        try {
            Class<?> icons = Class.forName("com.google.android.gms.internal.maps.zzi");
            BitmapDescriptorFactory.class.getMethod("zza", icons).invoke(null, proxy(icons, (p, m, a) -> ObjectWrapper.wrap(a)));
        } catch (ReflectiveOperationException e) {
            // A class or method missing by these names fails the test at once, instead of leaving
            // icons unhandled.
            throw new AssertionError(e);
        }
    }

    /** A marker on the options it was added with: its position and title are read back from them. */
    static Object marker(MarkerOptions o) throws ClassNotFoundException {
        // Added in call order; only clear() or the next map empties the list.
        markers.add(o);
        return proxy(Class.forName("com.google.android.gms.internal.maps.zzah"), (p, m, a) -> {
            // Position and title are read from the options, so they always match what was added or
            // moved.
            if (m.getReturnType() == LatLng.class) return o.getPosition();
            if (m.getName().equals("zzm")) return o.getTitle();
            // Any int answer is the proxy's identity hash, and any one-argument boolean compares
            // identity, so equals and hashCode match only the same marker.
            if (m.getReturnType() == int.class) return System.identityHashCode(p);
            if (m.getReturnType() == boolean.class && a != null && a.length == 1) return p == a[0];
            // A call with a single LatLng moves the marker by changing its options in place, so
            // the markers list sees the new position.
            if (a != null && a.length == 1 && a[0] instanceof LatLng) o.position((LatLng) a[0]);
            return zero(m.getReturnType());
        });
    }

    /**
     * False or zero for primitives, because a handler returning null there would throw on
     * unboxing. Null for objects and void.
     */
    static Object zero(Class<?> c) {
        if (c == boolean.class) return false;
        if (c == float.class) return 0f;
        if (c == int.class) return 0;
        if (c == long.class) return 0L;
        if (c == double.class) return 0d;
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler h) {
        // Defined in the interface's own class loader, so the proxy can be passed wherever that
        // interface is expected.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, h);
    }
}
