/*
 * Extends an AppCompat edit text with an optional clear icon and a password show/hide toggle drawn
 * at its right edge, plus input filtering for characters and length. The constructor reads styled
 * attributes to pick the drawables and which icons are on. onDraw paints the icons each frame,
 * offset by the horizontal scroll that onScrollChanged records. onTouchEvent maps finger-up
 * positions back onto those right-edge areas to clear the text or flip the transformation method.
 * Each rule setter rebuilds the whole filter array from the current fields, and rejected input is
 * reported through ErrorInputListener.
 */
package com.velnotro.parking.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.velnotro.parking.base.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputEditext extends AppCompatEditText {

    private static final String TAG = "InputEdittext";
    private boolean mCloseEnabled;
    private boolean mPasswordEnabled = false, mPasswordVisible = false;
    private Drawable mCloseDrawable;
    private Drawable mPasswordTogDrawableOpen, passwordTogDrawableClose;
    private Bitmap mCloseBitmap, mPasswordCloseBitmap, mPasswordOpenBitmap;
    private int width;
    /**
     * Used both as the LengthFilter cap and as the threshold that fires error code 2 in the custom
     * filter.
     */
    private int maxLength = 1000;
    private boolean canInputChinese = false;
    /**
     * Works as a blocklist: a character that is not a digit, letter or allowed Chinese character
     * is rejected only if it appears here, so the empty default lets everything through.
     */
    private String specialCharacters = "";
    Paint mPaint, mPaint2;
    private boolean isFloatSize=false;


    /**
     * In float mode the per-character check is skipped and only the decimal-place rule applies.
     */
    public void setIsFloatSize(boolean isFloatSize) {
        this.isFloatSize = isFloatSize;
        setFilter(false);
    }

    /**
     * Holds the latest horizontal scroll so icons drawn on the scrolled canvas stay fixed to the
     * view's visible right edge.
     */
    private int mHorizontalScroll = 0;


    private ErrorInputListener errorInputListener;

    public ErrorInputListener getErrorInputListener() {
        return errorInputListener;
    }

    public void setErrorInputListener(ErrorInputListener errorInputListener) {
        this.errorInputListener = errorInputListener;
    }

    public InputEditext(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }


    private void init(Context context, AttributeSet attrs) {
        mPaint = getPaint();
        mPaint2 = getPaint();
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // These options are never passed to a decode call here.
        options.inJustDecodeBounds = true;
        if (attrs != null) {
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.inputAttrs);
            mPasswordTogDrawableOpen = array.getDrawable(R.styleable.inputAttrs_passwordTogDrawableOpen);
            passwordTogDrawableClose = array.getDrawable(R.styleable.inputAttrs_passwordTogDrawableClose);
            mCloseDrawable = array.getDrawable(R.styleable.inputAttrs_closeTogDrawable);
            if (mCloseDrawable != null) {
                mCloseDrawable.setBounds(0, 0, mCloseDrawable.getIntrinsicWidth(),
                        mCloseDrawable.getIntrinsicHeight());
            }
            if (mPasswordTogDrawableOpen != null) {
                mPasswordTogDrawableOpen.setBounds(0, 0, mPasswordTogDrawableOpen.getIntrinsicWidth(),
                        mPasswordTogDrawableOpen.getIntrinsicHeight());
            }
            if (passwordTogDrawableClose != null) {
                passwordTogDrawableClose.setBounds(0, 0, passwordTogDrawableClose.getIntrinsicWidth(),
                        passwordTogDrawableClose.getIntrinsicHeight());
            }
            mCloseEnabled = array.getBoolean(R.styleable.inputAttrs_closeTogEnabled, false);
            mPasswordEnabled = array.getBoolean(R.styleable.inputAttrs_passwordTogEnabled, false);
            array.recycle();
        }
        // Starting masked means mPasswordVisible's false default matches what the user sees.
        if (mPasswordEnabled) {
            setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Installs the default filters even when no attributes were given.
        setFilter(false);

        setCustomSelectionActionModeCallback(new ActionMode.Callback() {

            public void onDestroyActionMode(ActionMode mode) {

            }

            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Share is removed in every mode.
                menu.removeItem(android.R.id.shareText);//去掉分享
                // Copy and cut are blocked only for password fields, so masked text cannot be
                // lifted through the selection menu.
                if (mPasswordEnabled==true) {//屏蔽复制剪切
                    menu.removeItem(android.R.id.copy);
                    menu.removeItem(android.R.id.cut);
                }
                return true;
            }

            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

                // Returning false tells the framework the menu was not changed on prepare, so the
                // items trimmed in onCreateActionMode stay as they are.
                return false;
            }

            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Returning false leaves the remaining items to their default handling.
                return false;
            }
        });


    }


    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setFilter(false);
    }

    public void setCanInputSpace(boolean canInput) {
        if (canInput) {
            specialCharacters = "";
        } else {
            specialCharacters = " ";
        }
        setFilter(false);
    }

    public void setCanInputChinese(boolean canInputChinese) {
        this.canInputChinese = canInputChinese;
        setFilter(false);
    }

    /**
     * The all-input state lasts only until another setter calls setFilter(false) and replaces the
     * filters.
     */
    public void caninputAll() {
        setFilter(true);
    }

    public void setSpecialCharacters(String characters) {
        // The caller's string replaces the value set by setCanInputSpace, and vice versa.
        specialCharacters = characters;
        setFilter(false);
    }

    /**
     * Replaces any earlier filters; inputAll is captured by the anonymous filter and fixed until
     * the next rebuild.
     */
    private void setFilter(final boolean inputAll) {

        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence src, int start, int end, Spanned dst, int dstart, int dend) {

                if (inputAll == false) {
                    if(isFloatSize==true){
                        // Rejects new input when the current text already has exactly one
                        // character after the dot: for "3.5", length 3 minus indexOf 1 is 2, so
                        // nothing more is accepted; "3." gives 1 and still accepts.
                        if(dst.toString().contains(".") && dst.toString().length()-dst.toString().indexOf(".")==2){
                            return "";
                        }
                    }else{
                        // Checks each inserted character; one illegal character drops the whole
                        // insertion and reports code 1.
                        for (int i = start; i < end; i++) {
                            if (!checkLegalCharacters(Character.toString(src.charAt(i)), specialCharacters, canInputChinese)) {
                                if (errorInputListener != null) {
                                    errorInputListener.onErrorInput(1);
                                }
                                return "";
                            }
                        }
                    }
                }
                // Runs after the character rules and in every mode; at or over the limit it
                // reports code 2 and returns the source unchanged, leaving the truncation to the
                // LengthFilter that runs before it in the array.
                if (dst.toString().length() >= maxLength) {
                    if (errorInputListener != null) {
                        errorInputListener.onErrorInput(2);
                    }
                    return src.toString();
                }
                // Null accepts the source as is.
                return null;
            }
        };
        InputFilter LengthFilter = new InputFilter.LengthFilter(maxLength);
        // Order matters: LengthFilter trims the text first, then the custom filter sees the
        // trimmed source.
        setFilters(new InputFilter[]{LengthFilter, filter});
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        width = getWidth();
        // The clear icon shows only while focused and not empty, which matches the clear tap area
        // being live only when text exists.
        if (mCloseEnabled && mCloseDrawable != null && getText().toString().length() > 0 && hasFocus()) {//显示清空按钮
            closeDraw(canvas);
        }
        if (mPasswordEnabled) {//显示密文、明文
            if (mPasswordVisible) {
                passwrodDrawOpen(canvas);
            } else {
                passwrodDrawClose(canvas);
            }
        }

    }

    private void closeDraw(Canvas canvas) {
        canvas.save();
        if (mPasswordEnabled) {
            // With the password toggle present, the clear icon shifts left by one extra icon
            // width; for width 600, a 40px icon and no scroll, dx is 600 - 80 - 15 = 505.
            int dx = width - mCloseDrawable.getIntrinsicWidth() * 2 - 15 + mHorizontalScroll;
            // Centers vertically: height 100 with a 40px icon gives dy 30.
            int dy = getHeight() / 2 - mCloseDrawable.getIntrinsicHeight() / 2;
            canvas.translate(dx, dy);
        } else {
            // Without the toggle, the icon sits 10px from the right edge: for width 600 and a 40px
            // icon, dx is 550.
            int dx = width - mCloseDrawable.getIntrinsicWidth() + mHorizontalScroll - 10;
            int dy = getHeight() / 2 - mCloseDrawable.getIntrinsicHeight() / 2;
            canvas.translate(dx, dy);
        }

        if (mCloseDrawable != null) {
            mCloseDrawable.draw(canvas);
        }
        canvas.restore();
    }

    private void passwrodDrawOpen(Canvas canvas) {
        canvas.save();
        // Both toggle states use the same 14px right margin, so switching icons does not move the
        // hit area.
        int dx = width - mPasswordTogDrawableOpen.getIntrinsicWidth() + mHorizontalScroll - 14;
        int dy = getHeight() / 2 - mPasswordTogDrawableOpen.getIntrinsicHeight() / 2;
        canvas.translate(dx, dy);
        if (mPasswordTogDrawableOpen != null) {
            mPasswordTogDrawableOpen.draw(canvas);
        }
        canvas.restore();
    }

    private void passwrodDrawClose(Canvas canvas) {
        canvas.save();
        int dx = width - passwordTogDrawableClose.getIntrinsicWidth() + mHorizontalScroll - 14;
        int dy = getHeight() / 2 - passwordTogDrawableClose.getIntrinsicHeight() / 2;
        canvas.translate(dx, dy);
        if (passwordTogDrawableClose != null) {
            passwordTogDrawableClose.draw(canvas);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The toggle area is the rightmost strip as wide as the open drawable and is checked
            // before the clear area, so a tap there never clears the text.
            if (mPasswordEnabled && (event.getX() > getWidth() - mPasswordTogDrawableOpen.getIntrinsicWidth())) {//点击密文明文区域
                if (mPasswordVisible) {
                    // Swapping the transformation method re-renders the text, and moving the
                    // selection to the end keeps the cursor past the last character.
                    setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mPasswordVisible = false;
                } else {
                    setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mPasswordVisible = true;
                }
                setSelection(getText().toString().length());
                requestFocusFromTouch();//focus
                return true;
            } else if (mCloseEnabled && mCloseDrawable != null && getText().toString().length() > 0 && event.getY() > 0
                    && event.getY() < getHeight()) {//点击清空区域
                if (mPasswordEnabled) {
                    // The clear area lies between the toggle strip and one clear-icon width to its
                    // left: for width 600 and 40px icons, x must fall between 510 and 550.
                    if (event.getX() > getWidth() - mCloseDrawable.getIntrinsicWidth() - mPasswordTogDrawableOpen.getIntrinsicWidth() - 10
                            && event.getX() < getWidth() - mPasswordTogDrawableOpen.getIntrinsicWidth() - 10) {
                        setText("");
                        requestFocusFromTouch();
                        return true;
                    }
                } else {
                    // Without a toggle, any tap right of width minus icon width minus 10 clears,
                    // for example x > 550 at width 600.
                    if (event.getX() > getWidth() - mCloseDrawable.getIntrinsicWidth() - 10) {
                        setText("");
                        requestFocusFromTouch();//focus
                        return true;
                    }
                }
            }
        }
        // Taps outside the icon areas fall through to normal editing.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int horiz, int vert, int oldHoriz, int oldVert) {
        // Stored before the superclass call so the next onDraw uses the new offset.
        mHorizontalScroll = horiz;
        super.onScrollChanged(horiz, vert, oldHoriz, oldVert);
    }

    public interface ErrorInputListener {
        /**
         * Type 1 means an illegal character was rejected; type 2 means the length limit was
         * reached.
         */
        public void onErrorInput(int type);
    }

    public void setmCloseEnabled(boolean mCloseEnabled) {
        this.mCloseEnabled = mCloseEnabled;
        // Redraws at once so the clear icon appears or disappears without waiting for a text
        // change.
        invalidate();
    }

    /**
     * Renders a drawable into a new bitmap at its intrinsic size; it resets the drawable's bounds
     * to that size as a side effect.
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
// 取 drawable 的长宽
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

// 取 drawable 的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
// 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
// 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
// 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Returns false only for a blocklisted non-alphanumeric character or a disallowed Chinese
     * character; for example with " " blocked, "a" and "@" pass but a space fails.
     */
    public static boolean checkLegalCharacters(String str, String specialCharacters, boolean canInputChinese) {
        // With the star this also matches an empty string, but each test here uses a single
        // character.
        Pattern numbers = Pattern.compile("[0-9]*");
        Pattern letters = Pattern.compile("[a-zA-Z]");
        String AllChinese = "[\u4e00-\u9fa5]";
        Pattern p = Pattern.compile(AllChinese);
        for (int i = 0; i < str.length(); i++) {
            String tempChar = str.substring(i, i + 1);
            Matcher m1 = numbers.matcher(tempChar);
            Matcher m2 = letters.matcher(tempChar);
            // When Chinese is allowed, characters in the AllChinese range count as legal like
            // digits and letters.
            if (canInputChinese) {
                Matcher m3 = p.matcher(tempChar);
                if (!m1.matches() && !m2.matches() && !m3.matches()) {
                    if (specialCharacters.contains(tempChar)) {
                        return false;
                    }
                }
            } else {
                if (!m1.matches() && !m2.matches()) {
                    // When Chinese is not allowed, a character in the AllChinese range is rejected
                    // even if it is not in the blocklist.
                    if (specialCharacters.contains(tempChar) || p.matcher(tempChar).matches()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

}
