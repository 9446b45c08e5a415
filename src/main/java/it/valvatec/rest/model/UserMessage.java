package it.valvatec.rest.model;

import java.io.Serializable;

/**
 * The "user_message" object of DataPaywall. Nothing in the app reads its content yet, so it holds
 * no fields; it is Serializable because DataPaywall is.
 */
public class UserMessage implements Serializable {

}
