package com.renvaro.business;

/**
 *  Represents the connection status
 */
public enum ConnectionStatus {
    /**
     *  Offline
     */
    Offline,
    /**
     * Connecting
     */
    Connecting,
    /**
     * Disrupted
     */
    Disrupted,
    /**
     * Online
     */
    Online,
    /**
     * Active
     */
    Active,

    /**
     * Constants keep this declaration order, so ordinal() and compareTo follow it.
     */
    ;
}
