package com.garrorex.garrorex.util;

/**
 * Receives the outcome of BaseActivity/BaseNonFragmentActivity.PromptForPermission, with the
 * identifier the request was made with.
 */
public interface PermissionsPromptInterface {
    void OnPermessionPromptResult(boolean granted, int identifier);
}
