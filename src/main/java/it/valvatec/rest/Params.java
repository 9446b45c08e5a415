/*
 * Picks the API endpoint and the deploy URL. A JVM system property wins when it is set; otherwise
 * ApiEndPointHandler.ENVIRONMENT selects the test or the production constant.
 */
package it.valvatec.rest;

/**
* Questa classe contiene le costanti per gli EndPoint del server e il path di deploy.
*/
public class Params {

	public static final String ENDPOINT_TEST = "https://apps-test.newsapp.example/index.php/api/v1/";
	public static final String ENDPOINT_PROD = "https://apps.newsapp.example/api/v1/";

	public static final String URL_DEPLOY_TEST = "http://deploy-test.newsapp.example/_deploy/";
	public static final String URL_DEPLOY_PROD = "https://deploy.newsapp.example/";

	public static String getEndpoint(){
		if (System.getProperty("edicola.endpoint") != null) return System.getProperty("edicola.endpoint");
		// Only TEST maps to the test endpoint; PROD and PREPROD both fall to the default
		// production endpoint.
		switch(ApiEndPointHandler.ENVIRONMENT) {
			case TEST:
				return ENDPOINT_TEST;
			default:
				return ENDPOINT_PROD;
		}
	}

	public static String getDeployUrl(){
		if (System.getProperty("edicola.deploy") != null) return System.getProperty("edicola.deploy");
		// Same rule as getEndpoint: PREPROD also gets the production deploy URL.
		switch(ApiEndPointHandler.ENVIRONMENT) {
			case TEST:
				return URL_DEPLOY_TEST;
			default:
				return URL_DEPLOY_PROD;
		}
	}

}
