/*
 * Setters for a bar with a left slot, a title and two right slots, each set by text, color id or
 * image, plus the content-area and overall backgrounds.
 */
package com.velnotro.parking.base;

public interface IBaseCallback {
    //左边部分
    void setLeftText(String text);
    void setLeftTextColor(int colorId);
    void setLeftImage(int resId);
    void setLeftImage(String url,int res);
    //中间部分
    void setTitleTextColor(int colorId);
    void setTitleBg(int colorId);
    //右边部分
    void setRight1Image(int resId);
    void setRight1Image(String url,int res);
    void setRight1Text(String text);
    void setRight1TextColor(int colorId);
    void setRight2Image(int resId);
    void setRight2Image(String url,int res);
    void setRight2Text(String text);
    void setRight2TextColor(int colorId);
    //中间内容区域背景
    void setCenterBg(int colorId);
    //总的背景
    void setBaseBg(int colorId);
}
