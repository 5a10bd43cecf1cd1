/*
 * Callbacks reporting a changed PrinterBean selection, one item's attribute change, and a double
 * click.
 */
package com.velnotro.parking.base.view;

import com.velnotro.parking.base.bean.PrinterBean;

import java.util.ArrayList;

public interface EditViewSelectChangeListener {

    void onSelectChange(ArrayList<PrinterBean> items);

    void onAttrChange(PrinterBean item);

    void onDoubleClick();

}
