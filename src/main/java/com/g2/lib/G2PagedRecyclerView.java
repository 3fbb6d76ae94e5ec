/*
 * Extends RecyclerView to report paging gestures. When scrolling comes to rest at the top or
 * bottom edge, and the list was already resting there at the previous stop, it calls the
 * previous-page and refresh listeners or the next-page listener. The fling listener and onScrolled
 * keep scrollDriection current, onScrolled recomputes atTop and atBottom, and each idle state
 * copies them into wasAtTop and wasAtBottom. The first stop at an edge therefore only arms it, and
 * a later gesture toward that edge that ends idle fires the callback. setAdapter resets this state
 * for a new data set.
 */
package com.g2.lib;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class G2PagedRecyclerView extends RecyclerView {
    private Context context;
    public int width = 0;
    RecyclerView.Adapter adapter;
    int firstElementPosition = -1;
    int lastElementPosition = 9999999;
    boolean atTop = true;
    boolean atBottom = true;
    boolean wasAtTop = false;
    boolean wasAtBottom = false;
    int lastScrollDistanceX = 0;
    int lastScrollDistanceY = 0;
    /**
     * up means toward the end of the list (positive dy or velocityY) and down toward the start;
     * left and right come from dx.
     */
    ScrollDriection scrollDriection = ScrollDriection.none;
    String tag = "G2PagedRecyclerView";

    private OnNextPageListener mOnNextPageListener;
    private OnPreviousPageListener mOnPreviousPageListener;
    private OnRefreshListener mOnRefreshListener;


    public G2PagedRecyclerView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public G2PagedRecyclerView(Context context, AttributeSet attr) {

        super(context, attr);
        this.context = context;
        init();
    }

    public G2PagedRecyclerView(Context context, AttributeSet attr, int defStyle) {

        super(context, attr, defStyle);
        this.context = context;
        init();
    }

    private void init() {

        // Returning false leaves the fling to RecyclerView's own handling; zero or negative
        // velocityY counts as down.
        this.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                if (velocityY > 0)
                {
                    scrollDriection = ScrollDriection.up;
                } else {
                    scrollDriection = ScrollDriection.down;
                }
                return false;
            }
        });

        addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                /*
                 * newState Values
                 * ----------------------------------------
                 * SCROLL_STATE_IDLE (Stopped)
                 * SCROLL_STATE_DRAGGING (Finger still on screen)
                 * SCROLL_STATE_SETTLING (screen moving by itself)
                 */



                super.onScrollStateChanged(recyclerView, newState);
                // 0 is SCROLL_STATE_IDLE, so edges are checked only once movement has stopped.
                if (newState == 0) {

                    // Pulling toward the start while resting at the top calls the previous-page
                    // listener, then the refresh listener, in that order.
                    if ((scrollDriection == ScrollDriection.down) && atTop && wasAtTop)
                    {
                        onPreviousPage();
                        onRefresh();
                    }
                    if ((scrollDriection == ScrollDriection.up) && atBottom && wasAtBottom) onNextPage();



                    // The edge state is stored at every stop and the next stop compares against
                    // it, so reaching an edge does not fire on the same gesture.
                    wasAtTop = atTop;
                    wasAtBottom = atBottom;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                lastScrollDistanceX = dx;
                lastScrollDistanceY = dy;

                if  (dy > 0)
                {
                    scrollDriection = ScrollDriection.up;
                }
                if  (dy < 0)
                {
                    scrollDriection = ScrollDriection.down;
                }

                // Horizontal movement is checked last and overrides any vertical direction set in
                // the same callback.
                if  (dx > 0)
                {
                    scrollDriection = ScrollDriection.left;
                }
                if  (dx < 0)
                {
                    scrollDriection = ScrollDriection.right;
                }


                // The layout manager must be a LinearLayoutManager or a subclass; any other type
                // makes this cast throw ClassCastException.
                LinearLayoutManager layoutManager = ((LinearLayoutManager)recyclerView.getLayoutManager());
                firstElementPosition = layoutManager.findFirstVisibleItemPosition();
                lastElementPosition = layoutManager.findLastVisibleItemPosition();

                // canScrollVertically(1) false means no more content below and (-1) false means
                // none above; a list shorter than the view is at both edges at once.
                if(!recyclerView.canScrollVertically(1))
                {
                    atBottom = true;
                } else
                {
                    atBottom = false;
                }

                if(!recyclerView.canScrollVertically(-1))
                {
                    atTop = true;
                } else
                {
                    atTop = false;
                }



            }
        });
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        super.setAdapter(adapter);
        this.adapter = getAdapter();
        atTop = true;
        // atBottom is forced true only for a null or empty adapter; otherwise it keeps its last
        // value until onScrolled runs. Copying into the was flags lets an edge gesture fire at the
        // first stop after a new adapter.
        if (this.adapter == null || this.adapter.getItemCount() == 0) {atBottom = true;}
        wasAtTop = atTop;
        wasAtBottom = atBottom;
    }



    public interface OnNextPageListener {
        void onNextPageListener();
    }
    /**
     * Each callback kind holds one listener; setting another replaces it and null removes it.
     */
    public void setNextPageListener(G2PagedRecyclerView.OnNextPageListener onNextPageListener) { mOnNextPageListener = onNextPageListener;}

    public interface OnPreviousPageListener {
        void onPreviousPageListener();
    }
    public void setPreviousPageListener(G2PagedRecyclerView.OnPreviousPageListener onPreviousPageListener) { mOnPreviousPageListener = onPreviousPageListener;}

    public interface OnRefreshListener {
        void onRefreshListener();
    }
    public void setRefreshListener(G2PagedRecyclerView.OnRefreshListener onRefreshListener) { mOnRefreshListener = onRefreshListener;}

    /**
     * Public so callers can fire the callbacks directly; each does nothing while its listener is
     * unset.
     */
    public void onPreviousPage() {
        if (mOnPreviousPageListener != null) {
            mOnPreviousPageListener.onPreviousPageListener();
        }
    }

    public void onNextPage() {
        if (mOnNextPageListener != null) {
            mOnNextPageListener.onNextPageListener();
        }
    }

    public void onRefresh() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefreshListener();
        }
    }

    enum ScrollDriection {
        none,
        up,
        down,
        left,
        right
    }
}
