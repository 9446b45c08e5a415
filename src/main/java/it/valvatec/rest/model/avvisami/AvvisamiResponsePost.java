package it.valvatec.rest.model.avvisami;

/**
 * Reply of the keyword save. The caller reads nothing from it.
 */
public class AvvisamiResponsePost {

}
