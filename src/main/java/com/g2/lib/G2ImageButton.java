/*
 * A MaterialButton that clears the icon tint after construction, so an icon drawable keeps its own
 * colors; every constructor funnels into the three-argument one, with the material button style as
 * the default.
 */
package com.g2.lib;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;
import com.garrorex.garrorex.R;

public class G2ImageButton extends MaterialButton {

    public G2ImageButton(Context context) {
        this(context, null);
    }

    public G2ImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.materialButtonStyle);
    }

    public G2ImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        setIconTint(null);
    }
}
