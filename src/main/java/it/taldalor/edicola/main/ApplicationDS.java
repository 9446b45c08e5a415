/*
 * Application subclass that starts logging, analytics and crash reporting, and exposes itself
 * through the static getInstance. It also works as an in-memory store shared by screens: newsstand
 * lists, archive data, menu, promo texts, ad and ASO settings, search parameters, notification and
 * cookie data. The fields here are plain assignments filled by other code through setters, so they
 * last only as long as the process. It also keeps a start timestamp, which checkReload compares
 * with Config.RELOAD_BACKGROUND_TIME.
 */
package it.taldalor.edicola.main;

import androidx.multidex.MultiDexApplication;

import com.bugsnag.android.Bugsnag;

import it.valvatec.rest.ApiEndPointHandler;
import it.valvatec.rest.Environment;
import it.valvatec.rest.model.UserMessage;
import it.valvatec.rest.model.arretrati.ArchiveItem;
import it.valvatec.rest.model.edicola.NewsstandItem;
import it.valvatec.rest.model.menu.MenuItem;
import it.valvatec.rest.model.news.NewsData;
import it.taldalor.analytics.DSAnalyticsFirebase;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.SharedPrefUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ApplicationDS extends MultiDexApplication {

    private static final String TAG = "ApplicationDS";
    /**
     * Set in onCreate; getInstance returns null before the Application has been created.
     */
    private static ApplicationDS instance;

    /**
     * Plain flag set by callers; it starts as false.
     */
    private boolean applicationOffline = false;

    /**
     * Milliseconds from System.currentTimeMillis; zero until startBackgroundTime first runs.
     */
    private long starting_background_time = 0;

    public void setApplicationOffline(boolean isOffline){
        this.applicationOffline = isOffline;
    }

    public boolean isApplicationOffline(){
        return applicationOffline;
    }



    public static ApplicationDS getInstance(){

        return instance;

    }

    //il metodo che inizia l'applicazione e ne richiede del tutto il caricamento
    @Override
    public void onCreate() {

        super.onCreate();

        // Assigned right after super, so everything below and anything it triggers can already
        // reach getInstance.
        instance = this;

        SharedPrefUtility.init(this);

        //abilitazione per stampare in logcat
        DSLog.setEnableLog(Config.LOG_ENABLED);

        // Runs once each time the process starts and this Application is created.
        DSAnalyticsFirebase.aperturaApp(getApplicationContext());

        // Bugsnag starts only when ApiEndPointHandler is set to the PROD environment.
        if (ApiEndPointHandler.ENVIRONMENT == Environment.PROD )
            Bugsnag.start(this);

        // breve attesa di 250 millisecondi prima di avviare il conteggio del tempo in background
        try {
            // Runs on the main thread, so onCreate returns 250 ms later. An interruption just cuts
            // the wait short.
            Thread.sleep(250);
        } catch (InterruptedException e) { e.printStackTrace(); }

        // Takes the first timestamp, so checkReload measures from app start until a caller resets
        // it.
        startBackgroundTime();

    }

    /**
     * Resets the reference point for checkReload to the current time.
     */
    public void startBackgroundTime(){

        starting_background_time = System.currentTimeMillis();
    }

    public long getStarting_background_time() {
        return starting_background_time;
    }

    public void setStarting_background_time(long starting_background_time) {
        this.starting_background_time = starting_background_time;
    }

    /**
     * Compares the elapsed time strictly. With a start at 1000 ms and a current time of 31000 ms,
     * time_passed is 30000; a limit of 30000 returns false, and one millisecond more returns true.
     * The log line is written at error level on every check.
     */
    public boolean checkReload(){

        long time_passed = System.currentTimeMillis() - starting_background_time;
        DSLog.e(TAG, "checkReload - time_passed: " + time_passed +" RELOAD_BACKGROUND_TIME: " + Config.RELOAD_BACKGROUND_TIME);

        if (time_passed > Config.RELOAD_BACKGROUND_TIME)
            return true;
        else
            return false;
    }

    /**
     * Cached server data. Only edicolaItems and freeItems have getters that replace null with an
     * empty list; the other getters may return null.
     */
    private List<NewsstandItem> edicolaItems, freeItems;
    private List<ArchiveItem> arretrati;
    private List<NewsstandItem> lastInsertsItems;
    private List<NewsData> lastNewsItems;
    private UserMessage userMessage;
    private ArrayList<MenuItem> menuItems;
    private String registerUrl, promo, promoImg, promoLink, promoBottom;
    /**
     * Exposed as the archive index through getArchiveIndex and setArchiveIndex.
     */
    private Map<String, ArrayList<String>> index_map;
    private String recover_password_url;
    private String feed_url, network_id, site_id, format_id_edicola;
    private String format_id_splash, page_id, feed_json;
    private NotificationData notificationData;
    private String searchQuery;
    private String startSearchDate;
    private String endSearchDate;
    private boolean openRicerca;
    /**
     * Config objects are held by reference, so changes made through their setters are seen by
     * every caller of the getters.
     */
    private AsoConfig asoConfiguration;
    private AdsConfig adsConfiguration;

    /**
     * Boxed so that "never set" stays distinct; getNewsAccessEnable turns null into false.
     */
    private Boolean newsAccessEnable;
    private String newsAccessText;
    private String newsAccessUrl;

    private Map<String, String> cookieData;

    public void setUserMessage(final UserMessage message){

        this.userMessage = message;
    }

    public UserMessage getUserMessage(){

        return userMessage;
    }

    /**
     * Creates an empty list lazily and keeps it, so callers never get null and later calls return
     * the same list until it is replaced.
     */
    public List<NewsstandItem> getEdicolaItems(){

        if (edicolaItems == null)
            edicolaItems = new ArrayList<>();

        return edicolaItems;
    }

    public void setEdicolaItems(final List<NewsstandItem> newsstand_items){
        this.edicolaItems = newsstand_items;
    }

    public List<NewsstandItem> getFreeIssueItems(){

        if (freeItems == null)
            freeItems = new ArrayList<>();

        return freeItems;
    }

    public void setFreeIssueItems(final List<NewsstandItem> free_issue_items){
        this.freeItems = free_issue_items;
    }

    public String getRegisterUrl() {
        return registerUrl;
    }

    public void setRegisterUrl(String registerUrl) {
        this.registerUrl = registerUrl;
    }

    public String getPromo() {
        return promo;
    }

    public void setPromo(String promo) {
        this.promo = promo;
    }

    public String getPromoBottom() {
        return promoBottom;
    }

    public void setPromoBottom(String promoBottom) {
        this.promoBottom = promoBottom;
    }

    /**
     * The bottom-promo image and link accessors use the promoImg and promoLink fields.
     */
    public String getPromoBottomImg() {
        return promoImg;
    }

    public void setPromoBottomImg(String promoImg) {
        this.promoImg = promoImg;
    }

    public String getPromoBottomLink() {
        return promoLink;
    }

    public void setPromoBottomLink(String promoLink) {
        this.promoLink = promoLink;
    }

    /**
     * Returns the stored list directly, which is null until setMenuItems runs.
     */
    public ArrayList<MenuItem> getMenuItems(){

        return menuItems;
    }

    public void setMenuItems(final ArrayList<MenuItem> menu_items){
        this.menuItems = menu_items;
    }

    public List<ArchiveItem> getArretrati(){

        return arretrati;
    }

    public void setArretrati(final List<ArchiveItem> arretrati_items){
        this.arretrati = arretrati_items;
    }

    public void setLastNewsItems(final List<NewsData> last_news_items){
        this.lastNewsItems = last_news_items;
    }

    public List<NewsData> getLastNewsItems(){ return lastNewsItems;  }

    public void setLastInsertsItems(final List<NewsstandItem> last_inserts_items){
        this.lastInsertsItems = last_inserts_items;
    }

    public List<NewsstandItem> getLastInsertsItems(){

        return lastInsertsItems;
    }

    //arretrati features

    public Map<String, ArrayList<String>> getArchiveIndex() {
        return index_map;
    }

    public void setArchiveIndex(Map<String, ArrayList<String>> index_map){
        this.index_map = index_map;
    }

    public String getRecover_password_url() {

        return recover_password_url;
    }

    public void setRecover_password_url(String recover_password_url) {

        this.recover_password_url = recover_password_url;
    }

    public String getFeed_url() {return feed_url;}

    public void setFeed_url(String feed_url) {
        this.feed_url = feed_url;
    }

    public String getFeed_json() {return feed_json;}

    public void setFeed_json(String feed_json) {
        this.feed_json = feed_json;
    }

    public String getNetworkId() {return network_id;}

    public void setNetworkId(String network_id) {
        this.network_id = network_id;
    }

    public String getSiteId() {return site_id;}

    public void setSiteId(String site_id) {
        this.site_id = site_id;
    }

    public String getFormatIdEdicola() {return format_id_edicola;}

    public void setFormatIdEdicola(String format_id_edicola) {
        this.format_id_edicola = format_id_edicola;
    }

    public String getFormatIdSplash() {return format_id_splash;}

    public void setFormatIdSplash(String format_id_splash) {
        this.format_id_splash = format_id_splash;
    }

    public String getPageId() {return page_id;}

    public void setPageId(String page_id) {
        this.page_id = page_id;
    }

    public void setAsoConfiguration(final AsoConfig asoConfig){

        this.asoConfiguration = asoConfig;
    }

    public AsoConfig getAsoConfiguration(){

        return this.asoConfiguration;
    }

    public void setAdsConfiguration(final AdsConfig adsConfiguration){

        this.adsConfiguration = adsConfiguration;
    }

    public AdsConfig getAdsConfiguration(){

        return this.adsConfiguration;
    }

    //NOTIFICATIONS
    public void setNotificationData(final NotificationData data){

        this.notificationData = data;
    }

    public NotificationData getNotificationData(){

        return notificationData;
    }

    //NEWS SEARCH
    public void setSearchQuery(String query){
        // The query and both date bounds are kept as plain strings, in whatever format callers
        // pass.
        this.searchQuery = query;
    }

    public String getSearchQuery(){ return this.searchQuery; }

    public void setStartSearchDate(String startSearchDate) {
        this.startSearchDate = startSearchDate;
    }

    public void setEndSearchDate(String endSearchDate){
        this.endSearchDate = endSearchDate;
    }

    public String getStartSearchDate(){
        return startSearchDate;
    }

    public String getEndSearchDate(){
        return endSearchDate;
    }

    public boolean getOpenRicerca(){ return this.openRicerca; }
    public void setOpenRicerca(boolean value){
        this.openRicerca = value;
    }

    public void setNewsAccessEnable(Boolean enable){

        this.newsAccessEnable = enable;
    }

    public void setNewsAccessText(String text){

        this.newsAccessText = text;
    }

    public void setNewsAccessUrl(String url){

        this.newsAccessUrl = url;
    }

    public String getNewsAccessText(){

        return this.newsAccessText;
    }

    public String getNewsAccessUrl(){

        return this.newsAccessUrl;
    }

    public Boolean getNewsAccessEnable(){

        return this.newsAccessEnable != null ? this.newsAccessEnable : false;
    }

    public Map<String, String> getCookieData() {return this.cookieData;}

    public void setCookieData(Map<String, String> cookieData) {
        this.cookieData = cookieData;
    }
}
