// Stands in for MPAndroidChart's Description (com.github.mikephil.charting.components); this chart draws no description text.
package com.github.mikephil.charting.components;

public class Description {
}
