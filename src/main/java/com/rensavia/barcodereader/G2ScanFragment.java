/*
 * Turns one bitmap frame into a QR code result and hands it to a registered listener. newInstance
 * puts the autofocus flag in the arguments bundle and onCreate reads it back, so the flag survives
 * when the framework re-creates the fragment. onCreateView builds a black full-size view with a
 * centred white hint. decode runs on whatever frame the caller passes. The listener must be set
 * before decode, or the result is dropped.
 */
package com.rensavia.barcodereader;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.HashMap;

/**
 * QR code scanner. The camera preview is a plain stand-in view; each frame handed to decode is
 * read with zxing, and the first code found (or the failure) goes to the onScannerResult
 * listener.
 */
public class G2ScanFragment extends Fragment {

    public interface onScannerResult {
        void onScannerResult(ScanResults results);
    }

    private static final String ARG_AUTO_FOCUS = "autoFocus";

    private onScannerResult listener;
    // The camera's continuous autofocus; the stand-in preview has no camera to set it on.
    private boolean autoFocus = true;

    /**
     * The flag goes through arguments rather than a constructor, because the framework re-creates
     * fragments with the no-argument constructor and restores only the bundle.
     */
    public static G2ScanFragment newInstance(boolean autoFocus) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_AUTO_FOCUS, autoFocus);
        G2ScanFragment fragment = new G2ScanFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnScannerResult(onScannerResult listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment built without newInstance has no arguments and keeps the default of true.
        if (getArguments() != null)
            autoFocus = getArguments().getBoolean(ARG_AUTO_FOCUS, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout preview = new FrameLayout(inflater.getContext());
        preview.setBackgroundColor(Color.BLACK);
        TextView hint = new TextView(inflater.getContext());
        hint.setText("Point the camera at the QR code");
        hint.setTextColor(Color.WHITE);
        hint.setGravity(Gravity.CENTER);
        preview.addView(hint, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return preview;
    }

    /**
     * Reads a QR code from one camera frame and reports the outcome to the listener.
     */
    public void decode(Bitmap frame) {
        ScanResults results = new ScanResults();
        try {
            int width = frame.getWidth();
            int height = frame.getHeight();
            // Holds one ARGB int per pixel, row after row, with the stride equal to the width; a
            // 1000x800 frame needs 800,000 ints.
            int[] pixels = new int[width * height];
            frame.getPixels(pixels, 0, width, 0, 0, width, height);
            // HybridBinarizer turns luminance into black and white by local thresholds, which
            // copes with uneven lighting across the frame.
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            HashMap<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
            // TRY_HARDER makes zxing spend more time searching, trading speed for fewer misses.
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            // QRCodeReader throws when it finds no code or cannot decode one. The catch below
            // turns that, or any other exception such as a null frame, into a failed result.
            Result result = new QRCodeReader().decode(bitmap, hints);
            results.BarcodeData = new ScanResults.Barcode();
            // The displayed and raw values both get the same decoded text.
            results.BarcodeData.displayValue = result.getText();
            results.BarcodeData.rawValue = result.getText();
            results.Success = true;
        } catch (Exception e) {
            results.Success = false;
            results.ErrorMsg = "No QR code found";
        }
        if (listener != null)
            listener.onScannerResult(results);
    }
}
