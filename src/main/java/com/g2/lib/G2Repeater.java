package com.g2.lib;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/********************************************************************************************************
 *   Description: A non-scrolling list. Every row of the adapter is laid out, one under the other, so
 *   it can sit inside a ScrollView or another list's row. Rows are rebuilt when the adapter reports
 *   a change. Row taps reach the OnItemClickListener while the repeater is clickable.
 ********************************************************************************************************/
public class G2Repeater extends LinearLayout
{
    public interface OnItemClickListener
    {
        void onItemClick(G2Repeater parent, View v, int position, long id);
    }

    private ListAdapter adapter;
    private OnItemClickListener onItemClickListener;
    private final SparseIntArray childIndexes = new SparseIntArray();

    private final DataSetObserver observer = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            populate();
        }

        @Override
        public void onInvalidated()
        {
            populate();
        }
    };

    public G2Repeater(Context context)
    {
        super(context);
        setOrientation(VERTICAL);
    }

    public G2Repeater(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public G2Repeater(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public void setAdapter(ListAdapter adapter)
    {
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        populate();
    }

    public ListAdapter getAdapter()
    {
        return adapter;
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.onItemClickListener = listener;
    }

    /**
     * Brings the row at position into view in the scrolling parent.
     */
    public void scrollTo(final int position)
    {
        post(new Runnable()
        {
            @Override
            public void run()
            {
                int index = childIndexes.get(position, -1);
                if (index < 0 || index >= getChildCount()) return;
                View child = getChildAt(index);
                Rect rect = new Rect(0, 0, child.getWidth(), child.getHeight());
                child.requestRectangleOnScreen(rect, false);
            }
        });
    }

    private void populate()
    {
        removeAllViews();
        childIndexes.clear();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++)
        {
            View row = adapter.getView(i, null, this);
            // an adapter may return no view for a position an earlier row spans
            if (row == null) continue;
            final int position = i;
            row.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (onItemClickListener != null && isClickable() && adapter.isEnabled(position))
                        onItemClickListener.onItemClick(G2Repeater.this, v, position, adapter.getItemId(position));
                }
            });
            childIndexes.put(i, getChildCount());
            addView(row);
        }
    }
}
