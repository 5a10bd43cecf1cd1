// Stand-in for AMap search's PoiItem; the app only names the type in a listener it never receives calls on.
package com.amap.api.services.core;

public class PoiItem {
    private PoiItem() {
    }
}
