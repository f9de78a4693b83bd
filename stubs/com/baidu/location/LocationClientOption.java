// Stand-in for the Baidu location SDK, which no registry serves: only the members this app calls.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;
    boolean needAddress;

    /** Whether the GPS fix is used; without it only the network fix is read. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    /** Whether the address is looked up for the fix. */
    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }
}
