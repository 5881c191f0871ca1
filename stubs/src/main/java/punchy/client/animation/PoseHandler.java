// Stand-in for the optional punchy mod's pose handler: it loads the pose set for each part name
// onto the parts it is given.
package punchy.client.animation;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PoseHandler {
    public final Map<String, PartPose> poses = new HashMap<>();

    public void applyTransformations(Map<String, ModelPart> parts, float partialTicks) {
        this.poses.forEach((name, pose) -> {
            ModelPart part = parts.get(name);
            if (part != null) {
                part.loadPose(pose);
            }
        });
    }
}
