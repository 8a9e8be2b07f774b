package com.lf.vfslib.resource;

/**
 * Anchors the library's resources (deploy.properties, images): they are loaded relative to this
 * class.
 */
public class ResourceLocator {
}
