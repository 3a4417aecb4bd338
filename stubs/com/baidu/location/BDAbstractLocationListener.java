package com.baidu.location;

/**
 * Stand-in for the location SDK's listener base class. It is a BDLocationListener here, so
 * LocationClient keeps both kinds in one list.
 */
public abstract class BDAbstractLocationListener implements BDLocationListener {
}
