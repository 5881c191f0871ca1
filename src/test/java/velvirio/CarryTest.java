/*
 * Tests the baby carry: which passenger counts and which hand holds it, the spawn-egg virtual
 * offhand item and when first person hides it, the first-person proxy submitted in place of the
 * vanilla hand, the hotbar model drawn for an offhand carry, and the scale of the third-person
 * proxy. Each test gets a new client, a new player and a new baby wolf through the fields below,
 * so the tests share no riding or inventory state.
 */
package velvirio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.entity.state.WolfRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import velvirio.client.render.BabyCarryRenderer;
import velvirio.client.state.BabyCarryState;

class CarryTest {
    private final Minecraft client = new Minecraft();
    private final LocalPlayer player = new LocalPlayer();
    private final LivingEntity wolf = Example.babyWolf();

    /**
     * getActiveHand takes no player and reads the client's player, so the player under test is set
     * as that player.
     */
    CarryTest() {
        this.client.player = this.player;
    }

    /**
     * Reads the x scale factor of the first submitted pose matrix, which the tests compare with
     * the expected proxy scale.
     */
    private static float scale(SubmitNodeStorage storage) {
        return storage.submits.get(0).pose().getScale(new Vector3f()).x;
    }

    @Test
    void onlyTheFirstBabyLivingPassengerIsCarriedInAnEmptyMainHandElseTheOffhand() {
        // An item entity and a grown wolf ride first; neither is a baby living entity, so no hand
        // is active and no virtual item appears.
        new Entity(EntityType.ITEM).startRiding(this.player);
        LivingEntity grown = new LivingEntity(EntityType.WOLF);
        grown.startRiding(this.player);
        assertNull(BabyCarryState.getActiveHand());
        assertTrue(BabyCarryState.getVirtualOffhandItem(this.client, this.player).isEmpty());

        // The wolf is now the first baby passenger, and with the main hand empty it goes there, so
        // only MAIN_HAND yields the render target and the tuning id, here minecraft:wolf.
        this.wolf.startRiding(this.player);
        assertEquals(InteractionHand.MAIN_HAND, BabyCarryState.getActiveHand());
        assertSame(this.wolf, BabyCarryState.getRenderTarget(this.client, this.player, InteractionHand.MAIN_HAND));
        assertNull(BabyCarryState.getRenderTarget(this.client, this.player, InteractionHand.OFF_HAND));
        assertEquals("minecraft:wolf", BabyCarryState.getTuningIdForHand(this.player, InteractionHand.MAIN_HAND).toString());
        assertNull(BabyCarryState.getTuningIdForHand(this.player, InteractionHand.OFF_HAND));

        // A stick in hotbar slot 0, the selected slot here, fills the main hand, so the carry
        // moves to the offhand and, with the real offhand slot empty, the virtual item is the wolf
        // spawn egg.
        this.player.getInventory().setItem(0, new ItemStack(Items.STICK));
        assertEquals(InteractionHand.OFF_HAND, BabyCarryState.getActiveHand());
        assertSame(Items.WOLF_SPAWN_EGG, BabyCarryState.getVirtualOffhandItem(this.client, this.player).getItem());
        // The camera starts in first person, so the virtual item is hidden; switching to third
        // person shows it again.
        assertTrue(BabyCarryState.shouldHideOffhandVirtualInFirstPerson(this.client, this.player));
        this.client.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        assertFalse(BabyCarryState.shouldHideOffhandVirtualInFirstPerson(this.client, this.player));
        // A real offhand item takes precedence, so the virtual item becomes empty.
        this.player.getInventory().setItem(Inventory.SLOT_OFFHAND, new ItemStack(Items.STICK));
        assertTrue(BabyCarryState.getVirtualOffhandItem(this.client, this.player).isEmpty());
    }

