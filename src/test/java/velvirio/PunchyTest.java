/*
 * Tests the first-person carry of a wolf that rides the local player: each test renders the main
 * arm into a SubmitNodeStorage and reads the first submit. One test checks the submitted pose
 * against a matrix built step by step. One checks the carry tuning for each id and how it is
 * mirrored for the left arm. One checks the carried head angles before and during an inspect
 * action. The model parts, poses, tuning map and inspect progress that these tests set are static,
 * and nothing here clears them.
 */
package velvirio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

import punchy.client.animation.PunchyAnimationManager;
import punchy.client.model.SimpleBedrockGeo;
import punchy.client.state.InspectActionTracker;

import velvirio.compat.PunchyCompat;

class PunchyTest {
    private final LocalPlayer player = new LocalPlayer();
    private final LivingEntity wolf = Example.babyWolf();

    PunchyTest() {
        // The constructor makes this client the static instance that Minecraft.getInstance()
        // returns.
        new Minecraft().player = this.player;
        // Each test reads submits.get(0) as the wolf's state, so the wolf must ride the player
        // before any arm is rendered.
        this.wolf.startRiding(this.player);
    }

    private SubmitNodeStorage carry() throws Exception {
        // A fresh storage and an identity PoseStack on each call, so the recorded pose is relative
        // to identity and submits.get(0) belongs to this render.
        SubmitNodeStorage storage = new SubmitNodeStorage();
        Example.submitArmWithItem(this.player, InteractionHand.MAIN_HAND, ItemStack.EMPTY, new PoseStack(), storage);
        return storage;
    }

    @Test
    void theBabySitsAtPunchysGripFollowingTheCarryPoseSteps() throws Exception {
        SimpleBedrockGeo.loadedParts.put("itemgrip_right", new ModelPart());
        SimpleBedrockGeo.bedrockLocalPivots.put("itemgrip_right", new Vector3f(-6.0F, -1.0F, 12.0F));
        PunchyAnimationManager.POSE_HANDLER.poses.put("itemgrip_right", PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.5F, 0.0F));
        // Worked value: 0.42 / 0.425 ≈ 0.98824, the uniform scale applied last.
        float scale = 0.42F / 0.425F;
        // JOML post-multiplies, so each step acts in the frame of the steps before it; this matrix
        // follows the carry's order, and reordering any step changes the result.
        Matrix4f expected = new Matrix4f()
                .translate(0.025F, -0.10F, -0.035F)
                .rotateY((float) Math.toRadians(10.0))
                .rotateX((float) Math.toRadians(-8.0))
                // Grip position: the Bedrock pivot (-6, -1, 12) as (6, 12, -1) sixteenths.
                .translate(0.375F, 0.75F, -0.0625F)
                // The grip's 0.5 rad turn undone about the right arm's base pivot.
                .translate(-0.04F, -0.14F, 0.11F)
                .rotateY(-0.5F)
                .translate(0.04F, 0.14F, -0.11F)
                // The item base offsets with the wolf's zero tuning offset.
                .translate(-0.04F, -0.03F, -0.02F)
                .scale(scale);
        assertTrue(expected.equals(carry().submits.get(0).pose(), 1.0E-5F));
    }

    @Test
    @SuppressWarnings("unchecked")
    void tuningMirrorsTheLeftArmAndIsMissingForUnknownIds() throws Exception {
        PunchyCompat.CarryTuning wolf = PunchyCompat.resolveCarryTuning(Identifier.fromNamespaceAndPath("minecraft", "wolf"), false);
        assertEquals(1.0F, wolf.scale());
        assertEquals(new Vector3f(), wolf.offset());
        Identifier fox = Identifier.fromNamespaceAndPath("minecraft", "fox");
        // An id with no tuning entry, and a null id even for the left arm, gives null rather than
        // a default tuning.
        assertNull(PunchyCompat.resolveCarryTuning(fox, false));
        assertNull(PunchyCompat.resolveCarryTuning(null, true));

        // Reflection puts a fox entry into the private static carryTuning map, keyed as
        // "namespace:path"; the entry persists across tests.
        Field tunings = PunchyCompat.class.getDeclaredField("carryTuning");
        tunings.setAccessible(true);
        ((Map<String, PunchyCompat.CarryTuning>) tunings.get(null)).put("minecraft:fox",
                new PunchyCompat.CarryTuning(2.0F, new Vector3f(1.0F, 2.0F, 3.0F), new Vector3f(10.0F, 20.0F, 30.0F), new Vector3f(4.0F, 5.0F, 6.0F)));
        // Left-arm mirroring, traced: pivot x (1 → -1), rotation y and z (20, 30 → -20, -30) and
        // offset x (4 → -4) change sign, while scale stays 2.
        PunchyCompat.CarryTuning left = PunchyCompat.resolveCarryTuning(fox, true);
        assertEquals(2.0F, left.scale());
        assertEquals(new Vector3f(-1.0F, 2.0F, 3.0F), left.pivot());
        assertEquals(new Vector3f(10.0F, -20.0F, -30.0F), left.rotationDeg());
        assertEquals(new Vector3f(-4.0F, 5.0F, 6.0F), left.offset());
        // The right arm still gets the stored (4, 5, 6), so mirroring leaves the map's own vectors
        // unchanged.
        assertEquals(new Vector3f(4.0F, 5.0F, 6.0F), PunchyCompat.resolveCarryTuning(fox, false).offset());
    }

    @Test
    void inspectProgressTurnsTheCarriedHeadWithinLimits() throws Exception {
        this.wolf.yBodyRot = 80.0F;
        this.wolf.yHeadRot = 110.0F;
        this.wolf.setXRot(-40.0F);
        LivingEntityRenderState looking = (LivingEntityRenderState) carry().submits.get(0).state();
        // These differ from the wolf's own angles (body 80, head turn 110 - 80 = 30, pitch -40),
        // so the carry rewrites the state's rotations.
        assertEquals(List.of(0.0F, 18.0F, -14.0F), List.of(looking.bodyRot, looking.yRot, looking.xRot));

        InspectActionTracker.setProgress(HumanoidArm.LEFT, 0.5F);
        PunchyCompat.CarryInspectHeadPose left = PunchyCompat.resolveCarryInspectHeadPose(this.player, HumanoidArm.LEFT);
        assertEquals(List.of(10.0F, -8.0F), List.of(left.yawDeltaDeg(), left.pitchDeg()));
        InspectActionTracker.setProgress(HumanoidArm.RIGHT, 1.0F);
        LivingEntityRenderState inspected = (LivingEntityRenderState) carry().submits.get(0).state();
        // The same baby moves from its last head pose by the smoothing factors 0.18 and 0.22.
        assertEquals(18.0F + (-20.0F - 18.0F) * 0.18F, inspected.yRot, 1.0E-4F);
        // Traced: yRot is 18 + (-38) × 0.18 = 11.16 and xRot is -14 + (-2) × 0.22 = -14.44. Both
        // start from the earlier carry() in this test, so that call must come first.
        assertEquals(-14.0F + (-16.0F + 14.0F) * 0.22F, inspected.xRot, 1.0E-4F);
    }
}
