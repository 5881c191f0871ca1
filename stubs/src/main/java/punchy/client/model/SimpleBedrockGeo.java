// Stand-in for the optional punchy mod's arm model: its loaded parts and their Bedrock pivots.
package punchy.client.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3f;

public final class SimpleBedrockGeo {
    public static final Map<String, ModelPart> loadedParts = new HashMap<>();
    public static final Map<String, Vector3f> bedrockLocalPivots = new HashMap<>();

    private SimpleBedrockGeo() {
    }
}
