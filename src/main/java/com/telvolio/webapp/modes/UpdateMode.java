package com.telvolio.webapp.modes;

/**
 * Plain holder of version and url. Nothing here checks or parses either value.
 */
public class UpdateMode {

    public String version;
    public String url;
}
