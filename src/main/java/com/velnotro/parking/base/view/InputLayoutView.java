/*
 * Wraps an EditText hosted in a Material TextInputLayout, with delete, password-toggle and scan
 * icons, and configures it from XML attributes. The constructor reads the styleable attributes
 * into fields, inflates the layout and calls init. init applies the hint, colours, size and length
 * limit, picks a behaviour by the integer inputType mode, and wires the listeners before the
 * inflated view is added. Later setters act directly on the inner EditText, and the overridden
 * setPadding sends all padding, including the padding set in init, to that EditText. One external
 * TextWatcher and one scan listener are held in fields and checked each time the inner listeners
 * fire.
 */
package com.velnotro.parking.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.velnotro.parking.base.utils.DensityUtil;
import com.velnotro.parking.base.utils.SingleToast;
import com.velnotro.parking.base.utils.TextViewUtils;
import com.velnotro.parking.reslib.R;

import java.lang.reflect.Field;

public class InputLayoutView extends RelativeLayout {
    /**
     * Mode code from the inputType attribute, 0 by default; init maps 0 to 6 to behaviours, and
     * any other value leaves the inflated EditText's own settings in place.
     */
    private int inputType;

    public EditText input;
    private TextInputLayout layoutInput;
    private ConstraintLayout llInputLayout;
    private ImageView imgPwd;
    private ImageView imgScan;
    private String iHint;
    private String iText;
    private int imeOptions;
    private float iTextSize;
    private int iTextColor;
    private int iHintColor;
    /**
     * The default of 150 also replaces any attribute value below 1, so the LengthFilter never gets
     * a zero or negative limit.
     */
    private int maxLength = 150;
    /**
     * When true, no LengthFilter is installed; text over the limit is instead cut back in
     * afterTextChanged, which also shows a toast.
     */
    private boolean isMaxLengthHint;
    private Drawable deleteBackground;
    private Drawable passwordBackground;
    private Drawable drawableRightRes;
    private boolean iDefaultPWD;
    /**
     * Password visibility state flipped by every imgPwd click; false means the text is masked.
     */
    private boolean isShow;

    public InputLayoutView(Context context) {
        this(context, null);
    }

