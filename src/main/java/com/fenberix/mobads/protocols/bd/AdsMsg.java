package com.fenberix.mobads.protocols.bd;

/**
 * The server's message about an ad request.
 */
public class AdsMsg {
}
