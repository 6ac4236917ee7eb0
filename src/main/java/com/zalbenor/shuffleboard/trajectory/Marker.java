/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.zalbenor.shuffleboard.trajectory;

class Marker {
}
