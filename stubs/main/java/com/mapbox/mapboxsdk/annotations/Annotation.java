// Stand-in for the Mapbox Maps SDK's Annotation: the common type of markers and polylines that
// MapboxMap keeps.
package com.mapbox.mapboxsdk.annotations;

public abstract class Annotation {
}
