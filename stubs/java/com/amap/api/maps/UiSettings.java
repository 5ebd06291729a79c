/* Stand-in for AMap's map controls: the settings are only kept. */
package com.amap.api.maps;

public class UiSettings {
    private boolean myLocationButton;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}
