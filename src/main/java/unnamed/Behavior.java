package unnamed;

/**
 * A traced path or collision: the offset (dx, dy) and the kind of face it ends on, 0 horizontal,
 * 1 vertical, 2 none (no bounce). target is the Explosion the path ends on, if any.
 */
public final class Behavior {
    public int dx;
    public int dy;
    public int kind;
    public Object target;

    public Behavior(int dx, int dy, int kind) {
        this.dx = dx;
        this.dy = dy;
        this.kind = kind;
    }
}
