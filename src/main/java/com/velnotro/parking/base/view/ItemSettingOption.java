/*
 * Builds one settings row: an optional left icon, a left label, a middle text and a right-hand
 * area in one of five modes. The constructor copies the XML attributes into private fields and
 * inflates the layout without attaching it. It then lets init bind the child views and apply those
 * fields once, and only afterwards adds the inflated tree as the single child. Only init reads
 * those fields, so after construction the row changes only through the public setters, which act
 * directly on the bound child views.
 */
package com.velnotro.parking.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.velnotro.parking.base.R;
import com.velnotro.parking.base.utils.DensityUtil;

public class ItemSettingOption extends RelativeLayout {

    /**
     * Matched against the right_type attribute, which is read as an int; any other value falls
     * through the switch in init and leaves the inflated visibilities untouched.
     */
    public static final int RIGHT_TYPE_TEXT = 0;
    public static final int RIGHT_TYPE_IMAGE = 1;
    public static final int RIGHT_TYPE_SWITCH = 2;
    public static final int RIGHT_TYPE_TEXT_NO_ARROW = 3;
    public static final int RIGHT_TYPE_RADIO_GROUP = 4;

    private ConstraintLayout mParentLayout;
    private ImageView ivIcon, ivRight, arrow;
    private TextView tvRight, tvLeft,tvMid;
    private SwitchCompat switchRight;
    private RadioGroup radioGroup;
    private RadioButton radioButton1,radioButton2;
    /**
     * These empty defaults survive only when the row is built from code; with attributes,
     * getString returns null for an absent attribute and init then skips that text.
     */
    private String rightText = "", leftText = "",mid_text = "",
            optionOneText = "", optionTwoText = ""; //默认所有的文字都为空字符串
    /**
     * -1 marks "not set" for the size, color and resource fields; init applies a value only when
     * it differs from -1.
     */
    private float leftTextMarginLeft = -1;
    private float iconWidth = -1, leftTextSize = -1, rightTextSize = -1;
    private boolean rightTextSingleLine = true;
    private int iconRes = -1;
    private int leftTextColor = -1, rightTextColor = -1, rightImageRes = -1;
    private int rightType = RIGHT_TYPE_TEXT;
    private View underline;
    private boolean showUnderline = false;

    public ItemSettingOption(Context context) {
        this(context, null);
    }

    public ItemSettingOption(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemSettingOption(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        BitmapFactory.Options options=new BitmapFactory.Options();

        options.inJustDecodeBounds = true;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ItemSettingOption);
            rightText = typedArray.getString(R.styleable.ItemSettingOption_right_text);
            leftText = typedArray.getString(R.styleable.ItemSettingOption_left_text);
            mid_text = typedArray.getString(R.styleable.ItemSettingOption_mid_text);
            iconRes = typedArray.getResourceId(R.styleable.ItemSettingOption_icon, -1);
            // Colors are stored as resource ids, not color values; init resolves them with
            // ContextCompat.getColor.
            leftTextColor = typedArray.getResourceId(R.styleable.ItemSettingOption_left_text_color, -1);
            rightTextColor = typedArray.getResourceId(R.styleable.ItemSettingOption_right_text_color, -1);
            rightImageRes = typedArray.getResourceId(R.styleable.ItemSettingOption_right_image_res, -1);
            leftTextMarginLeft = typedArray.getDimension(R.styleable.ItemSettingOption_left_text_margin_left, -1f);
            // The pixel size comes back as an int and is widened into the float field, so an
            // absent size stays exactly -1 for the later check.
            rightTextSize = typedArray.getDimensionPixelSize(R.styleable.ItemSettingOption_right_text_size, -1);
            rightTextSingleLine = typedArray.getBoolean(R.styleable.ItemSettingOption_right_text_single_line, true);
            leftTextSize = typedArray.getDimensionPixelSize(R.styleable.ItemSettingOption_left_text_size, -1);
            // An absent icon_width falls back to 18dp converted by DensityUtil.dip2px rather than
            // -1, so an icon set in XML is still resized and recentred by init.
            iconWidth = typedArray.getDimension(R.styleable.ItemSettingOption_icon_width, DensityUtil.dip2px(context, 18));
            rightType = typedArray.getInt(R.styleable.ItemSettingOption_right_type, RIGHT_TYPE_TEXT);
            optionTwoText = typedArray.getString(R.styleable.ItemSettingOption_option_two_text);
            optionOneText = typedArray.getString(R.styleable.ItemSettingOption_option_one_text);
            showUnderline = typedArray.getBoolean(R.styleable.ItemSettingOption_show_underline,false);
            // Every attribute has been copied out by now; the TypedArray must not be read after
            // recycle.
            typedArray.recycle();
        }

