package com.rensavia.barcodereader;

/**
 * Outcome of one scan. On success BarcodeData holds the code read; otherwise ErrorMsg says why
 * nothing was read.
 */
public class ScanResults {

    public static class Barcode {
        public String displayValue;
        public String rawValue;
    }

    public boolean Success = false;
    public String ErrorMsg = "";
    public Barcode BarcodeData;
}
