/*
 * A FrameLayout that shrinks to the height of a grab bar and grows back by animating its own
 * layout height. init adds a horizontal bar holding an icon; clicking the bar toggles the layout,
 * and a vertical fling collapses or expands it depending on closeDirection. onLayout records the
 * first laid-out top and bottom, and expand animates back to their difference. After each
 * animation, open, showGrabBarWhen and the two image ids decide whether the bar shows and which
 * icon it carries. collapse and expand cast the layout's own params to LinearLayout.LayoutParams,
 * so the layout must sit in a LinearLayout parent.
 */
package com.g2.lib;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.view.GestureDetectorCompat;

import com.garrorex.garrorex.R;

public class G2CollapsibleLayout extends FrameLayout {

    Context context;
    private GestureDetectorCompat mGestureDetector;
    /**
     * Set from the first onLayout that reports a non-zero value; 0 means not yet recorded.
     */
    private int origionalTop = 0;
    private int origionalBottom = 0;
    private LinearLayout grabBar;
    private ImageView grabBarImage;

    private MotionDirection motionDirection = MotionDirection.none;
    /**
     * Collapsed height in pixels, kept equal to grabBarHeight converted from dp.
     */
    private int minHeight = 0;
    /**
     * Bar height in dp; converted to pixels with G2ScreenLib.dpToPx wherever it is applied.
     */
    private int grabBarHeight = 15;
    /**
     * When true, the next fling is consumed without toggling, and the flag is cleared.
     */
    private boolean finishing = false;

    /**
     * Flipped at the start of collapse and expand, before the animation finishes.
     */
    private boolean open = true;
    private int openImageId = R.drawable.collapsible_layout_open;
    private int closeImageId = R.drawable.collapsible_layout_close;
    private int grabBarImageHeight = 0;
    private int grabBarIcon = R.drawable.collapsible_layout_close;
    /**
     * ARGB hex digits without the leading '#', which is added before Color.parseColor.
     */
    private String grabBarColor = "FFEEEEEE";
    public ShowGrabBar showGrabBarWhen = ShowGrabBar.whenClosed;
    /**
     * Decides which fling direction collapses; the bar's gravity is chosen from it once, in init.
     */
    private CloseDirection closeDirection = CloseDirection.bottomUp;

    public enum CloseDirection {
        topDown,
        bottomUp
    }

    public enum ShowGrabBar {
        never,
        always,
        whenClosed,
        whenOpen
    }

    private enum MotionDirection {
        none,
        up,
        down
    }
    public G2CollapsibleLayout(Context context) {
        super(context);
        init(context);
    }

    public G2CollapsibleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public G2CollapsibleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public G2CollapsibleLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Changes only how flings are read; the bar's gravity set in init is left as it is.
     */
    public void closeDirection(CloseDirection closeDirection){
        this.closeDirection = closeDirection;
    }

    /**
     * Applies the visibility rule for the current state at once. For example, whenClosed hides the
     * bar while open, and always shows it in either state.
     */
    public void showGrabBar(ShowGrabBar showGrabBarWhen){
        this.showGrabBarWhen = showGrabBarWhen;
        if(open) {
            if (this.showGrabBarWhen != ShowGrabBar.always && this.showGrabBarWhen != ShowGrabBar.whenOpen) {
                grabBar.setVisibility(View.GONE);
            } else {
                grabBar.setVisibility(View.VISIBLE);
            }
        }else{
            if (this.showGrabBarWhen != ShowGrabBar.always && this.showGrabBarWhen != ShowGrabBar.whenClosed) {
                grabBar.setVisibility(View.GONE);
            } else {
                grabBar.setVisibility(View.VISIBLE);
            }
        }

        invalidate();
    }

