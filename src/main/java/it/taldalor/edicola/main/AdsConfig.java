/*
 * Holds the ad unit identifiers for several screens and a swipe count, and can be passed between
 * components as a Parcelable. Only the splash id is also stored through AppSettings, so it
 * outlives this object and is read back from there first.
 */
package it.taldalor.edicola.main;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import it.valvatec.cache.AppSettings;

public class AdsConfig implements Parcelable {

    /**
     * Not written to the parcel, so an instance rebuilt from a Parcel has no context.
     */
    Context mContext;

    private String idEdicola;
    private String idInterstitial;
    private String idSfoglio;
    private String idSplash;
    private int nSwipe;

    public static String ADS_ID_EDICOLA = "banner_id_edicola";
    public static String ADS_ID_INTERSTITIAL = "banner_id_interstitial";
    public static String ADS_ID_SFOGLIO = "banner_id_sfoglio";
    public static String ADS_ID_SPLASH = "banner_id_splash";
    public static String ADS_N_SWIPE = "banner_num_swipe";

    public static final Creator<AdsConfig> CREATOR = new Creator<AdsConfig>() {
        @Override
        public AdsConfig createFromParcel(Parcel in) {
            return new AdsConfig(in);
        }

        @Override
        public AdsConfig[] newArray(int size) {
            return new AdsConfig[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public AdsConfig(Context context) {
        mContext = context;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, four strings and then the
     * int. Changing one side without the other assigns values to the wrong fields.
     */
    protected AdsConfig(Parcel in) {

        this.idEdicola = in.readString();
        this.idInterstitial = in.readString();
        this.idSfoglio = in.readString();
        this.idSplash = in.readString();
        this.nSwipe = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(this.idEdicola);
        dest.writeString(this.idInterstitial);
        dest.writeString(this.idSfoglio);
        dest.writeString(this.idSplash);
        dest.writeInt(this.nSwipe);
    }

    public void setIdEdicola(String id){
        this.idEdicola = id;
    }

    public String getIdEdicola(){
        return this.idEdicola;
    }

    public void setIdInterstitial(String id){
        this.idInterstitial = id;
    }

    public String getIdInterstitial(){
        return this.idInterstitial;
    }

    public void setIdSfoglio(String id){
        this.idSfoglio = id;
    }

    public String getIdSfoglio(){
        return this.idSfoglio;
    }

    public void setIdSplash(String id){
        this.idSplash = id;
        // Also persists the id, so getIdSplash on a fresh instance with a context returns it.
        AppSettings.setSplashAdId(mContext, id);
    }

    public String getIdSplash(){
        // A stored value wins over the field; the field is used only when AppSettings returns
        // null.
        String id = AppSettings.getSplashAdId(mContext);
        if (id != null)
            return id;
        return this.idSplash;
    }

    public void setnSwipe(int nSwipe){
        this.nSwipe = nSwipe;
    }

    public int getnSwipe(){
        return this.nSwipe;
    }
}
