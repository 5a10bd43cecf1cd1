// Stand-in for AMap search's PoiResult; the app only names the type in a listener it never receives calls on.
package com.amap.api.services.poisearch;

public class PoiResult {
    private PoiResult() {
    }
}
