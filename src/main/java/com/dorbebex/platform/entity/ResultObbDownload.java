/*
 * Records the progress of an Obb download. It holds the total and current sizes, a state string
 * drawn from the constants below, and a flag that marks whether this snapshot reports a change of
 * state.
 */
package com.dorbebex.platform.entity;

import com.dorbebex.common.parser.IJsonParse;

@SuppressWarnings("unused")
public class ResultObbDownload implements IJsonParse {

    /**
     * Idle and completed states.
     */
    public static final String STATE_COMPLETED = "state_completed";
    public static final String STATE_IDLE = "state_idle";

    /**
     * States for a download that is under way: fetching the url, connecting, then downloading.
     */
    public static final String STATE_FETCHING_URL = "state_fetching_url";
    public static final String STATE_CONNECTING = "state_connecting";
    public static final String STATE_DOWNLOADING = "state_downloading";

    /**
     * Paused states start here. They cover causes in the network, wifi, roaming, setup and
     * storage.
     */
    public static final String STATE_PAUSED_NETWORK_UNAVAILABLE = "state_paused_network_unavailable";

    //*正在暂停--请求暂停

    public static final String STATE_PAUSED_BY_REQUEST = "state_paused_by_request";

    public static final String STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION = "state_paused_wifi_disabled";

    public static final String state_paused_wifi_unavailable = "STATE_PAUSED_NEED_CELLULAR_PERMISSION";

    public static final String STATE_PAUSED_WIFI_DISABLED = "state_paused_wifi_disabled";

    public static final String STATE_PAUSED_NEED_WIFI = "state_paused_wifi_unavailable";

    public static final String STATE_PAUSED_ROAMING = "state_paused_roaming";

    public static final String STATE_PAUSED_NETWORK_SETUP_FAILURE = "state_paused_network_setup_failure";
    public static final String STATE_PAUSED_SDCARD_UNAVAILABLE = "state_paused_sdcard_unavailable";

    /**
     * Failure states. STATE_FAILED_CANCELED holds the spelling "state_failed_cancelled".
     */
    public static final String STATE_FAILED_UNLICENSED = "state_failed_unlicensed";
    public static final String STATE_FAILED_FETCHING_URL = "state_failed_fetching_url";
    public static final String STATE_FAILED_SDCARD_FULL = "state_failed_sdcard_full";

    public static final String STATE_FAILED_CANCELED = "state_failed_cancelled";

    /**
     * Catch-all state for a value that matches none of the above.
     */
    public static final String STATE_UNKNOWM = "state_unknown";
    /**
     * Sizes are long, so values above the int range fit. Both default to 0.
     */
    private long totalSize;
    private long currentSize;

    private String state;
    /**
     * This flag is kept separately from state. setState does not update it, so callers set both.
     */
    private boolean stateChanged;

    /**
     * Leaves every field at its default: sizes 0, state null, stateChanged false.
     */
    public ResultObbDownload() {
    }

    public boolean isStateChanged() {
        return stateChanged;
    }

    public void setStateChanged(boolean stateChanged) {
        this.stateChanged = stateChanged;
    }

    public String getState() {
        return state;
    }

    /**
     * Accepts any string without checking it against the constants. Because states are strings,
     * compare them with equals, not ==.
     */
    public void setState(String state) {
        this.state = state;
    }


    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }


}
