/*
 * Draws an arc shape scaled by interpolation: arcTo starts at (0, radius × interpolation), then
 * addArc adds a diameter-wide arc sweeping angle from 180 degrees.
 */
package unnamed;

import androidx.annotation.NonNull;

public class ArcPath extends PathShape {
    float lastSweep = -1.0f;

    @Override
    public void drawShape(@NonNull PathBuilder pathBuilder, float angle, float interpolation, float radius) {
        pathBuilder.arcTo(0.0f, radius * interpolation, 180.0f, 180.0f - angle);
        float diameter = radius * 2.0f * interpolation;
        pathBuilder.addArc(0.0f, 0.0f, diameter, diameter, 180.0f, angle);
    }
}