        // attachToRoot is false so init can look up the children on the returned tree first;
        // addView then makes it this layout's only child.
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_item_setting_option, this, false);
        init(rootView);
        addView(rootView);
    }

    private void init(View rootView) {
        //初始化控件
        mParentLayout = rootView.findViewById(R.id.clt_option_parent);
        tvLeft = rootView.findViewById(R.id.tv_left);
        tvRight = rootView.findViewById(R.id.tv_right);
        ivIcon = rootView.findViewById(R.id.iv_icon);
        tvMid = rootView.findViewById(R.id.tv_mid);
        ivRight = rootView.findViewById(R.id.iv_right);
        switchRight = rootView.findViewById(R.id.switch_right);
        arrow = rootView.findViewById(R.id.arrow);
        underline = rootView.findViewById(R.id.underline);
        radioGroup = rootView.findViewById(R.id.radio_group);
        radioButton1 = rootView.findViewById(R.id.radio_button_1);
        radioButton2 = rootView.findViewById(R.id.radio_button_2);

        if (leftText != null)
            setLeftText(leftText);

        if (rightText != null)
            setRightText(rightText);

        if (mid_text != null)
            setMidText(mid_text);

        // The stored id becomes a color int here, because setLeftTextColor and setRightTextColor
        // take a resolved color, not a resource id.
        if (leftTextColor != -1)
            setLeftTextColor(ContextCompat.getColor(getContext(), leftTextColor));

        if (rightTextColor != -1)
            setRightTextColor(ContextCompat.getColor(getContext(), rightTextColor));

        if (optionOneText != null)
            radioButton1.setText(optionOneText);

        if (optionTwoText != null)
            radioButton2.setText(optionTwoText);

        if (iconRes != -1) {
            //重新设置图标的宽度
            if (iconWidth != -1) {
                // The icon is made square at iconWidth pixels, e.g. an icon_width of 54px gives a
                // 54 by 54 icon, and the label gets a 6dp gap after it.
                ConstraintLayout.LayoutParams ivIconParams = (ConstraintLayout.LayoutParams) ivIcon.getLayoutParams();
                ivIconParams.width = (int) iconWidth;
                ivIconParams.height = (int) iconWidth;
                ivIcon.setLayoutParams(ivIconParams);
                ConstraintLayout.LayoutParams tvLeftParams = (ConstraintLayout.LayoutParams) tvLeft.getLayoutParams();
                tvLeftParams.leftMargin = DensityUtil.dip2px(getContext(), 6);
                tvLeft.setLayoutParams(tvLeftParams);
                //重新设置居中
                ConstraintSet constraintSet = new ConstraintSet();
                // Size and margin are written before the clone so the cloned set carries them,
                // since applyTo rewrites the children's layout params from the set; the four
                // connections pin icon and label to the parent's top and bottom, centring them
                // vertically.
                constraintSet.clone(mParentLayout);
                constraintSet.connect(ivIcon.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                constraintSet.connect(ivIcon.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                constraintSet.connect(tvLeft.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                constraintSet.connect(tvLeft.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
                constraintSet.applyTo(mParentLayout);
            }
            setIconResource(iconRes);
        } else {
            // Without an icon the icon view drops out of layout and the label uses a 16dp left
            // margin instead of the 6dp gap used beside an icon.
            ivIcon.setVisibility(GONE);
            ConstraintLayout.LayoutParams tvLeftParams = (ConstraintLayout.LayoutParams) tvLeft.getLayoutParams();
            tvLeftParams.leftMargin = DensityUtil.dip2px(getContext(), 16);
            tvLeft.setLayoutParams(tvLeftParams);
        }

        // RIGHT_TYPE_TEXT leaves the arrow as inflated; the other modes hide it, and
        // setRightImageRes below can show it again.
        switch (rightType) {
            case RIGHT_TYPE_TEXT:
                tvRight.setVisibility(VISIBLE);
                ivRight.setVisibility(GONE);
                switchRight.setVisibility(GONE);
                radioGroup.setVisibility(GONE);
                break;
            case RIGHT_TYPE_IMAGE:
                tvRight.setVisibility(VISIBLE);
                ivRight.setVisibility(VISIBLE);
                arrow.setVisibility(GONE);
                switchRight.setVisibility(GONE);
                radioGroup.setVisibility(GONE);
                break;
            case RIGHT_TYPE_SWITCH:
                tvRight.setVisibility(GONE);
                ivRight.setVisibility(GONE);
                arrow.setVisibility(GONE);
                switchRight.setVisibility(VISIBLE);
                radioGroup.setVisibility(GONE);
                break;
            // Like plain text without the arrow, with the right text given a 12dp right margin.
            case RIGHT_TYPE_TEXT_NO_ARROW:
                tvRight.setVisibility(VISIBLE);
                ivRight.setVisibility(GONE);
                arrow.setVisibility(GONE);
                switchRight.setVisibility(GONE);
                radioGroup.setVisibility(GONE);
                ConstraintLayout.LayoutParams tvRightParams1 = (ConstraintLayout.LayoutParams) tvRight.getLayoutParams();
                tvRightParams1.rightMargin = DensityUtil.dip2px(getContext(), 12);
                tvRight.setLayoutParams(tvRightParams1);
                break;
            // Only the radio group shows; the 12dp margin still goes to the hidden right text and
            // applies if it is shown later.
            case RIGHT_TYPE_RADIO_GROUP:
                tvRight.setVisibility(GONE);
                ivRight.setVisibility(GONE);
                switchRight.setVisibility(GONE);
                arrow.setVisibility(GONE);
                radioGroup.setVisibility(VISIBLE);
                ConstraintLayout.LayoutParams tvRightParams2 = (ConstraintLayout.LayoutParams) tvRight.getLayoutParams();
                tvRightParams2.rightMargin = DensityUtil.dip2px(getContext(), 12);
                tvRight.setLayoutParams(tvRightParams2);
                break;
        }

        tvRight.setSingleLine(rightTextSingleLine);

        // Runs after the switch, so a right_image_res shows the arrow view with that drawable even
        // in a mode that hid it.
        if (rightImageRes != -1) {
            setRightImageRes(rightImageRes);
        }

        // Comes after the icon branch so an explicit left_text_margin_left overrides the 6dp or
        // 16dp margin set there.
        if (leftTextMarginLeft != -1) {
            ConstraintLayout.LayoutParams tvLeftParams = (ConstraintLayout.LayoutParams) tvLeft.getLayoutParams();
            tvLeftParams.leftMargin = (int) leftTextMarginLeft;
            tvLeft.setLayoutParams(tvLeftParams);
        }

        // The size is already in pixels from getDimensionPixelSize, so COMPLEX_UNIT_PX stops it
        // from being scaled again.
        if (leftTextSize != -1) {
            tvLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
        }
        if (rightTextSize != -1) {
            tvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        }
        if (showUnderline) {
            underline.setVisibility(VISIBLE);
        } else {
            underline.setVisibility(GONE);
        }
    }


    public void setLeftText(String str) {
        tvLeft.setText(str);
    }

    public String getLeftText() {
        // TextView never holds null text, so an unset label yields an empty string, not null.
        return tvLeft.getText().toString();
    }

    public void setLeftText(Spannable str) {
        tvLeft.setText(str);
    }

    public void setLeftText(Spanned str) {
        tvLeft.setText(str);
    }

    public void setRightText(String str) {
        tvRight.setText(str);
    }

    public void setRightText(Spannable str) {
        tvRight.setText(str);
    }

    public void setRightText(Spanned str) {
        tvRight.setText(str);
    }

    public String getRightText() {
        return tvRight.getText().toString();
    }

    public void setMidText(String str) {
        tvMid.setText(str);
    }

    public String getMidText() {
        return tvMid.getText().toString();
    }

    /**
     * Puts the drawable on the arrow view, not on ivRight, and makes it visible whatever the right
     * type.
     */
    public void setRightImageRes(int resId) {
        arrow.setImageResource(resId);
        arrow.setVisibility(VISIBLE);
    }

    public void setRightImageBitmap(Bitmap resId) {
        ivRight.setImageBitmap(resId);
        ivRight.setVisibility(VISIBLE);
    }

    public void setIconResource(int resId) {
        ivIcon.setImageResource(resId);
    }

    public void setLeftTextColor(int color) {
        tvLeft.setTextColor(color);
    }

    public void setRightTextColor(int color) {
        tvRight.setTextColor(color);
    }

    public void setRightChecked(boolean checked) {
        switchRight.setChecked(checked);
    }

    public Boolean getRightChecked() {
        return switchRight.isChecked();
    }

    public ImageView getRightImageView() {
        return ivRight;
    }

    /**
     * Registers on the switch only; the radio buttons are reached through getRadioGroup.
     */
    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        switchRight.setOnCheckedChangeListener(listener);
    }

    public void setRightSwitchClickAble(boolean b) {
        switchRight.setClickable(b);
    }

    /**
     * Returns the group holding the two buttons whose texts come from option_one_text and
     * option_two_text.
     */
    public RadioGroup getRadioGroup() {
        return radioGroup;
    }
}
