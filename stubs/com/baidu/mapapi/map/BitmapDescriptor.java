// Stand-in for the Baidu map SDK (com.baidu.mapapi.map, a map renderer; not served by any registry): a marker image.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    public void recycle() {
    }
}
