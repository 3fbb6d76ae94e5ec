package com.garrorex.garrorex.wifi;

import androidx.fragment.app.Fragment;

/**
 * Content of WiFiPurchaseActivity. It makes no purchase.
 */
public class WiFiPurchaseFragment extends Fragment {
}
