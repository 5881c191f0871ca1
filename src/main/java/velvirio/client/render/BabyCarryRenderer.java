/*
 * Draws a living or other entity as a small proxy model held in a player's hand, either in first
 * person or third person. Each call asks the entity render dispatcher for a fresh render state,
 * rewrites fields on it to freeze movement, force a sitting or idle pose and hide tags, fire and
 * shadow, then scales it to fit and submits it. First-person calls also ease the carried entity's
 * head angles through a per-entity cache. They also read arm and grip parts from the punchy
 * classes via reflection and apply their pose and tuning to the pose stack. A thread-local flag is
 * set only while the proxy is being submitted.
 */
package velvirio.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.state.AxolotlRenderState;
import net.minecraft.client.renderer.entity.state.CamelRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.FelineRenderState;
import net.minecraft.client.renderer.entity.state.FoxRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.entity.state.PandaRenderState;
import net.minecraft.client.renderer.entity.state.RabbitRenderState;
import net.minecraft.client.renderer.entity.state.WolfRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import velvirio.client.state.BabyCarryState;
import velvirio.compat.PunchyCompat;

public final class BabyCarryRenderer {
    /**
     * Base offsets in blocks. The pivot ones are added to the tuning pivot in getTuningPivot; the
     * item ones are added to the tuning offset in applyCarryTranslation. PIVOT_ITEM_COMP_Y and
     * ITEM_BASE_OFFSET_Y are both added to Y there, for a net of 0.14 - 0.17 = -0.03.
     */
    private static final float PIVOT_BASE_OFFSET_Y = -0.14F;
    private static final float PIVOT_BASE_OFFSET_Z = 0.11F;
    private static final float PIVOT_ITEM_COMP_Y = 0.14F;
    private static final float ITEM_BASE_OFFSET_Y = -0.17F;
    private static final float ITEM_BASE_OFFSET_Z = -0.02F;
    private static final float PIVOT_BASE_OFFSET_X_RIGHT = -0.04F;
    private static final float PIVOT_BASE_OFFSET_X_LEFT = 0.04F;
    private static final float ITEM_BASE_OFFSET_X_RIGHT = -0.04F;
    private static final float ITEM_BASE_OFFSET_X_LEFT = 0.04F;
    /**
     * Memo for ensurePunchyRenderLoaded: once checked is true, the stored availability is returned
     * and the lookup is never retried.
     */
    private static boolean punchyRenderChecked;
    private static boolean punchyRenderAvailable;
    /**
     * Reflective handles filled by ensurePunchyRenderLoaded; they are only read after it has
     * returned true.
     */
    private static Field simpleBedrockGeoLoadedParts;
    private static Field simpleBedrockGeoBedrockLocalPivots;
    private static Field punchyAnimationManagerPoseHandler;
    private static Method poseHandlerApplyTransformations;
    /**
     * True only while a proxy's dispatcher.submit call runs on this thread. Both render methods
     * reset it in a finally block, so a throwing renderer cannot leave it set.
     */
    private static final ThreadLocal<Boolean> RENDERING_CARRY_PROXY = ThreadLocal.withInitial(() -> Boolean.FALSE);
    /**
     * Smoothed head pose per carried entity id, kept between frames so the head eases instead of
     * snapping; trimHeadSmoothingCache keeps it from growing past about 64 stale entries.
     */
    private static final Map<Integer, HeadSmoothingState> HEAD_SMOOTHING = new HashMap<>();
    private static final int MAX_HEAD_SMOOTHING_ENTRIES = 64;
    /**
     * Fraction of the remaining gap closed on each call. For example, yaw going from 0 toward 18
     * becomes 3.24 after one call and about 5.9 after two.
     */
    private static final float HEAD_YAW_SMOOTHING = 0.18F;
    private static final float HEAD_PITCH_SMOOTHING = 0.22F;

    private BabyCarryRenderer() {
    }

    /**
     * Lets other render code ask whether the entity being drawn right now is a carry proxy, as
     * opposed to the entity in the world.
     */
    public static boolean isRenderingCarryProxy() {
        return Boolean.TRUE.equals(RENDERING_CARRY_PROXY.get());
    }

