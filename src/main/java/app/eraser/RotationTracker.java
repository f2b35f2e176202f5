package app.eraser;

/**
 * A 2-D vector, used for the line between two fingers; the angle between two of them is the
 * rotation of a gesture.
 */
public class RotationTracker {
    public float x;
    public float y;

    public RotationTracker() {
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void set(RotationTracker other) {
        set(other.x, other.y);
    }

    /**
     * The angle in degrees that turns vector from onto vector to (counter-clockwise in maths
     * axes, clockwise on screen, whose y axis points down).
     */
    public static float getAngle(RotationTracker from, RotationTracker to) {
        // The difference is not wrapped into a half turn; it lies between -360 and 360, e.g. from
        // 170° to -170° gives -340 rather than 20.
        double radians = Math.atan2(to.y, to.x) - Math.atan2(from.y, from.x);
        return (float) Math.toDegrees(radians);
    }
}
