package it.taldalor.flipper;

interface WatermarkCallback {
    /**
     * Single-method callback that receives the pager position.
     */
    void callbackCall(int position);
}
