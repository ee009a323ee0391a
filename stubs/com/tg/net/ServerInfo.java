package com.tg.net;

/**
 * Stand-in for the maker's network library (com.tg.net, not served): the three base URLs an app
 * hands to TGData.init.
 */
public interface ServerInfo {

    String preUrl();

    String testUrl();

    String releaseUrl();
}
