/*
 * Declares the REST service's HTTP endpoints for Retrofit, which turns each abstract method into a
 * Call. Each request is built from a relative path, path segments, query keys or form fields. The
 * response is converted to the declared model or left as a raw OkHttp ResponseBody. Nothing is
 * sent until the Call is executed or enqueued, which CallAPI does synchronously. Most methods end
 * with a QueryMap or FieldMap of extra parameters, which CallAPI fills with ApiEndPointHandler's
 * default or auth parameter set, so those shared keys travel with the named ones.
 */
package it.valvatec.rest;

import it.valvatec.rest.model.arretrati.ArretratiResponse;
import it.valvatec.rest.model.arricchimenti.EnrichmentsResponse;
import it.valvatec.rest.model.articles.ArticlesResponse;
import it.valvatec.rest.model.auth.AuthIssueResponse;
import it.valvatec.rest.model.auth.PushTokenResponse;
import it.valvatec.rest.model.avvisami.AvvisamiResponseGet;
import it.valvatec.rest.model.avvisami.AvvisamiResponsePost;
import it.valvatec.rest.model.device_status.DeviceStatus;
import it.valvatec.rest.model.edicola.EdicolaResponse;
import it.valvatec.rest.model.login.LoginResponse;
import it.valvatec.rest.model.logout.LogoutResponse;
import it.valvatec.rest.model.menu.MenuResponse;
import it.valvatec.rest.model.news.NewsResponse;
import it.valvatec.rest.model.paywall.PaywallResponse;
import it.valvatec.rest.model.ricerca.RicercaResponse;
import it.valvatec.rest.model.sezioni.SezioniResponse;
import it.valvatec.rest.response.CookieResponse;
import it.valvatec.rest.response.KabotoResponse;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiEndpointInterfaces {

	/**
	 * Overload of authIssue that puts both the issue and the issue date into the path and returns
	 * the raw ResponseBody, so the caller reads the bytes itself.
	 */
	@GET("auth/newspaper/{newspaper}/edition/{edition}/issue/{issue}/issue_date/{issue_date}")
	Call<ResponseBody> authIssue(@Path("newspaper") String newspaper, @Path("edition") String edition, @Path("issue") String issue, @Path("issue_date") String issue_date, @QueryMap Map<String, String> params);

	/**
	 * The issue_date value fills the segment right after "issue/", so this URL carries no separate
	 * issue number; CallAPI.authIssue calls this overload with the auth parameter set.
	 */
	@GET("auth/newspaper/{newspaper}/edition/{edition}/issue/{issue_date}")
	Call<AuthIssueResponse> authIssue(@Path("newspaper") String newspaper, @Path("edition") String edition, @Path("issue_date") String issue_date, @QueryMap Map<String, String> params);

	/**
	 * With FormUrlEncoded every map entry is sent as a form field in the POST body, so an empty
	 * map yields an empty form.
	 */
	@FormUrlEncoded
	@POST("device/bind")
	Call<KabotoResponse> bindDevice(@FieldMap Map<String, String> params);

	/**
	 * This DELETE has no body, so the extra parameters travel in the query string.
	 */
	@DELETE("keyword/user/{user_id}")
	Call<ResponseBody> deleteKeyword(@Path("user_id") String userId, @QueryMap Map<String, String> params);

	/**
	 * The named fields and the map are all appended to one form body, so a key present in both is
	 * sent twice; the hash field is filled from the argument called token.
	 */
	@FormUrlEncoded
	@POST("device/buy")
	Call<PaywallResponse> deviceBuy(@Field("edition") String edition, @Field("event") String event, @Field("issue_date") String issue_date, @Field("marketplace_code") String marketplaceCode, @Field("newspaper") String newspaper, @Field("hash") String token, @Field("price") String price, @Field("receipt") String receipt, @Field("signed_data") String signedData, @Field("signature") String signature, @FieldMap Map<String, String> params);

	@GET("archive")
	Call<ArretratiResponse> getArretrati(@QueryMap Map<String, String> params);

	/**
	 * The Java arguments year and month are sent under the query keys anno and mese.
	 */
	@GET("newspaper/{newspaper}/archive")
	Call<ArretratiResponse> getArretratiNewspaper(@Path("newspaper") String newspaper, @Query("anno") String year, @Query("mese") String month, @QueryMap Map<String, String> params);

	@GET("edition/{edition}/articles")
	Call<ArticlesResponse> getArticles(@Path("edition") String edition, @QueryMap Map<String, String> params);

	@GET("conf/service")
	Call<KabotoResponse> getConfService(@QueryMap Map<String, String> params);

	@GET("conf/service/device_type/{device}")
	Call<KabotoResponse> getConfServiceDevice(@Path("device") String device, @QueryMap Map<String, String> params);

	/**
	 * This method and getServiceUrl share the template conf/service/{x}; only the value placed in
	 * that one segment tells the requests apart.
	 */
	@GET("conf/service/{gcm_sender_id}")
	Call<KabotoResponse> getConfServiceSenderId(@Path("gcm_sender_id") String gcmSenderId, @QueryMap Map<String, String> params);

	@GET("get_cookies")
	Call<CookieResponse> getCookies(@QueryMap Map<String, String> params);

	@GET("device_status")
	Call<DeviceStatus> getDeviceStatus(@QueryMap Map<String, String> params);

	/**
	 * The page segment is the literal "-", not a parameter.
	 */
	@GET("newspaper/{newspaper}/edition/{edition}/issue/{issue}/version/{version}/page/-/enrichment")
	Call<EnrichmentsResponse> getEnrichments(@Path("newspaper") String newspaper, @Path("edition") String edition, @Path("issue") String issue, @Path("version") String version, @QueryMap Map<String, String> params);

	/**
	 * Same path as deleteKeyword, read with GET; new keywords are posted by the keywords method to
	 * the plain keyword path instead.
	 */
	@GET("keyword/user/{user_id}")
	Call<AvvisamiResponseGet> getKeyword(@Path("user_id") String userId, @QueryMap Map<String, String> params);

	@GET("menu")
	Call<MenuResponse> getMenu(@QueryMap Map<String, String> params);

	/**
	 * The whole url argument fills one path segment; Retrofit percent-encodes any "/" inside it,
	 * so the argument cannot add segments to the base URL.
	 */
	@GET("{url}")
	Call<NewsResponse> getNews(@Path("url") String url, @QueryMap Map<String, String> params);

	@GET("newsstand")
	Call<EdicolaResponse> getNewsstand(@QueryMap Map<String, String> params);

	@GET("device/refresh-token")
	Call<KabotoResponse> getRefreshToken(@QueryMap Map<String, String> params);

	/**
	 * The path edition and the query edition are separate arguments and may differ. Retrofit drops
	 * any query argument passed as null, while start and rows are int and so are always sent for
	 * paging.
	 */
	@GET("newspaper/{newspaper}/edition/{edition}/search")
	Call<RicercaResponse> getSearch(@Path("newspaper") String newspaper, @Path("edition") String edition, @Query("edition") String editionToRequest, @Query("words") String words, @Query("from") String dateFrom, @Query("to") String dateTo, @Query("strict") String strict, @Query("section") String section, @Query("highlight") String highlight, @Query("start") int start, @Query("rows") int rows, @QueryMap Map<String, String> params);

	/**
	 * Same URL as getSearch, but filtered by user_id and issue instead of words, dates and
	 * section.
	 */
	@GET("newspaper/{newspaper}/edition/{edition}/search")
	Call<RicercaResponse> getSearchReceiver(@Path("newspaper") String newspaper, @Path("edition") String edition, @Query("edition") String editionToRequest, @Query("user_id") String userId, @Query("issue") String issue, @Query("strict") String strict, @Query("highlight") String highlight, @Query("start") int start, @Query("rows") int rows, @QueryMap Map<String, String> params);

	@GET("conf/service/{action}")
	Call<KabotoResponse> getServiceUrl(@Path("action") String action, @QueryMap Map<String, String> params);

	/**
	 * Like the search calls, it takes the edition twice: once in the path and once under the
	 * edition query key.
	 */
	@GET("newspaper/{newspaper}/edition/{edition}/section")
	Call<SezioniResponse> getSezioni(@Path("newspaper") String newspaper, @Path("edition") String edition, @Query("edition") String editionToRequest, @QueryMap Map<String, String> params);

	/**
	 * Returned raw; CallAPI.timone turns the body into text or into an HTML ResponseBody.
	 */
	@GET("newspaper/{newspaper}/edition/{edition}/issue/{issue}/issue_date/{issue_date}/timone")
	Call<ResponseBody> getTimone(@Path("newspaper") String newspaper, @Path("edition") String edition, @Path("issue") String issue, @Path("issue_date") String issue_date, @QueryMap Map<String, String> params);

	@FormUrlEncoded
	@POST("keyword")
	Call<AvvisamiResponsePost> keywords(@Field("keywords") String keywords, @Field("user_id") String userId, @FieldMap Map<String, String> params);

	/**
	 * Shares the device_push_reg path with setPushToken, but sends its parameters as a form body.
	 */
	@FormUrlEncoded
	@POST("device_push_reg")
	Call<ResponseBody> registerPush(@FieldMap Map<String, String> params);

	/**
	 * The message field carries the log text, and the map adds the extra fields.
	 */
	@FormUrlEncoded
	@POST("remote_log")
	Call<ResponseBody> remoteLog(@Field("message") String message, @FieldMap Map<String, String> params);

	/**
	 * Takes the same fields as restorePurchases plus signed_data and signature, and posts them to
	 * device/restoreall; androidPackageName goes out as appid and goodModel as devicemodel.
	 */
	@FormUrlEncoded
	@POST("device/restoreall")
	Call<PaywallResponse> restoreAllPurchasesOnce(@Field("devicetype") String deviceType, @Field("hash") String hash, @Field("appid") String androidPackageName, @Field("appname") String appName, @Field("device_platform") String devicePlatform, @Field("appversion") String appVersion, @Field("cntrlcd") String cntrlcd, @Field("marketplace") String marketId, @Field("isoCode") String isoCode, @Field("event") String event, @Field("receipt") String receipt, @Field("marketplace_code") String marketplaceCode, @Field("device_id") String deviceId, @Field("devicemodel") String goodModel, @Field("environment") String environment, @Field("newspaper") String newspaper, @Field("signed_data") String signed_data, @Field("signature") String signature, @FieldMap Map<String, String> params);

	@FormUrlEncoded
	@POST("device/restore")
	Call<PaywallResponse> restorePurchases(@Field("devicetype") String deviceType, @Field("hash") String hash, @Field("appid") String androidPackageName, @Field("appname") String appName, @Field("device_platform") String devicePlatform, @Field("appversion") String appVersion, @Field("cntrlcd") String cntrlcd, @Field("marketplace") String marketId, @Field("isoCode") String isoCode, @Field("event") String event, @Field("receipt") String receipt, @Field("marketplace_code") String marketplaceCode, @Field("device_id") String deviceId, @Field("devicemodel") String goodModel, @Field("environment") String environment, @Field("newspaper") String newspaper, @FieldMap Map<String, String> params);

	/**
	 * Sends push_token and the map in the query string; with no Body or form fields, Retrofit
	 * posts an empty body.
	 */
	@POST("device_push_reg")
	Call<PushTokenResponse> setPushToken(@Query("push_token") String token, @QueryMap Map<String, String> params);

	/**
	 * A DELETE with a body needs the generic HTTP annotation, since the DELETE annotation allows
	 * no body; the converter Retrofit is built with serialises the map.
	 */
	@HTTP(method = "DELETE", path = "device/unbind_mobile", hasBody = true)
	Call<KabotoResponse> unbindDevice(@Body Map<String, String> query);

	/**
	 * The credentials are sent as form fields next to the extra parameters.
	 */
	@FormUrlEncoded
	@POST("authenticate")
	Call<LoginResponse> userLogin(@Field("username") String username, @Field("password") String password, @FieldMap Map<String, String> params);

	/**
	 * CallAPI.forceLogout passes the stored token unchanged as the whole Authorization header, and
	 * the map becomes the JSON body.
	 */
	@Headers("Content-Type: application/json")
	@POST("logout")
	Call<LogoutResponse> userLogout(@Header("Authorization") String token, @Body Map<String, String> params);
}
