package com.telvolio.webapp.modes;

/**
 * Holds only the public image field, which is null until assigned.
 */
public class AdveMode {

    public String image;
}
