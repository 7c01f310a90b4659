// Stand-in for the Tencent location SDK (not served): a fix's coordinates.
package com.tencent.map.geolocation;

public interface TencentLocation {

    double getLatitude();

    double getLongitude();
}
