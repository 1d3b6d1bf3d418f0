/*
 * Holds a camera preview width and height as a value object and converts lists of legacy
 * Camera.Size entries into it, keeping their order. Two instances are equal when both dimensions
 * match, and they print as width x height, for example 1280x720.
 */
package app.config.xml;

import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

public final class CameraResolution {
    public final int width;
    public final int height;

    public CameraResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static ArrayList fromCameraSizes(List list) {
        ArrayList newArrayList = new ArrayList(list.size());
        for (Camera.Size size : (List<Camera.Size>) list) {
            newArrayList.add(new CameraResolution(size.width, size.height));
        }
        return newArrayList;
    }

    @Override
    public final boolean equals(Object o) {
        // Any other type, including null, fails the instanceof test and yields false.
        if (!(o instanceof CameraResolution)) {
            return false;
        }
        CameraResolution other = (CameraResolution) o;
        return other.width == this.width && other.height == this.height;
    }

    @Override
    public final String toString() {
        return this.width + "x" + this.height;
    }
}
