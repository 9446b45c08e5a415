package it.taldalor.flipper;

interface WatermarkCallback {
    /**
     * Single-method callback that receives an integer scale value.
     */
    void callbackCall(int scale);
}
