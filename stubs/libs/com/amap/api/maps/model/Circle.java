// Stand-in for AMap's Circle overlay; the app only declares fields of this type.
package com.amap.api.maps.model;

public final class Circle {
    private Circle() {
    }
}
