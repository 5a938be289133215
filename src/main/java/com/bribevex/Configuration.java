package com.bribevex;

import java.math.BigInteger;

/**
 * Client-wide settings: where the game server is, and the switches the
 * plugins flip at run time.
 */
public final class Configuration {

    /** Game server host; null or empty means this machine. */
    public static String SERVER_ADDRESS = System.getProperty("server.address", "localhost");

    /** Game port; the title feed is served on the port after it. */
    public static int SERVER_PORT = Integer.getInteger("server.port", 43595);

    /** Draw the names of items lying on the ground. */
    public static boolean enableGroundItemNames = true;

    /** Public half of the login key: the login block is encrypted with it. */
    public static final BigInteger RSA_MODULUS = new BigInteger(
        "95930897031212291862636429539386321607967704034394715291831235865721820712660836072507334172888436783775809121222060380376817269976907199442194627646264804240988600221407609068690796715059394636068316688366622002900472782544291937200592605170733607712326731696415355692478044655749142642601664891195513023763");
    /**
     * The public exponent. With RSA_MODULUS it forms the key the login block is encrypted with, so
     * both must match the server's private key.
     */
    public static final BigInteger RSA_EXPONENT = new BigInteger("65537");

    /**
     * Holds only static settings and is never instantiated.
     */
    private Configuration() {
    }
}
