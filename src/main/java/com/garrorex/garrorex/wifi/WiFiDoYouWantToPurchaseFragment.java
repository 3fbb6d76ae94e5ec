package com.garrorex.garrorex.wifi;

import androidx.fragment.app.Fragment;

/**
 * Content of WiFiDoYouWantToPurchaseActivity. It offers no purchase.
 */
public class WiFiDoYouWantToPurchaseFragment extends Fragment {
}