    /**
     * Stores the icon used while collapsed and shows it now only if the layout is already
     * collapsed; failures to load the drawable are swallowed.
     */
    public void setOpenImage(int imageId){
        try {
            openImageId = imageId;
            if (imageId != 0 && open == false) {
                grabBarImage.setImageDrawable(getResources().getDrawable(openImageId));
            }
        }catch(Exception ex){

        }
    }

    /**
     * Stores the icon used while expanded and shows it now only if the layout is open; failures
     * are swallowed.
     */
    public void setCloseImage(int imageId) {
        try {
            closeImageId = imageId;
            if (imageId != 0 && open == true) {
                grabBarImage.setImageDrawable(getResources().getDrawable(closeImageId));
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Expects hex digits without '#'. An unparsable string throws inside parseColor, the exception
     * is swallowed and the color stays as it was.
     */
    public void setGrabBarColor(String grabBarColorString){
        try {
            grabBar.setBackgroundColor(Color.parseColor("#" + grabBarColorString));
            invalidate();
        }catch(Exception ex){

        }
    }

    /**
     * Takes dp. It also resets minHeight, so the next collapse stops at the new bar height.
     */
    public void setGrabBarHeight(int grabBarHeight){
        this.grabBarHeight = grabBarHeight;
        this.minHeight = G2ScreenLib.dpToPx(context, grabBarHeight);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.grabBar.getLayoutParams();
        params.height = G2ScreenLib.dpToPx(context, grabBarHeight);
        this.grabBar.setLayoutParams(params);
    }

    /**
     * Grows the bar first when the icon is taller, then sizes the icon as a square of that many
     * dp, stretched with FIT_XY; 0 or less restores wrap-content height. For example, 24 grows the
     * default 15 dp bar to 24 dp.
     */
    public void setGrabBarImageHeight(int grabBarImageHeight){

        this.grabBarImageHeight = grabBarImageHeight;
        if(grabBarImageHeight > this.grabBarHeight){
            setGrabBarHeight(grabBarImageHeight);
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.grabBarImage.getLayoutParams();
        if(grabBarImageHeight <= 0){
            params.height = LayoutParams.WRAP_CONTENT;
        }else{
            params.height = G2ScreenLib.dpToPx(context, grabBarImageHeight);
            params.width = params.height;
            grabBarImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        this.grabBarImage.setLayoutParams(params);
    }



    private void init(Context context) {
        this.context = context;
        this.minHeight = G2ScreenLib.dpToPx(context, grabBarHeight);

        // Fed from onTouchEvent and reports to mGestureListener.
        mGestureDetector = new GestureDetectorCompat(context, mGestureListener);

        grabBar = new LinearLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        if(grabBarHeight > 0) {
            params.height = G2ScreenLib.dpToPx(context, grabBarHeight);
        }
        if (closeDirection ==  CloseDirection.bottomUp) {
            params.gravity = Gravity.BOTTOM;
        } else {
            params.gravity = Gravity.TOP;
        }
        grabBar.setLayoutParams(params);

        grabBar.setBackgroundColor(Color.parseColor("#" + grabBarColor));
        // The initial visibility assumes the layout starts open, so with the default whenClosed
        // the bar starts hidden.
        if(showGrabBarWhen == ShowGrabBar.always || showGrabBarWhen == ShowGrabBar.whenOpen) {
            grabBar.setVisibility(View.VISIBLE);
        }else {
            grabBar.setVisibility(View.GONE);
        }
        // A raised Z draws the bar above the frame's other children.
        grabBar.setZ(100);
        grabBar.setGravity(Gravity.CENTER);

        // Added during construction, ahead of any children attached later.
        addView(grabBar);

        grabBarIcon = R.drawable.collapsible_layout_close;
        grabBarImage = new ImageView(context);
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if(grabBarImageHeight > 0){
            ivParams.height = grabBarImageHeight;
        }
        grabBarImage.setImageDrawable(getResources().getDrawable(grabBarIcon));
        grabBarImage.setLayoutParams(ivParams);
        grabBar.addView(grabBarImage);

        // A click chooses by open. collapse and expand flip open at once, so a second click during
        // an animation starts the opposite one.
        grabBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (open) {
                    collapse();
                }else{
                    expand();
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Keep the first laid-out top and bottom to restore the full height on expand
        if(origionalTop == 0) {
            origionalTop = t;
        }
        if(origionalBottom == 0) {
            origionalBottom = b;
        }
    }

    /**
     * When the layout has children, it animates from the current layoutParams.height down to
     * minHeight; getChildAt(0).getParent() is this layout itself. With no children, the height is
     * set at once.
     */
    private void collapse() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.getLayoutParams();
        open = false;

        if(this.getChildCount() > 0) {
            View firstChild = ((View) this.getChildAt(0).getParent());
            slideView(firstChild, layoutParams.height, minHeight, true);
        }else{
            layoutParams.height = minHeight;
            this.setLayoutParams(layoutParams);
        }
    }

    /**
     * The target is the first laid-out height. For example, top 100 and bottom 700 restore 600 px.
     */
    private void expand() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)this.getLayoutParams();
        open = true;
        if(this.getChildCount() > 0) {
            View firstChild = ((View) this.getChildAt(0).getParent());
            slideView(firstChild, layoutParams.height, origionalBottom - origionalTop, false);
        }else{
            layoutParams.height = origionalBottom - origionalTop;
            this.setLayoutParams(layoutParams);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every touch on the layout goes through the detector, and the detector's return decides
        // whether the event is consumed.
        return mGestureDetector.onTouchEvent(event);
    }

    // Flinging collapses or expands the layout
    private final GestureDetector.SimpleOnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2,
                               float velocityX, float velocityY) {

            if(finishing){
                finishing = false;
                return true;
            }

            // The finger moved down (end Y greater than start Y): with bottomUp this expands, with
            // topDown it collapses. Only the direction is tested, not the velocity.
            if(event1.getY() < event2.getY()){
                if(closeDirection == CloseDirection.bottomUp) {
                    expand();
                }else{
                    collapse();
                }

            }else{

                if (closeDirection == CloseDirection.bottomUp) {
                    collapse();
                } else {
                    expand();
                }
            }

            return true;
        }

        @Override
        public boolean onScroll (MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){

            return false;
        }
    };


    /**
     * Animates the view's layout height from currentHeight to newHeight over 200 ms and requests
     * layout on each frame; close tells the end listener which state was reached.
     */
    private void slideView(final View view, int currentHeight, int newHeight, final boolean close) {
        ValueAnimator slideAnimator = ValueAnimator
                .ofInt(currentHeight, newHeight)
                .setDuration(200);

        slideAnimator.addUpdateListener (new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    view.getLayoutParams().height = value.intValue();
                    view.requestLayout ();
                }
            });

        slideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if(showGrabBarWhen == ShowGrabBar.always) {
                        grabBar.setVisibility(View.VISIBLE);
                        if(close) {
                            grabBarImage.setImageDrawable(getResources().getDrawable(openImageId));
                        }else{
                            grabBarImage.setImageDrawable(getResources().getDrawable(closeImageId));
                        }
                    }else if(showGrabBarWhen == ShowGrabBar.whenClosed) {
                        if(close == true) {
                            grabBar.setVisibility(View.VISIBLE);
                            grabBarImage.setImageDrawable(getResources().getDrawable(openImageId));
                        }else{
                            grabBar.setVisibility(View.GONE);
                        }
                    }else if(showGrabBarWhen == ShowGrabBar.whenOpen) {
                        if(open){
                            grabBar.setVisibility(View.VISIBLE);
                            grabBarImage.setImageDrawable(getResources().getDrawable(closeImageId));
                        }else{
                            grabBar.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        // setInterpolator on the AnimatorSet applies to its single child animator.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.play(slideAnimator);
        animatorSet.start();

        }
}
