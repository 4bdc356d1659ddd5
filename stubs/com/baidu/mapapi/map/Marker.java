// Stand-in for the Baidu map SDK (com.baidu.mapapi.map, a map renderer; not served by any registry): a marker on the map.
package com.baidu.mapapi.map;

public class Marker {
    public void remove() {
    }
}
