package it.valvatec.rest.model.auth;

/**
 * Reply of the push token registration. Nothing is read from it.
 */
public class PushTokenResponse {

}
