/*
 * Stands in for Geocoder under Robolectric. Forward and reverse lookups both return a copy of one
 * static list: answer fills it, reset empties it, and isPresent always reports a service. The list
 * is shared by every test in the run, and the query name, coordinates and maxResults are ignored.
 */
package dorletor.bussleep;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Plays the host's geocoding service: every lookup answers with the addresses a test sets. Tests
 * that use it reset it before they start.
 */
@Implements(Geocoder.class)
public class FakeGeocoder {
    public static final List<Address> results = new ArrayList<>();

    public static void answer(String line, double latitude, double longitude) {
        Address address = new Address(Locale.US);
        address.setAddressLine(0, line);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        results.add(address);
    }

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocationName(String name, int maxResults) {
        // Returns a copy, so the caller can change what it gets without touching the next answer.
        return new ArrayList<>(results);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return new ArrayList<>(results);
    }

    public static void reset() {
        results.clear();
    }
}
