/*
 * Holds settings filled in elsewhere: the opening counts nAperture and nApertureRimando, an app
 * version, three button texts, two button links, a message, and active and postponed flags.
 * Everything is kept in memory except the postponed flag. That flag is loaded from and written to
 * the private "aso_config" SharedPreferences file, where setRimandato also resets the stored
 * APERTURE_FATTE count.
 */
package it.taldalor.edicola.main;

import android.content.Context;
import android.content.SharedPreferences;

public class AsoConfig {

    /**
     * Used by the constructor to open the preferences file.
     */
    Context mContext;
    private int nAperture;
    private int appVersion;
    private String linkBtn1;
    private String textBtn1;
    private String linkBtn2;
    private String textBtn2;
    private String textBtn3;
    private String message;
    private int nApertureRimando;

    private boolean isRimandato = false;
    /**
     * Not persisted, so every new instance starts inactive until setActive is called.
     */
    private boolean isActive = false;

    /**
     * Keys inside the aso_config preferences file; these public fields are static but not final.
     */
    public static String APERTURE_FATTE = "aperture_app_fatte";
    public static String APERTURE_TOTALI = "aperture_totali";
    public static String IS_RIMANDATO = "stato_rimandato";
    public static String ASO_PREFS_PATH = "aso_config";

    private SharedPreferences mPrefs;

    public AsoConfig(Context context){
        mContext = context;
        // The postponed flag is restored from disk here, while isActive and the counts are not.
        mPrefs = mContext.getSharedPreferences(ASO_PREFS_PATH, Context.MODE_PRIVATE);
        // A missing key reads as false.
        this.isRimandato = mPrefs.getBoolean(IS_RIMANDATO, false);
    }

    public int getnAperture() {
        return nAperture;
    }

    public void setnAperture(int nAperture) {
        this.nAperture = nAperture;
    }

    public int getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(int appVersion) {
        this.appVersion = appVersion;
    }

    public String getLinkBtn1() {
        return linkBtn1;
    }

    public void setLinkBtn1(String linkBtn1) {
        this.linkBtn1 = linkBtn1;
    }

    public String getTextBtn1() {
        return textBtn1;
    }

    public void setTextBtn1(String textBtn1) {
        this.textBtn1 = textBtn1;
    }

    public String getLinkBtn2() {
        return linkBtn2;
    }

    public void setLinkBtn2(String linkBtn2) {
        this.linkBtn2 = linkBtn2;
    }

    public String getTextBtn2() {
        return textBtn2;
    }

    public void setTextBtn2(String textBtn2) {
        this.textBtn2 = textBtn2;
    }

    public String getTextBtn3() {
        return textBtn3;
    }

    public void setTextBtn3(String textBtn3) {
        this.textBtn3 = textBtn3;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }



    public int getnApertureRimando() {
        return nApertureRimando;
    }

    public void setnApertureRimando(int nApertureRimando) {
        this.nApertureRimando = nApertureRimando;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isRimandato() {
        return isRimandato;
    }

    /**
     * The field is updated first, so isRimandato reflects the new value at once. The flag and a
     * zeroed APERTURE_FATTE are then written in one edit, and apply updates the in-memory
     * preferences immediately while writing to disk asynchronously.
     */
    public void  setRimandato(boolean rimandato) {

        isRimandato = rimandato;

        SharedPreferences.Editor mPrefsEditor = mPrefs.edit();
        mPrefsEditor.putBoolean(AsoConfig.IS_RIMANDATO, rimandato);
        mPrefsEditor.putInt(AsoConfig.APERTURE_FATTE, 0);
        mPrefsEditor.apply();
    }
}
