// Stand-in for Google Play services' LocationSettingsRequest (not served here): the settings
// check stand-in only asks whether the phone's location is on.
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static class Builder {
        /**
         * The request is dropped here, unlike Play services, which checks it.
         */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
