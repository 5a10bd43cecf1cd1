package com.velnotro.parking.base.bean;

/**
 * An item of EditViewSelectChangeListener's selection; it carries no data of its own yet.
 */
public class PrinterBean {
}
