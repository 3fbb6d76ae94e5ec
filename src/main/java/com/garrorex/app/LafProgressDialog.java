/*
 * Shows an AlertDialog whose content is a custom layout with a title view and a message view. The
 * static show methods store the title, message and cancelable flag, and the overridden show() then
 * inflates the layout, applies the stored values and displays the dialog. Before show() runs,
 * setTitle and setMessage only keep their text; afterwards they update the views, and an empty
 * string hides its view.
 */
package com.garrorex.app;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrorex.garrorex.R;

public class LafProgressDialog extends AlertDialog {
    TextView tvTitle;
    TextView tvMsg;
    String _message;
    String _title;
    boolean _cancelable = false;
    Context context;

    public static LafProgressDialog show(Context context, String title, String message)
    {
        return show(context, title, message,false);
    }
    public static LafProgressDialog show(Context context, String title, String message, boolean cancellable)
    {
        LafProgressDialog dlg;
        dlg = new LafProgressDialog(context);
        dlg._title = title;
        dlg._message = message;
        dlg._cancelable = cancellable;
        dlg.show();
        return dlg;
    }

    public LafProgressDialog(Context context) {
        super(context);

        this.context = context;


    }

    @Override
    public void show() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.laf_progress_dialog, null);
        tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
        tvMsg = (TextView) layout.findViewById(R.id.tvMessage);
        // The stored values go through the setters now that the views exist, so an empty title or
        // message hides its view.
        setMessage(_message);
        setTitle(_title);
        setView(layout);
        setCancelable(_cancelable);
        super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);




    }
    public void setMessage(String message)
    {
        // The views are not inflated yet, so the text is kept for show() to apply.
        if(tvMsg==null)
        {
            _message = message;
            return;
        }
        if(message.length()>0)
            tvMsg.setText(message);
        else
            tvMsg.setVisibility(View.GONE);
    }
    public void setTitle(String title)
    {
        if(tvTitle==null)
        {
            _title = title;
            return;
        }
        if(title.length()>0)
            tvTitle.setText(title);
        else
            tvTitle.setVisibility(View.GONE);
    }
}
