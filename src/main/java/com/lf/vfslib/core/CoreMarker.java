package com.lf.vfslib.core;

/**
 * 		This class does no work.
 */
public class CoreMarker {
}
