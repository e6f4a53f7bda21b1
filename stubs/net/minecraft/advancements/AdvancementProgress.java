// Stand-in for Minecraft's advancement progress: done once its criterion is granted.
package net.minecraft.advancements;

public class AdvancementProgress {
    private boolean done;

    public boolean grantProgress(String criterion) {
        boolean changed = !done;
        done = true;
        return changed;
    }

    public boolean isDone() { return done; }
}
