/*
 * Compound button usable from code or XML. The three-argument constructor reads the styled
 * attributes into fields and inflates the layout. init() then copies those fields onto the label,
 * icon and background views before the inflated layout is added to this RelativeLayout.
 */
package com.velnotro.parking.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velnotro.parking.base.R;
import com.velnotro.parking.base.utils.DensityUtil;

/**
 * Label, small icon and background view inflated from layout_image_and_text_button. -1 marks each
 * styling field except the text colour as unset; textColorSet tracks the colour.
 */
public class ImageAndTextButton extends RelativeLayout {

    private TextView tvText;
    private ImageView smallIcon;
    private View background;

    private String text = "";
    private float textSize = -1;
    private int iconRes = -1;
    private int backgroundRes = -1;
    private int textColor = -1;
    private boolean textColorSet = false;

    public ImageAndTextButton(Context context) {
        this(context, null);
    }

    public ImageAndTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * With XML attributes, the text colour falls back to color_text_normal and the size to
     * DensityUtil.sp2px(context, 14f), and textColorSet becomes true, so init applies a colour.
     * Without attributes, only the layout's own styling is used and the text stays empty.
     */
    public ImageAndTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageAndTextButton);
            // getString returns null when the attribute is absent, which init checks before
            // setting the text.
            text = a.getString(R.styleable.ImageAndTextButton_button_text);
            textColor = a.getColor(R.styleable.ImageAndTextButton_button_text_color, ContextCompat.getColor(context, R.color.color_text_normal));
            textColorSet = true;
            textSize = a.getDimension(R.styleable.ImageAndTextButton_button_text_size, DensityUtil.sp2px(context, 14f));
            iconRes = a.getResourceId(R.styleable.ImageAndTextButton_small_image_res, -1);
            backgroundRes = a.getResourceId(R.styleable.ImageAndTextButton_background_res, -1);
            a.recycle();
        }

        // The layout is inflated with this as parent but not attached, so its root's layout params
        // are built for a RelativeLayout before addView attaches it.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_image_and_text_button, this, false);
        init(view);
        addView(view);
    }

    private void init(View view) {
        tvText = view.findViewById(R.id.tv_text);
        smallIcon = view.findViewById(R.id.small_icon);
        background = view.findViewById(R.id.background);
        if (text != null) {
            setButtonText(text);
        }
        if (iconRes != -1) {
            setSmallIconRes(iconRes);
        }
        if (textSize != -1) {
            // getDimension already returns pixels, so the size is applied in PX units to avoid
            // scaling it a second time.
            tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (textColorSet) {
            tvText.setTextColor(textColor);
        }
        if (backgroundRes != -1) {
            background.setBackgroundResource(backgroundRes);
        }
    }

    /**
     * tvText is looked up in init(), so this works any time after construction.
     */
    public void setButtonText(String text) {
        tvText.setText(text);
    }

    public void setSmallIconRes(int res) {
        smallIcon.setImageResource(res);
    }

}
