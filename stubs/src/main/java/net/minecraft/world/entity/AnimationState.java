// Stand-in for Minecraft's AnimationState: started at a tick, or stopped.
package net.minecraft.world.entity;

public class AnimationState {
    private long startTick = Long.MAX_VALUE;

    public void startIfStopped(int tick) {
        if (!this.isStarted()) {
            this.startTick = tick;
        }
    }

    public void stop() {
        this.startTick = Long.MAX_VALUE;
    }

    public boolean isStarted() {
        return this.startTick != Long.MAX_VALUE;
    }
}
