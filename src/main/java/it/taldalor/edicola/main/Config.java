/*
 * App-wide settings: a mutable logging switch, a 30-minute (1,800,000 ms) interval and a flag.
 */
package it.taldalor.edicola.main;

public class Config {
    public static boolean LOG_ENABLED = true;

    public static final long RELOAD_BACKGROUND_TIME = 30 * 60 * 1000;

    public static final boolean CONTROLLO_AUTH = true;

}
