// Stand-in for ARCore's Plane (not served here): a detected surface; the stand-in knows only the one floor.
package com.google.ar.core;

public class Plane {
}