    public InputLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InputLayoutView);
            inputType = typedArray.getInt(R.styleable.InputLayoutView_inputType, 0);
            iHint = typedArray.getString(R.styleable.InputLayoutView_iHint);
            iText = typedArray.getString(R.styleable.InputLayoutView_iText);
            // The default of -1 leaves the IME action untouched, because init maps only 0 and 1.
            imeOptions = typedArray.getInt(R.styleable.InputLayoutView_imeOptions, -1);
            // The 17sp default is converted to pixels because init applies the size with
            // COMPLEX_UNIT_PX.
            iTextSize = typedArray.getDimension(R.styleable.InputLayoutView_iTextSize, DensityUtil.sp2px(context, 17.0F));
            iTextColor = typedArray.getColor(R.styleable.InputLayoutView_iTextColor, getResources().getColor(R.color.color_text_normal));
            iHintColor = typedArray.getColor(R.styleable.InputLayoutView_iHintColor, getResources().getColor(R.color.color_text_hint));
            maxLength = typedArray.getInt(R.styleable.InputLayoutView_iMaxLength, 150);
            isMaxLengthHint = typedArray.getBoolean(R.styleable.InputLayoutView_iMaxLengthHint, false);
            deleteBackground = typedArray.getDrawable(R.styleable.InputLayoutView_deleteBackground);
            passwordBackground = typedArray.getDrawable(R.styleable.InputLayoutView_passwordTogDrawable);
            drawableRightRes = typedArray.getDrawable(R.styleable.InputLayoutView_drawableRightRes);
            iDefaultPWD = typedArray.getBoolean(R.styleable.InputLayoutView_iDefaultPWD, false);
            if (maxLength < 1) maxLength = 150;
            typedArray.recycle();
        }

        // Inflated with attachToRoot false so that init can configure the detached tree; addView
        // attaches it afterwards.
        View mView = LayoutInflater.from(context).inflate(com.velnotro.parking.base.R.layout.view_inputlayout, this, false);
        init(mView);
        addView(mView);
    }

    private void init(View mView) {
        input = (EditText) mView.findViewById(com.velnotro.parking.base.R.id.et_input);
        layoutInput = (TextInputLayout) mView.findViewById(com.velnotro.parking.base.R.id.layout_input_password);
        llInputLayout = (ConstraintLayout) mView.findViewById(com.velnotro.parking.base.R.id.input_layout_ll);
        final ImageView imgDelete = (ImageView) mView.findViewById(com.velnotro.parking.base.R.id.iv_delete);
        imgPwd = (ImageView) mView.findViewById(com.velnotro.parking.base.R.id.iv_password);
        imgScan = (ImageView) mView.findViewById(com.velnotro.parking.base.R.id.iv_scan);

        layoutInput.setHint(iHint);
        input.setHintTextColor(iHintColor);
        input.setTextColor(iTextColor);
        // 设置最大长度
        if (!isMaxLengthHint) {
            // For example, with maxLength 10 a paste of 12 characters keeps only the first 10
            // here, so the truncation branch in afterTextChanged is not reached.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {}});
        }
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize);
        if (deleteBackground != null) imgDelete.setBackground(deleteBackground);
        if (passwordBackground != null) {
            imgPwd.setBackground(passwordBackground);
            imgPwd.setSelected(false);
        }
        // Set through reflection on the private TextView field; this only runs when
        // textCursorDrawable is non-zero.
        if (textCursorDrawable != 0) {
            Field field;
            try {
                field = TextView.class.getDeclaredField("mCursorDrawableRes");
                field.setAccessible(true);
                field.set(input, textCursorDrawable);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        //类型
        if (inputType == 0) { // 文字输入类型
            input.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (inputType == 1) { // 数字输入类型
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (inputType == 2) { // Decimal输入类型
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (inputType == 3) { // 密码输入类型
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imgPwd.setVisibility(VISIBLE);
            input.setLongClickable(false);
        } else if (inputType == 4) { // 字母数字特殊符号类型
            // This replaces the whole filter array, so mode 4 always has a LengthFilter, even when
            // isMaxLengthHint is true.
            input.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxLength), new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start,
                                           int end, Spanned dest, int dstart, int dend) {
                    String S = "`~!@#$%^&*()_-+={}[]:;\"'\\|<>,.?/";
                    String Filter = S;
                    // Each character of the inserted range is checked; one rejected character
                    // returns "", which drops the whole insertion, while null accepts the input
                    // unchanged.
                    for (int i = start; i < end; i++) {
                        String inputstr = Character.toString(source.charAt(i));
                        if (!TextViewUtils.checkLegalCharacters(inputstr,Filter,false)) {
                            return "";
                        }
                    }
                    return null;
                }
            }});
        } else if (inputType == 5) { // 扫描输入类型
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            imgScan.setVisibility(VISIBLE);
            imgScan.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onScanClick();
                    }
                }
            });
            // Restricts accepted characters to the ten digits, so scanned or typed input stays
            // numeric.
            input.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        } else if (inputType == 6) { // 输入数字和字母
            // Accepts only ASCII letters and digits; no explicit input type is set for this mode.
            input.setKeyListener(DigitsKeyListener.getInstance("0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ"));
        }
        // 键盘事件
        if (imeOptions == 0) {
            input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        } else if (imeOptions == 1) {
            input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
        // Applied after the filters, so an initial text goes through the same length and character
        // limits as typed text.
        input.setText(iText);
        imgDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged, which then hides this delete icon.
                input.setText("");
            }
        });
        imgPwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShow) {
                    input.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    imgPwd.setSelected(false);
                } else {
                    input.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    imgPwd.setSelected(true);
                }
                // Keeps the cursor at the end after the transformation method is switched.
                input.setSelection(input.length());
                isShow = !isShow;
            }
        });
        // The external watcher is called first at each stage; the internal icon and length
        // handling follows in afterTextChanged.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(watcher != null){
                    watcher.beforeTextChanged(s, start, count, after);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(watcher != null){
                    watcher.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(watcher != null){
                    watcher.afterTextChanged(s);
                }
                // The delete icon shows only while the field has text and focus, matching the
                // focus listener below.
                if (s.length() > 0 && input.hasFocus()) {
                    imgDelete.setVisibility(VISIBLE);
                } else {
                    imgDelete.setVisibility(GONE);
                }
                // For example, with maxLength 10 and 12 characters entered, the text becomes the
                // first 10 with the cursor at 10. The nested setText fires this watcher again, but
                // the length is then 10, so the branch does not repeat.
                if (isMaxLengthHint && s.length() > maxLength) {
                    input.setText(s.toString().substring(0, maxLength));
                    input.setSelection(maxLength);
                    SingleToast.show(getContext(),getContext().getString(R.string.common_input_up_limit));
                }
            }
        });
        input.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (input.getText().length() > 0 && hasFocus) {
                    imgDelete.setVisibility(VISIBLE);
                } else {
                    imgDelete.setVisibility(GONE);
                }
            }
        });
        // The overridden setPadding applies this right padding to the EditText: 88dp in password
        // mode, 44dp otherwise.
        if (inputType == 3) {
            setPadding(0, 0, DensityUtil.dip2px(getContext(), 88.0F), 0);
        } else {
            setPadding(0, 0, DensityUtil.dip2px(getContext(), 44.0F), 0);
        }
        // Runs the click listener once, which turns isShow true and shows the text unmasked from
        // the start, replacing the password transformation set above.
        if (iDefaultPWD) imgPwd.performClick();
        // A right drawable turns the field into a non-focusable display, hides all three icons and
        // removes the padding applied above.
        if (drawableRightRes != null) {
            input.setCompoundDrawablesWithIntrinsicBounds(null, null, drawableRightRes, null);
            input.setFocusable(false);
            imgDelete.setVisibility(GONE);
            imgPwd.setVisibility(GONE);
            imgScan.setVisibility(GONE);
            setPadding(0, 0, 0, 0);
        }
    }

    public String getText() {
        return input.getText().toString();
    }

    /**
     * Goes through the installed filters and fires the text watcher like typed input.
     */
    public void setText(String text) {
        input.setText(text);
    }

    public void setText(int textRes) {
        input.setText(textRes);
    }

    public void setHint(CharSequence hint) {
        layoutInput.setHint(hint);
    }

    /**
     * The value is taken as pixels, not sp.
     */
    public void setTextSize(float textSize) {
        iTextSize = textSize;
        input.setTextSize(TypedValue.COMPLEX_UNIT_PX, iTextSize);
    }

    public void setTextColor(int textColor) {
        iTextColor = textColor;
        input.setTextColor(iTextColor);
    }

    public void setHintTextColor(int hintTextColor) {
        iHintColor = hintTextColor;
        input.setHintTextColor(iHintColor);
    }

    public EditText getInput() {
        return input;
    }
    private int textCursorDrawable;

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        input.setPadding(left, top, right, bottom);
    }

    public void setEnable(boolean enable) {
        input.setEnabled(enable);
    }

    public void focus() {
        input.requestFocus();
    }

    /**
     * Only records the value; it takes effect when setInputType next builds the mode 4 filter, or
     * when afterTextChanged checks the limit.
     */
    public void setMaxLength(int maxLength){
        this.maxLength = maxLength;
    }

    /**
     * Unlike init, mode 5 here uses the text class and installs no digit key listener, and mode 6
     * is not handled. Icon visibility and filters from an earlier mode are left as they were.
     */
    public void setInputType(int inputType){
        this.inputType = inputType;
        //类型
        if (inputType == 0) { // 文字输入类型
            input.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (inputType == 1) { // 数字输入类型
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (inputType == 2) { // Decimal输入类型
            input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else if (inputType == 3) { // 密码输入类型
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
            imgPwd.setVisibility(VISIBLE);
            input.setLongClickable(false);
        } else if (inputType == 4) { // 字母数字特殊符号类型
            input.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(maxLength), new InputFilter() {
                @Override
                public CharSequence filter(CharSequence source, int start,
                                           int end, Spanned dest, int dstart, int dend) {
                    String S = "`~!@#$%^&*()_-+={}[]:;\"'\\|<>,.?/";
                    String Filter = S;
                    for (int i = start; i < end; i++) {
                        String inputstr = Character.toString(source.charAt(i));
                        if (!TextViewUtils.checkLegalCharacters(inputstr,Filter,false)) {
                            return "";
                        }
                    }
                    return null;
                }
            }});
        } else if (inputType == 5) { // 扫描输入类型
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            imgScan.setVisibility(VISIBLE);
            imgScan.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onScanClick();
                    }
                }
            });
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After the RelativeLayout pass, each child is measured again with this view's own
        // incoming specs; this view's measured size from super stays unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int cCount = this.getChildCount();
        for (int i = 0; i < cCount; i++) {
            View childView = getChildAt(i);
            childView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * The single scan callback; it is null until setScanListener is called, and clicks are ignored
     * while it is null.
     */
    OnScanClickListener listener;
    public interface OnScanClickListener{
        void onScanClick();
    }

    public void setScanListener(OnScanClickListener listener){
        this.listener = listener;
    }

    //获取输入框
    public EditText getEditText(){

        return input;
    }

    /**
     * Holds one delegate only; each call to addTextChangedListener replaces the previous watcher
     * rather than adding another.
     */
    private TextWatcher watcher;
    public void addTextChangedListener(TextWatcher watcher){
        this.watcher = watcher;
    }
}
