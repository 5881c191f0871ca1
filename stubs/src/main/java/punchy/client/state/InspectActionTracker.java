// Stand-in for the optional punchy mod's inspect tracker: the inspect progress of each arm.
package punchy.client.state;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.entity.HumanoidArm;

public final class InspectActionTracker {
    private static final Map<HumanoidArm, Float> PROGRESS = new EnumMap<>(HumanoidArm.class);

    private InspectActionTracker() {
    }

    public static float getProgress(HumanoidArm arm) {
        return PROGRESS.getOrDefault(arm, 0.0F);
    }

    public static void setProgress(HumanoidArm arm, float progress) {
        PROGRESS.put(arm, progress);
    }
}
