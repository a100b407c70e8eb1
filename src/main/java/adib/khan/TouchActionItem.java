/*
 * Holds one touch action: its kind and an x, y position, set once by the constructor and read
 * through getters with no setters.
 */
package adib.khan;

public class TouchActionItem {

    /**
     * The coordinates are stored exactly as given, with no conversion.
     */
    public TouchActionItem(TouchActionItemType iActionType, float iX, float iY) {
        actionType = iActionType;
        this.x = iX;
        this.y = iY;
    }

    public enum TouchActionItemType {
        TouchStart,
        TouchMove,
        TouchEnd,
        TouchZoom,
        TouchPinchZoom
    }

    private TouchActionItemType actionType;

    public TouchActionItemType getActionType() {
        return actionType;
    }

    private float x;

    public float getX() {
        return x;
    }

    private float y;

    public float getY() {
        return y;
    }
}
