/* Stand-in for AMap Navi's guidance view options: the settings are only kept. */
package com.amap.api.navi;

public class AMapNaviViewOptions {
    private boolean settingMenu, night, yaw, jam, traffic, camera, bright;
    private int topic;

    public void setSettingMenuEnabled(boolean enabled) {
        settingMenu = enabled;
    }

    public void setNaviNight(boolean night) {
        this.night = night;
    }

    public void setReCalculateRouteForYaw(boolean enabled) {
        yaw = enabled;
    }

    public void setReCalculateRouteForTrafficJam(boolean enabled) {
        jam = enabled;
    }

    public void setTrafficInfoUpdateEnabled(boolean enabled) {
        traffic = enabled;
    }

    public void setCameraInfoUpdateEnabled(boolean enabled) {
        camera = enabled;
    }

    public void setScreenAlwaysBright(boolean bright) {
        this.bright = bright;
    }

    public void setNaviViewTopic(int topic) {
        this.topic = topic;
    }
}