    /**
     * Renders the first-person proxy. It returns false and draws nothing if any argument, the game
     * renderer, camera, dispatcher or extracted state is missing; otherwise it submits once and
     * returns true.
     */
    public static boolean renderProxy(@Nullable Entity target, @Nullable LocalPlayer player, @Nullable PoseStack poseStack, @Nullable SubmitNodeCollector buffer, int combinedLight, float partialTicks, @Nullable HumanoidArm arm) {
        if (target != null && player != null && poseStack != null && buffer != null && arm != null) {
            Minecraft client = Minecraft.getInstance();
            if (client != null && client.gameRenderer != null) {
                Camera camera = client.gameRenderer.mainCamera();
                if (camera == null) {
                    return false;
                }

                EntityRenderDispatcher dispatcher = client.getEntityRenderDispatcher();
                if (dispatcher == null) {
                    return false;
                }

                // The camera state is extracted at the same partial tick, and the dispatcher is
                // prepared for this camera and target before the entity state is extracted from
                // it.
                CameraRenderState cameraState = new CameraRenderState();
                camera.extractRenderState(cameraState, partialTicks);
                dispatcher.prepare(camera, target);
                EntityRenderState renderState = dispatcher.extractEntity(target, partialTicks);
                if (renderState == null) {
                    return false;
                }
                // The extracted state is a fresh copy, so these edits affect only the proxy. They
                // force it visible, drop name and score text, fire and shadow, and light it with
                // the caller's light value instead of the entity's own.
                renderState.isInvisible = false;
                renderState.nameTag = null;
                renderState.scoreText = null;
                renderState.displayFireAnimation = false;
                renderState.shadowRadius = 0.0F;
                renderState.lightCoords = combinedLight;
                if (renderState instanceof LivingEntityRenderState livingState) {
                    livingState.isInvisibleToPlayer = false;
                    applyCarryLivingOverrides(livingState, arm, player, target);
                }

                // Mirrors the sideways offset and yaw for the left arm; the Y offset and pitch
                // tilt are the same on both sides.
                float side = arm == HumanoidArm.LEFT ? -1.0F : 1.0F;
                // Scale fits the largest bounding-box dimension to about 0.42 blocks. A 0.6 entity
                // gives 0.7; a 2.0 entity gives 0.21, clamped up to 0.30; a 0.3 entity gives 1.4,
                // clamped down to 1.05. A near-zero size falls back to 0.75 instead of dividing by
                // almost zero.
                float size = Math.max(target.getBbHeight(), target.getBbWidth());
                float scale = size <= 0.001F ? 0.75F : 0.42F / size;
                scale = Mth.clamp(scale, 0.30F, 1.05F);

                // Order matters. The fixed offset and tilt come first, then the punchy grip pose.
                // Scale is applied last so it shrinks only the model, not the offsets before it.
                // The matching popPose restores the caller's stack.
                poseStack.pushPose();
                poseStack.translate(side * 0.025F, -0.10F, -0.035F);
                poseStack.mulPose(Axis.YP.rotationDegrees(side * 10.0F));
                poseStack.mulPose(Axis.XP.rotationDegrees(-8.0F));
                applyPunchyCarryPose(poseStack, player, arm, partialTicks);
                poseStack.scale(scale, scale, scale);

                RENDERING_CARRY_PROXY.set(Boolean.TRUE);
                try {
                    dispatcher.submit(renderState, cameraState, 0.0, 0.0, 0.0, poseStack, buffer);
                } finally {
                    RENDERING_CARRY_PROXY.set(Boolean.FALSE);
                }

                poseStack.popPose();
                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * Third-person variant of renderProxy. It needs no player, so there is no head smoothing and
     * no punchy grip pose; head angles stay as extracted. It uses a slightly smaller fit, 0.40
     * blocks clamped to 0.28..0.95, and smaller side offset and tilt angles.
     */
    public static boolean renderThirdPersonProxy(@Nullable Entity target, @Nullable PoseStack poseStack, @Nullable SubmitNodeCollector buffer, int combinedLight, float partialTicks, @Nullable HumanoidArm arm) {
        if (target != null && poseStack != null && buffer != null && arm != null) {
            Minecraft client = Minecraft.getInstance();
            if (client != null && client.gameRenderer != null) {
                Camera camera = client.gameRenderer.mainCamera();
                if (camera == null) {
                    return false;
                }

                EntityRenderDispatcher dispatcher = client.getEntityRenderDispatcher();
                if (dispatcher == null) {
                    return false;
                }

                CameraRenderState cameraState = new CameraRenderState();
                camera.extractRenderState(cameraState, partialTicks);
                dispatcher.prepare(camera, target);
                EntityRenderState renderState = dispatcher.extractEntity(target, partialTicks);
                if (renderState == null) {
                    return false;
                }
                renderState.isInvisible = false;
                renderState.nameTag = null;
                renderState.scoreText = null;
                renderState.displayFireAnimation = false;
                renderState.shadowRadius = 0.0F;
                renderState.lightCoords = combinedLight;
                if (renderState instanceof LivingEntityRenderState livingState) {
                    livingState.isInvisibleToPlayer = false;
                    // Zeroes walk cycle, death tilt and spin so the carried model holds still
                    // rather than playing its world animation.
                    livingState.walkAnimationPos = 0.0F;
                    livingState.walkAnimationSpeed = 0.0F;
                    livingState.deathTime = 0.0F;
                    livingState.isAutoSpinAttack = false;
                    applyCarrySpeciesOverrides(livingState);
                    applyCarrySittingState(livingState);
                }

                float side = arm == HumanoidArm.LEFT ? -1.0F : 1.0F;
                float size = Math.max(target.getBbHeight(), target.getBbWidth());
                // For example, a 0.5-block entity gives 0.40 / 0.5 = 0.8, inside the clamp range.
                float scale = size <= 0.001F ? 0.75F : 0.40F / size;
                scale = Mth.clamp(scale, 0.28F, 0.95F);

                poseStack.pushPose();
                poseStack.translate(side * 0.01F, -0.09F, -0.035F);
                poseStack.mulPose(Axis.YP.rotationDegrees(side * 8.0F));
                poseStack.mulPose(Axis.XP.rotationDegrees(-6.0F));
                poseStack.scale(scale, scale, scale);

                RENDERING_CARRY_PROXY.set(Boolean.TRUE);
                try {
                    dispatcher.submit(renderState, cameraState, 0.0, 0.0, 0.0, poseStack, buffer);
                } finally {
                    RENDERING_CARRY_PROXY.set(Boolean.FALSE);
                }

                poseStack.popPose();
                return true;
            }

            return false;
        }

        return false;
    }

    /**
     * Sets the first-person living overrides. A target head angle is taken from the extracted
     * state, or from the inspect pose when one is returned, and clamped. It is then eased per
     * entity id. Body yaw is zeroed so the head yaw becomes a small turn relative to a
     * forward-facing body.
     */
    private static void applyCarryLivingOverrides(LivingEntityRenderState state, HumanoidArm arm, LocalPlayer player, Entity carriedEntity) {
        float baseBodyYaw = 0.0F;

        // The head yaw is already relative to the body. Wrapping keeps it within -180 to 180 before
        // clamping. Otherwise a turn across ±180 would clamp to the wrong side.
        float desiredHeadYawDelta = Mth.wrapDegrees(state.yRot);
        // For example, a yaw of 190 wraps to -170 and clamps to -18, and 30 clamps to 18.
        desiredHeadYawDelta = Mth.clamp(desiredHeadYawDelta, -18.0F, 18.0F);
        float desiredPitch = Mth.clamp(state.xRot, -14.0F, 14.0F);
        // A non-null inspect pose replaces the state's own angles, with slightly wider limits of
        // ±20 yaw and ±16 pitch.
        PunchyCompat.CarryInspectHeadPose inspectPose = PunchyCompat.resolveCarryInspectHeadPose(player, arm);
        if (inspectPose != null) {
            desiredHeadYawDelta = Mth.clamp(inspectPose.yawDeltaDeg(), -20.0F, 20.0F);
            desiredPitch = Mth.clamp(inspectPose.pitchDeg(), -16.0F, 16.0F);
        }

        SmoothedHeadPose smooth = smoothHeadPose(carriedEntity.getId(), desiredHeadYawDelta, desiredPitch);

        // With bodyRot at 0, yRot equals the smoothed delta itself.
        state.bodyRot = baseBodyYaw;
        state.yRot = baseBodyYaw + smooth.yawDelta();
        state.xRot = smooth.pitch();
        state.walkAnimationPos = 0.0F;
        state.walkAnimationSpeed = 0.0F;
        state.deathTime = 0.0F;
        state.isAutoSpinAttack = false;
        // Species overrides run before the sitting state; both are shared with the third-person
        // path.
        applyCarrySpeciesOverrides(state);
        applyCarrySittingState(state);
    }

    /**
     * Freezes per-species movement. It stops each walking, swimming, hopping or dashing animation
     * state, zeroes the related factors, and starts one resting animation. startIfStopped leaves
     * that animation running if it already is, so it does not restart every frame.
     */
    private static void applyCarrySpeciesOverrides(LivingEntityRenderState state) {
        if (state instanceof AxolotlRenderState axolotl) {
            axolotl.movingFactor = 0.0F;
            axolotl.inWaterFactor = 0.0F;
            axolotl.onGroundFactor = 1.0F;
            axolotl.swimAnimation.stop();
            axolotl.walkAnimationState.stop();
            axolotl.walkUnderWaterAnimationState.stop();
            axolotl.idleUnderWaterAnimationState.stop();
            axolotl.idleUnderWaterOnGroundAnimationState.stop();
            axolotl.idleOnGroundAnimationState.startIfStopped(0);
        }
        if (state instanceof CamelRenderState camel) {
            camel.jumpCooldown = 0.0F;
            camel.idleAnimationState.stop();
            camel.dashAnimationState.stop();
            camel.sitAnimationState.stop();
            camel.sitUpAnimationState.stop();
            camel.sitPoseAnimationState.startIfStopped(0);
        }
        if (state instanceof RabbitRenderState rabbit) {
            rabbit.jumpCompletion = 0.0F;
            rabbit.hopAnimationState.stop();
            rabbit.idleHeadTiltAnimationState.stop();
        }
    }

    /**
     * The first sighting of an id stores and returns the target unchanged, so the head starts in
     * place. Later calls move part way toward the target and refresh the last-seen time. Easing is
     * per call, so its speed follows the frame rate.
     */
    private static SmoothedHeadPose smoothHeadPose(int entityId, float desiredYawDelta, float desiredPitch) {
        HeadSmoothingState head = HEAD_SMOOTHING.get(entityId);
        if (head == null) {
            head = new HeadSmoothingState(desiredYawDelta, desiredPitch);
            HEAD_SMOOTHING.put(entityId, head);
            // Trimming runs only after an insert, and the new id is passed so the entry just added
            // is never evicted.
            trimHeadSmoothingCache(entityId);
            return new SmoothedHeadPose(desiredYawDelta, desiredPitch);
        }

        head.lastSeenNanos = System.nanoTime();
        // Yaw goes through lerpAngle so it takes the shorter way around; pitch stays within ±16
        // and needs no wrapping.
        head.yawDelta = lerpAngle(head.yawDelta, desiredYawDelta, HEAD_YAW_SMOOTHING);
        head.pitch = Mth.lerp(HEAD_PITCH_SMOOTHING, head.pitch, desiredPitch);
        return new SmoothedHeadPose(head.yawDelta, head.pitch);
    }

    /**
     * Moves from toward to along the shortest arc. For example, from 170 to -170 the wrapped delta
     * is 20, not -340, so with alpha 0.18 the result is 173.6. The result itself is not wrapped
     * and may pass 180.
     */
    private static float lerpAngle(float from, float to, float alpha) {
        float delta = Mth.wrapDegrees(to - from);
        return from + delta * alpha;
    }

    /**
     * Runs only when the cache holds more than 64 entries. It removes entries not seen for over
     * two seconds, skipping keepEntityId, and stops once only 32 remain. If most entries are
     * recent, the map can stay above 64 until they age.
     */
    private static void trimHeadSmoothingCache(int keepEntityId) {
        if (HEAD_SMOOTHING.size() <= MAX_HEAD_SMOOTHING_ENTRIES) {
            return;
        }
        long now = System.nanoTime();
        Iterator<Map.Entry<Integer, HeadSmoothingState>> it = HEAD_SMOOTHING.entrySet().iterator();
        while (it.hasNext() && HEAD_SMOOTHING.size() > MAX_HEAD_SMOOTHING_ENTRIES / 2) {
            Map.Entry<Integer, HeadSmoothingState> entry = it.next();
            if (entry.getKey() == keepEntityId) {
                continue;
            }
            long ageNanos = now - entry.getValue().lastSeenNanos;
            // 2_000_000_000 nanoseconds is two seconds, measured with System.nanoTime, so
            // wall-clock changes do not affect it.
            if (ageNanos > 2_000_000_000L) {
                it.remove();
            }
        }
    }

    /**
     * Wolves, cats and foxes are forced into their sitting pose, with every competing pose flag or
     * amount cleared. Pandas instead have sitting, rolling, eating and lying all cleared, leaving
     * their default pose.
     */
    private static void applyCarrySittingState(LivingEntityRenderState state) {
        if (state instanceof WolfRenderState wolfState) {
            wolfState.isSitting = true;
            wolfState.isAngry = false;
        }
        if (state instanceof FelineRenderState felineState) {
            felineState.isSitting = true;
            felineState.isCrouching = false;
            felineState.isSprinting = false;
            felineState.lieDownAmount = 0.0F;
            felineState.lieDownAmountTail = 0.0F;
            felineState.relaxStateOneAmount = 0.0F;
        }
        if (state instanceof FoxRenderState foxState) {
            foxState.isSitting = true;
            foxState.isSleeping = false;
            foxState.isCrouching = false;
            foxState.isFaceplanted = false;
            foxState.isPouncing = false;
            foxState.crouchAmount = 0.0F;
        }
        if (state instanceof PandaRenderState pandaState) {
            pandaState.isSitting = false;
            pandaState.sitAmount = 0.0F;
            pandaState.isEating = false;
            pandaState.isScared = false;
            pandaState.lieOnBackAmount = 0.0F;
            pandaState.rollAmount = 0.0F;
            pandaState.rollTime = 0.0F;
        }
    }

    /**
     * Builds the first-person grip transform from the punchy parts. It resets their poses and lets
     * the pose handler animate the parts that exist. It then moves to the grip position, undoes
     * the grip's rotation about the tuning pivot, and applies the grip's scale. When tuning is
     * present it also applies tuning scale, pivot, rotation and offset. With punchy unavailable
     * the parts map is empty, so only the identity grip scale is applied.
     */
    private static void applyPunchyCarryPose(PoseStack poseStack, LocalPlayer player, HumanoidArm arm, float partialTicks) {
        if (poseStack != null && player != null && arm != null) {
            InteractionHand hand = resolveHand(player, arm);
            Identifier tuningId = BabyCarryState.getTuningIdForHand(player, hand);
            boolean isLeft = arm == HumanoidArm.LEFT;
            Map<String, ModelPart> loadedParts = getPunchyLoadedParts();
            ModelPart body = loadedParts.get("body");
            ModelPart rightArm = loadedParts.get("right_arm");
            ModelPart leftArm = loadedParts.get("left_arm");
            ModelPart rightItem = loadedParts.get("item_right");
            ModelPart leftItem = loadedParts.get("item_left");
            ModelPart rightGrip = loadedParts.get("itemgrip_right");
            ModelPart leftGrip = loadedParts.get("itemgrip_left");

            // Each part starts from its rest pose so the handler's transforms are not stacked on
            // the pose left by an earlier frame.
            resetPose(body);
            resetPose(rightArm);
            resetPose(leftArm);
            resetPose(rightItem);
            resetPose(leftItem);
            resetPose(rightGrip);
            resetPose(leftGrip);

            // Only non-null parts are passed on; an empty map skips the pose handler entirely.
            Map<String, ModelPart> geoMap = new HashMap<>();
            putPart(geoMap, "body", body);
            putPart(geoMap, "right_arm", rightArm);
            putPart(geoMap, "left_arm", leftArm);
            putPart(geoMap, "item_right", rightItem);
            putPart(geoMap, "item_left", leftItem);
            putPart(geoMap, "itemgrip_right", rightGrip);
            putPart(geoMap, "itemgrip_left", leftGrip);
            applyPunchyPoseHandler(geoMap, partialTicks);

            ModelPart geoGrip = isLeft ? leftGrip : rightGrip;
            ModelPart geoItem = isLeft ? leftItem : rightItem;
            // Grip position in blocks, plus any animated translation from the explicit transform.
            // That translation is in model units, hence the 0.0625 (1/16) factor.
            Vector3f gripPos = geoGrip != null ? getGripPos(geoGrip, geoItem, isLeft) : null;
            if (geoGrip != null && gripPos != null) {
                gripPos.add(getAnimatedTranslation(geoGrip).mul(0.0625F));
            }
            applyGripTranslation(poseStack, gripPos);

            // May be null; getTuningPivot then gives zero and the tuning steps further down are
            // skipped.
            PunchyCompat.CarryTuning tuning = PunchyCompat.resolveCarryTuning(tuningId, isLeft);
            Vector3f pivotFull = getTuningPivot(tuning, isLeft);
            applyGripLocalTransform(poseStack, geoGrip, pivotFull);

            // Applies the grip's own scale separately, because the inverse rotation above is taken
            // without scale.
            Vector3f geoScale = getGeoCarryScale(geoGrip, geoItem);
            poseStack.scale(geoScale.x, geoScale.y, geoScale.z);

            if (tuning == null) {
                return;
            }
            // Scaling by a value within 0.0001 of 1 is skipped as a no-op.
            if (Math.abs(tuning.scale() - 1.0F) > 0.0001F) {
                poseStack.scale(tuning.scale(), tuning.scale(), tuning.scale());
            }
            Vector3f tuningPivot = tuning.pivot();
            if (tuningPivot.x != 0.0F || tuningPivot.y != 0.0F || tuningPivot.z != 0.0F) {
                poseStack.translate(tuningPivot.x, tuningPivot.y, tuningPivot.z);
            }

            // pivotFull is the tuning pivot plus the base offsets, so this difference is just the
            // base offset. For the right arm that is (-0.04, -0.14, 0.11), and it is relative to
            // the point already translated to.
            Vector3f markerPivot = new Vector3f(pivotFull).sub(tuningPivot);
            applyCarryPreTransform(poseStack, markerPivot, tuning);
            applyCarryTranslation(poseStack, tuning, isLeft);
        }
    }

    /**
     * The drawn arm is the main hand when it matches the player's main arm, otherwise the off
     * hand; missing input defaults to the main hand.
     */
    private static InteractionHand resolveHand(LocalPlayer player, HumanoidArm arm) {
        if (player != null && arm != null) {
            HumanoidArm mainArm = player.getMainArm();
            if (arm == mainArm) {
                return InteractionHand.MAIN_HAND;
            }
            return InteractionHand.OFF_HAND;
        }
        return InteractionHand.MAIN_HAND;
    }

    private static void resetPose(@Nullable ModelPart part) {
        if (part != null) {
            part.resetPose();
        }
    }

    private static void putPart(Map<String, ModelPart> geoMap, String name, @Nullable ModelPart part) {
        if (part != null) {
            geoMap.put(name, part);
        }
    }

    /**
     * Applies the inverse of the grip part's rotation about the given pivot, using translate,
     * rotate, then translate back. This cancels the grip's own orientation.
     * getUnnormalizedRotation extracts the rotation even when the matrix also carries scale. A
     * null grip or matrix leaves the stack unchanged.
     */
    private static void applyGripLocalTransform(PoseStack poseStack, @Nullable ModelPart geoGrip, Vector3f pivotOffset) {
        if (geoGrip == null) {
            return;
        }
        Matrix4f gripLocal = getLocalMatrix(geoGrip);
        if (gripLocal == null) {
            return;
        }

        Quaternionf rot = new Quaternionf();
        gripLocal.getUnnormalizedRotation(rot);
        rot.invert();

        float pivotX = pivotOffset != null ? pivotOffset.x : 0.0F;
        float pivotY = pivotOffset != null ? pivotOffset.y : 0.0F;
        float pivotZ = pivotOffset != null ? pivotOffset.z : 0.0F;
        if (pivotX != 0.0F || pivotY != 0.0F || pivotZ != 0.0F) {
            poseStack.translate(pivotX, pivotY, pivotZ);
        }
        poseStack.mulPose(rot);
        if (pivotX != 0.0F || pivotY != 0.0F || pivotZ != 0.0F) {
            poseStack.translate(-pivotX, -pivotY, -pivotZ);
        }
    }

    private static void applyGripTranslation(PoseStack poseStack, @Nullable Vector3f gripPos) {
        if (gripPos != null) {
            poseStack.translate(gripPos.x, gripPos.y, gripPos.z);
        }
    }

    /**
     * Rotates by the tuning angles about the pivot, applying X, then Y, then Z on the stack. Zero
     * pivot skips the two translations.
     */
    private static void applyCarryPreTransform(PoseStack poseStack, Vector3f pivot, PunchyCompat.CarryTuning tuning) {
        if (tuning == null) {
            return;
        }
        float pivotX = pivot != null ? pivot.x : 0.0F;
        float pivotY = pivot != null ? pivot.y : 0.0F;
        float pivotZ = pivot != null ? pivot.z : 0.0F;
        if (pivotX != 0.0F || pivotY != 0.0F || pivotZ != 0.0F) {
            poseStack.translate(pivotX, pivotY, pivotZ);
        }
        poseStack.mulPose(Axis.XP.rotationDegrees(tuning.rotationDeg().x));
        poseStack.mulPose(Axis.YP.rotationDegrees(tuning.rotationDeg().y));
        poseStack.mulPose(Axis.ZP.rotationDegrees(tuning.rotationDeg().z));
        if (pivotX != 0.0F || pivotY != 0.0F || pivotZ != 0.0F) {
            poseStack.translate(-pivotX, -pivotY, -pivotZ);
        }
    }

    /**
     * Final offset, tuning offset plus item base. With a zero tuning offset on the right arm it
     * translates by (-0.04, -0.03, -0.02).
     */
    private static void applyCarryTranslation(PoseStack poseStack, PunchyCompat.CarryTuning tuning, boolean isLeft) {
        if (tuning == null) {
            return;
        }
        float itemBaseX = isLeft ? ITEM_BASE_OFFSET_X_LEFT : ITEM_BASE_OFFSET_X_RIGHT;
        poseStack.translate(
                tuning.offset().x + itemBaseX,
                tuning.offset().y + PIVOT_ITEM_COMP_Y + ITEM_BASE_OFFSET_Y,
                tuning.offset().z + ITEM_BASE_OFFSET_Z
        );
    }

    /**
     * Prefers the part's explicit transform, copied so callers can change the result freely.
     * Otherwise it rebuilds the local matrix from the part's pose fields: translate, then rotate
     * Z, Y, X, then scale.
     */
    @Nullable
    private static Matrix4f getLocalMatrix(@Nullable ModelPart part) {
        if (part == null) {
            return null;
        }
        Matrix4f explicit = getExplicitTransform(part);
        if (explicit != null) {
            return new Matrix4f(explicit);
        }
        return new Matrix4f()
                .translate(part.x, part.y, part.z)
                .rotateZ(part.zRot)
                .rotateY(part.yRot)
                .rotateX(part.xRot)
                .scale(part.xScale, part.yScale, part.zScale);
    }

    /**
     * Gives the translation the explicit transform adds on top of the part's rest pose: the
     * inverse of the pose-field matrix times the explicit one. Parts without an explicit transform
     * give zero.
     */
    private static Vector3f getAnimatedTranslation(@Nullable ModelPart part) {
        if (part == null) {
            return new Vector3f();
        }
        Matrix4f explicit = getExplicitTransform(part);
        if (explicit == null) {
            return new Vector3f();
        }
        Matrix4f base = new Matrix4f()
                .translate(part.x, part.y, part.z)
                .rotateZ(part.zRot)
                .rotateY(part.yRot)
                .rotateX(part.xRot)
                .scale(part.xScale, part.yScale, part.zScale);
        Matrix4f baseInv = new Matrix4f(base).invert();
        Matrix4f anim = baseInv.mul(explicit, new Matrix4f());
        return anim.getTranslation(new Vector3f());
    }

    /**
     * Uses the grip part, else the item part; with neither, or no matrix, the scale is 1 on every
     * axis.
     */
    private static Vector3f getGeoCarryScale(@Nullable ModelPart geoGrip, @Nullable ModelPart geoItem) {
        ModelPart source = geoGrip != null ? geoGrip : geoItem;
        if (source == null) {
            return new Vector3f(1.0F, 1.0F, 1.0F);
        }
        Matrix4f local = getLocalMatrix(source);
        if (local == null) {
            return new Vector3f(1.0F, 1.0F, 1.0F);
        }
        return getScaleFromMatrix(local);
    }

    /**
     * Each axis scale is the length of that basis column of the 3x3 block. A pure rotation gives
     * (1, 1, 1); a uniform scale of 2 with any rotation gives (2, 2, 2).
     */
    private static Vector3f getScaleFromMatrix(Matrix4f matrix) {
        Vector3f x = new Vector3f(matrix.m00(), matrix.m01(), matrix.m02());
        Vector3f y = new Vector3f(matrix.m10(), matrix.m11(), matrix.m12());
        Vector3f z = new Vector3f(matrix.m20(), matrix.m21(), matrix.m22());
        return new Vector3f(x.length(), y.length(), z.length());
    }

    /**
     * Prefers the Bedrock-space pivot stored for this grip, converted and divided by 16. For
     * example, (2, 10, -1) becomes (-2, -1, 10), then (-0.125, -0.0625, 0.625). Otherwise it uses
     * the part's offset with X and Y negated, and zero if there is no part.
     */
    private static Vector3f getGripPos(@Nullable ModelPart geoGrip, @Nullable ModelPart geoItem, boolean leftArm) {
        String gripName = leftArm ? "itemgrip_left" : "itemgrip_right";
        Vector3f bbLocal = getPunchyBedrockLocalPivots().get(gripName);
        if (bbLocal != null) {
            return convertPivot(bbLocal).mul(0.0625F);
        }
        ModelPart source = geoGrip != null ? geoGrip : geoItem;
        if (source == null) {
            return new Vector3f();
        }
        return new Vector3f(-source.x, -source.y, source.z).mul(0.0625F);
    }

    // Converts a Bedrock-space pivot into model space (x mirrored, y and z swapped).
    private static Vector3f convertPivot(Vector3f bb) {
        return new Vector3f(-bb.x, bb.z, bb.y);
    }

    /**
     * Full rotation pivot for applyGripLocalTransform: the tuning pivot plus the side-specific
     * base offsets. It is zero when there is no tuning.
     */
    private static Vector3f getTuningPivot(@Nullable PunchyCompat.CarryTuning tuning, boolean isLeft) {
        if (tuning == null) {
            return new Vector3f();
        }
        float pivotBaseX = isLeft ? PIVOT_BASE_OFFSET_X_LEFT : PIVOT_BASE_OFFSET_X_RIGHT;
        return new Vector3f(
                tuning.pivot().x + pivotBaseX,
                tuning.pivot().y + PIVOT_BASE_OFFSET_Y,
                tuning.pivot().z + PIVOT_BASE_OFFSET_Z
        );
    }

    /**
     * Reads the static pose handler and applies it to the map in place. Any failure is swallowed,
     * leaving the parts at their reset pose.
     */
    private static void applyPunchyPoseHandler(Map<String, ModelPart> geoMap, float partialTicks) {
        if (!geoMap.isEmpty() && ensurePunchyRenderLoaded()) {
            try {
                Object poseHandler = punchyAnimationManagerPoseHandler.get(null);
                if (poseHandler != null) {
                    poseHandlerApplyTransformations.invoke(poseHandler, geoMap, partialTicks);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Returns the punchy static parts map as is, or an empty map when punchy is unavailable, the
     * read fails or the value is not a map. Keys are assumed to be strings and values model parts.
     */
    private static Map<String, ModelPart> getPunchyLoadedParts() {
        if (!ensurePunchyRenderLoaded()) {
            return Map.of();
        } else {
            try {
                Object value = simpleBedrockGeoLoadedParts.get(null);
                if (value instanceof Map<?, ?> map) {
                    return (Map<String, ModelPart>)map;
                }
            } catch (Throwable ignored) {
            }

            return Map.of();
        }
    }

    /**
     * Same pattern as getPunchyLoadedParts, for the Bedrock-space grip pivots read by getGripPos.
     */
    private static Map<String, Vector3f> getPunchyBedrockLocalPivots() {
        if (!ensurePunchyRenderLoaded()) {
            return Map.of();
        } else {
            try {
                Object value = simpleBedrockGeoBedrockLocalPivots.get(null);
                if (value instanceof Map<?, ?> map) {
                    return (Map<String, Vector3f>)map;
                }
            } catch (Throwable ignored) {
            }

            return Map.of();
        }
    }

    @Nullable
    private static Matrix4f getExplicitTransform(@Nullable ModelPart part) {
        if (part == null) {
            return null;
        } else {
            try {
                Method method = findMethod(part.getClass(), "punchy$getExplicitTransform");
                if (method == null) {
                    return null;
                } else {
                    Object value = method.invoke(part);
                    return value instanceof Matrix4f matrix ? matrix : null;
                }
            } catch (Throwable e) {
                return null;
            }
        }
    }

    // Resolves the Punchy render internals reflectively; the lookup is attempted only once.
    private static boolean ensurePunchyRenderLoaded() {
        if (punchyRenderChecked) {
            return punchyRenderAvailable;
        } else {
            // Marked as checked before the lookup, so a failure also stays cached and later calls
            // return false at once.
            punchyRenderChecked = true;

            try {
                ClassLoader loader = BabyCarryRenderer.class.getClassLoader();
                // Passing false loads each class without running its static initializer.
                Class<?> simpleBedrockGeoClass = Class.forName("punchy.client.model.SimpleBedrockGeo", false, loader);
                Class<?> punchyAnimationManagerClass = Class.forName("punchy.client.animation.PunchyAnimationManager", false, loader);
                Class<?> poseHandlerClass = Class.forName("punchy.client.animation.PoseHandler", false, loader);
                simpleBedrockGeoLoadedParts = simpleBedrockGeoClass.getDeclaredField("loadedParts");
                simpleBedrockGeoBedrockLocalPivots = simpleBedrockGeoClass.getDeclaredField("bedrockLocalPivots");
                punchyAnimationManagerPoseHandler = punchyAnimationManagerClass.getDeclaredField("POSE_HANDLER");
                simpleBedrockGeoLoadedParts.setAccessible(true);
                simpleBedrockGeoBedrockLocalPivots.setAccessible(true);
                punchyAnimationManagerPoseHandler.setAccessible(true);
                poseHandlerApplyTransformations = poseHandlerClass.getDeclaredMethod("applyTransformations", Map.class, float.class);
                poseHandlerApplyTransformations.setAccessible(true);
                // Set only after every class, field and method has been found. Any missing member
                // goes to the catch, and callers never read the handles that were already
                // assigned.
                punchyRenderAvailable = true;
            } catch (Throwable ignored) {
                punchyRenderAvailable = false;
            }

            return punchyRenderAvailable;
        }
    }

    @Nullable
    private static Method findMethod(Class<?> type, String name, Class<?>... params) {
        try {
            Method method = type.getMethod(name, params);
            method.setAccessible(true);
            return method;
        } catch (NoSuchMethodException e) {
            try {
                Method method = type.getDeclaredMethod(name, params);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException ignored) {
                return null;
            }
        }
    }

    /**
     * Mutable per-entity smoothing entry; the constructor stamps lastSeenNanos so a new entry is
     * not trimmed straight away.
     */
    private static final class HeadSmoothingState {
        private float yawDelta;
        private float pitch;
        private long lastSeenNanos;

        private HeadSmoothingState(float yawDelta, float pitch) {
            this.yawDelta = yawDelta;
            this.pitch = pitch;
            this.lastSeenNanos = System.nanoTime();
        }
    }

    /**
     * Snapshot of the eased angles returned to the caller, separate from the mutable cache entry.
     */
    private record SmoothedHeadPose(float yawDelta, float pitch) {
    }
}
