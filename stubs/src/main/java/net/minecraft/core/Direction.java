// Stand-in for Minecraft's Direction: the six faces, with the game's yaw for the horizontal ones.
package net.minecraft.core;

public enum Direction {
    DOWN(-1),
    UP(-1),
    NORTH(2),
    SOUTH(0),
    WEST(1),
    EAST(3);

    /**
     * Horizontal index as the game counts it: south 0, west 1, north 2, east 3.
     */
    private final int data2d;

    Direction(int data2d) {
        this.data2d = data2d;
    }

    /**
     * South 0, west 90, north 180, east 270.
     */
    public float toYRot() {
        return (float) ((this.data2d & 3) * 90);
    }

    public Direction getOpposite() {
        // Opposite faces sit side by side in the declaration order.
        return values()[this.ordinal() ^ 1];
    }

    /**
     * The horizontal direction an entity with this yaw looks towards.
     */
    public static Direction fromYRot(double yRot) {
        int index = (int) Math.floor(yRot / 90.0D + 0.5D) & 3;
        for (Direction direction : values()) {
            if (direction.data2d == index) {
                return direction;
            }
        }
        throw new IllegalStateException();
    }
}
