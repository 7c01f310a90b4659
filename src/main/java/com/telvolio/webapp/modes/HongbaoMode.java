package com.telvolio.webapp.modes;

/**
 * Declares no fields or methods, so an instance carries no state.
 */
public class HongbaoMode {
}
