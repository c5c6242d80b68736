// Stand-in for Minecraft's LocalPlayer (the host game is not served by any registry): a position.
package net.minecraft.client.player;

public class LocalPlayer {
    private double x;
    private double y = 64;
    private double z;

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
