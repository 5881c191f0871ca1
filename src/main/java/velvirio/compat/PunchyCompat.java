package velvirio.compat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Carry data for the optional Punchy mod, which is read only by reflection. Without Punchy every
 * lookup gives null.
 */
public final class PunchyCompat {
    private static final String CARRY_TUNING_PATH = "/assets/punchy_puppies/carry_tuning.json";
    private static boolean punchyChecked;
    private static boolean punchyAvailable;
    private static Method inspectActionTrackerGetProgress;
    private static Map<String, CarryTuning> carryTuning;

    private PunchyCompat() {
    }

    /**
     * The carry tuning of an entity type id, or null when the id is null, Punchy is missing or
     * carry_tuning.json has no entry for the id. The file holds right-arm values. For the left arm
     * the x of pivot and offset and the y and z rotations are mirrored.
     */
    @Nullable
    public static CarryTuning resolveCarryTuning(@Nullable Identifier tuningId, boolean isLeft) {
        if (tuningId == null || !ensurePunchyLoaded()) {
            return null;
        }
        CarryTuning right = getCarryTuning().get(tuningId.toString());
        if (right == null) {
            return null;
        }
        // Example: right pivot (2, 1, 0) and rotation (10, 30, -5) become (-2, 1, 0) and (10, -30,
        // 5) for the left arm. Scale and the y and z of pivot and offset stay the same.
        float side = isLeft ? -1.0F : 1.0F;
        return new CarryTuning(
                right.scale(),
                new Vector3f(right.pivot().x * side, right.pivot().y, right.pivot().z),
                new Vector3f(right.rotationDeg().x, right.rotationDeg().y * side, right.rotationDeg().z * side),
                new Vector3f(right.offset().x * side, right.offset().y, right.offset().z)
        );
    }

    /**
     * While Punchy's inspect action runs on the arm, the carried baby looks up and toward the
     * player. At progress p the yaw delta is -20p for the right arm and 20p for the left, and the
     * pitch is -16p. Null when Punchy's tracker is missing or fails, or the progress is 0.
     */
    @Nullable
    public static CarryInspectHeadPose resolveCarryInspectHeadPose(@Nullable LocalPlayer player, @Nullable HumanoidArm arm) {
        // The method can be null while Punchy counts as present, because availability is set
        // before getProgress is looked up. Tuning still works in that case.
        if (player == null || arm == null || !ensurePunchyLoaded() || inspectActionTrackerGetProgress == null) {
            return null;
        }
        float progress;
        try {
            // getProgress is static, so it is invoked with a null receiver. A result that is not a
            // Number throws and is caught below.
            progress = ((Number) inspectActionTrackerGetProgress.invoke(null, arm)).floatValue();
        } catch (Throwable ignored) {
            return null;
        }
        // Only an exact 0 gives null; any other progress, even a tiny one, produces a pose.
        if (progress == 0.0F) {
            return null;
        }
        // Example: right arm, p = 0.5 gives a yaw delta of -10 and a pitch of -8.
        float side = arm == HumanoidArm.LEFT ? 1.0F : -1.0F;
        return new CarryInspectHeadPose(side * 20.0F * progress, -16.0F * progress);
    }

    /**
     * Read once. A missing or broken file leaves the entries read before the fault.
     */
    private static Map<String, CarryTuning> getCarryTuning() {
        if (carryTuning != null) {
            return carryTuning;
        }
        // The map is stored before parsing, so a failed read is never retried and keeps what was
        // put so far.
        carryTuning = new HashMap<>();
        // A missing file gives a null stream, and the reader over it throws. The catch then leaves
        // the map empty.
        try (InputStream in = PunchyCompat.class.getResourceAsStream(CARRY_TUNING_PATH);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                JsonObject tuning = entry.getValue().getAsJsonObject();
                // An entry without scale or with a short vector throws here and stops the loop, so
                // later entries are lost too.
                carryTuning.put(entry.getKey(), new CarryTuning(
                        tuning.get("scale").getAsFloat(),
                        readVector(tuning, "pivot"),
                        readVector(tuning, "rotation"),
                        readVector(tuning, "offset")
                ));
            }
        } catch (Throwable ignored) {
        }
        return carryTuning;
    }

    private static Vector3f readVector(JsonObject tuning, String name) {
        JsonArray values = tuning.getAsJsonArray(name);
        // Only the first three numbers are read. A shorter array throws.
        return new Vector3f(values.get(0).getAsFloat(), values.get(1).getAsFloat(), values.get(2).getAsFloat());
    }

    // Resolves Punchy's inspect tracker reflectively; the lookup is attempted only once.
    private static boolean ensurePunchyLoaded() {
        if (punchyChecked) {
            return punchyAvailable;
        }
        // Set before the lookup, so a failed lookup is never tried again.
        punchyChecked = true;
        try {
            ClassLoader loader = PunchyCompat.class.getClassLoader();
            // initialize is false, so finding the class does not run its static setup.
            Class<?> inspectActionTrackerClass = Class.forName("punchy.client.state.InspectActionTracker", false, loader);
            punchyAvailable = true;
            inspectActionTrackerGetProgress = inspectActionTrackerClass.getDeclaredMethod("getProgress", HumanoidArm.class);
            // Lets the method be invoked even when it is not public.
            inspectActionTrackerGetProgress.setAccessible(true);
        } catch (Throwable ignored) {
        }
        return punchyAvailable;
    }

    public record CarryTuning(float scale, Vector3f pivot, Vector3f rotationDeg, Vector3f offset) {
    }

    public record CarryInspectHeadPose(float yawDeltaDeg, float pitchDeg) {
    }
}