    @Test
    void mainHandCarrySubmitsAPosedProxyAndCancelsTheVanillaHand() throws Exception {
        PoseStack poseStack = new PoseStack();
        SubmitNodeStorage nothing = new SubmitNodeStorage();
        // With no passenger the handler leaves the vanilla hand uncancelled and submits nothing.
        assertFalse(Example.submitArmWithItem(this.player, InteractionHand.MAIN_HAND, ItemStack.EMPTY, poseStack, nothing).isCancelled());
        assertTrue(nothing.submits.isEmpty());

        // The wolf is named so the test can check that the proxy's render state drops the name
        // tag.
        this.wolf.setCustomName(Component.literal("Rex"));
        this.wolf.startRiding(this.player);
        List<Boolean> duringSubmit = new ArrayList<>();
        SubmitNodeStorage storage = new SubmitNodeStorage();
        // The collector records, at each submit, whether a proxy render is reported in progress;
        // there must be exactly one submit, made with the flag set, and the flag is clear again
        // once the handler returns.
        CallbackInfo ci = Example.submitArmWithItem(this.player, InteractionHand.MAIN_HAND, ItemStack.EMPTY, poseStack, (state, pose) -> {
            duringSubmit.add(BabyCarryRenderer.isRenderingCarryProxy());
            storage.submit(state, pose);
        });
        assertTrue(ci.isCancelled());
        assertEquals(List.of(true), duringSubmit);
        assertFalse(BabyCarryRenderer.isRenderingCarryProxy());
        assertTrue(poseStack.isEmpty(), "the pose stack is left balanced");
        // Although the wolf is named, the proxy state has no name tag and no shadow, takes the
        // light passed to the handler and sits; its scale is 0.42 / 0.425, about 0.98824.
        WolfRenderState state = (WolfRenderState) storage.submits.get(0).state();
        assertNull(state.nameTag);
        assertEquals(0.0F, state.shadowRadius);
        assertEquals(Example.LIGHT, state.lightCoords);
        assertTrue(state.isSitting);
        assertEquals(0.42F / 0.425F, scale(storage), 1.0E-5F);
    }

    @Test
    void offhandCarryInFirstPersonHidesTheVirtualItemInHandAndInTheHotbar() throws Exception {
        // The wolf is made invisible to check that the hand and hotbar still draw it while the
        // entity keeps its invisible flag.
        this.wolf.startRiding(this.player);
        this.wolf.setInvisible(true);
        this.player.getInventory().setItem(0, new ItemStack(Items.STICK));
        ItemStack virtual = BabyCarryState.getVirtualOffhandItem(this.client, this.player);
        SubmitNodeStorage storage = new SubmitNodeStorage();
        // The offhand render is cancelled and exactly one submit replaces it, although the wolf is
        // invisible.
        assertTrue(Example.submitArmWithItem(this.player, InteractionHand.OFF_HAND, virtual, new PoseStack(), storage).isCancelled());
        assertEquals(1, storage.submits.size());

        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        var hud = Example.hud(this.client);
        // Only the offhand slot position (96, 221) holding the virtual stack is hidden; the same
        // stack at another position, or a real stick at the same position, is drawn normally.
        assertTrue(Example.extractSlot(hud, graphics, this.player, 96, 221, virtual).isCancelled());
        assertFalse(Example.extractSlot(hud, graphics, this.player, 125, 221, virtual).isCancelled());
        assertFalse(Example.extractSlot(hud, graphics, this.player, 96, 221, new ItemStack(Items.STICK)).isCancelled());
        Example.extractItemHotbar(hud, graphics);
        GuiGraphicsExtractor.EntityDraw draw = graphics.entityDraws.get(0);
        // The model box runs from (95, 220) to (113, 238), an 18-pixel square starting one pixel
        // up and left of the slot position, at size 12.
        assertEquals(List.of(95, 220, 113, 238, 12), List.of(draw.x0(), draw.y0(), draw.x1(), draw.y1(), draw.size()));
        LivingEntityRenderState state = (LivingEntityRenderState) draw.state();
        // The drawn state has scale 1, bounding height 0.85 and no shadow pieces, and it is drawn
        // visible while the wolf itself stays invisible.
        assertEquals(1.0F, state.scale);
        assertEquals(0.85F, state.boundingBoxHeight, 1.0E-6F);
        assertFalse(state.isInvisible);
        assertTrue(state.shadowPieces.isEmpty());
        assertTrue(this.wolf.isInvisible());
    }

    @Test
    void thirdPersonProxyClampsItsScaleAndNeedsATarget() {
        SubmitNodeStorage small = new SubmitNodeStorage();
        // An item entity given directly is still drawn and comes out at the expected scale of
        // 0.95; a null target draws nothing and returns false.
        assertTrue(BabyCarryRenderer.renderThirdPersonProxy(new Entity(EntityType.ITEM), new PoseStack(), small, Example.LIGHT, 1.0F, HumanoidArm.LEFT));
        assertEquals(0.95F, scale(small), 1.0E-5F);
        assertFalse(BabyCarryRenderer.renderThirdPersonProxy(null, new PoseStack(), small, Example.LIGHT, 1.0F, HumanoidArm.RIGHT));
    }
}
