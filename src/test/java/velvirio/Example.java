/*
 * Drives the mod without a running game: main loads the entrypoints that fabric.mod.json lists,
 * lets a baby wolf ride the client's player, holds three keys over ticks and prints what the
 * server received. It then prints what the first-person hand handler, the hotbar handlers and the
 * third-person proxy submit, first without and then with Punchy's right grip part. The public
 * helpers are shared with CarryTest and KeysTest, which call the private mixin handlers by
 * reflection with the arguments the game would pass.
 */
package velvirio;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import punchy.client.animation.PunchyAnimationManager;
import punchy.client.model.SimpleBedrockGeo;

import velvirio.client.render.BabyCarryRenderer;
import velvirio.client.state.BabyCarryState;
import velvirio.mixin.client.GuiOffhandVirtualItemMixin;
import velvirio.mixin.client.ItemInHandRendererMixin;

/**
 * Does the part of Fabric Loader and the game, and no more: it loads the entrypoints that
 * fabric.mod.json names, makes a client whose player carries a baby wolf, presses keys over
 * ticks and calls the mixin handlers where the game calls them. It prints what each job produced.
 */
public final class Example {
    /**
     * The packed light passed to every handler and proxy render; CarryTest checks that the proxy
     * state keeps it.
     */
    public static final int LIGHT = 0x00F000A0;

    private Example() {
    }

    public static void main(String[] args) throws Exception {
        // Entrypoints run first, so the key mappings and payload types exist before any tick.
        loadEntrypoints();
        Minecraft client = new Minecraft();
        LocalPlayer player = new LocalPlayer();
        client.player = player;
        LivingEntity wolf = babyWolf();
        // From here on the wolf is the carried baby, held in the main hand while that hand is
        // empty.
        wolf.startRiding(player);

        System.out.println("Keys held for 3 ticks each: J, U, O");
        // Each key is held for 3 ticks and then released for 1, so each press sends one request: J
        // a throw, U a whistle to the nearest pet and O a whistle to every pet.
        for (int key : new int[] {InputConstants.KEY_J, InputConstants.KEY_U, InputConstants.KEY_O}) {
            press(client, key, 3);
        }
        System.out.println("  the server received " + ClientPlayNetworking.RECEIVED);

        // Body and head yaw are set apart so the head yaw printed for the proxy state can be
        // compared with them.
        wolf.yBodyRot = 80.0F;
        wolf.yHeadRot = 90.0F;
        System.out.println("First-person carry, empty main hand, the baby's body at yaw 80 and its head at 90:");
        printHand(player, InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // A stick in slot 0 fills the main hand, so the carry moves to the offhand and the
        // spawn-egg virtual item appears.
        player.getInventory().setItem(0, new ItemStack(Items.STICK));
        ItemStack virtual = BabyCarryState.getVirtualOffhandItem(client, player);
        System.out.println("  a stick in the main hand; carry hand " + BabyCarryState.getActiveHand() + ", virtual offhand item " + virtual.getItem().getClass().getSimpleName());
        printHand(player, InteractionHand.MAIN_HAND, player.getMainHandItem());
        printHand(player, InteractionHand.OFF_HAND, virtual);

        System.out.println("Hotbar offhand slot at (96, 221), the baby made invisible for the draw:");
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        GuiOffhandVirtualItemMixin hud = hud(client);
        // Both calls pass the virtual stack; the first uses the offhand slot position and the
        // second a hotbar position, and only the first is hidden.
        System.out.println("  offhand slot icon hidden: " + extractSlot(hud, graphics, player, 96, 221, virtual).isCancelled()
                + ", first hotbar slot icon hidden: " + extractSlot(hud, graphics, player, 125, 221, virtual).isCancelled());
        // The wolf is invisible only during the hotbar draw, to show that the model is still drawn
        // visible; the flag is restored afterwards.
        wolf.setInvisible(true);
        extractItemHotbar(hud, graphics);
        wolf.setInvisible(false);
        for (GuiGraphicsExtractor.EntityDraw draw : graphics.entityDraws) {
            System.out.println("  model drawn: " + draw.state().getClass().getSimpleName() + " in box (" + draw.x0() + ", " + draw.y0()
                    + ")-(" + draw.x1() + ", " + draw.y1() + "), size " + draw.size() + ", scale " + ((LivingEntityRenderState) draw.state()).scale
                    + ", lifted " + draw.translation().y + ", drawn visible " + !draw.state().isInvisible);
        }

        System.out.println("Third-person proxy in the right hand:");
        SubmitNodeStorage third = new SubmitNodeStorage();
        // The third-person proxy is drawn directly, outside the hand handler, for the right arm.
        boolean drawn = BabyCarryRenderer.renderThirdPersonProxy(wolf, new PoseStack(), third, LIGHT, 1.0F, HumanoidArm.RIGHT);
        System.out.println("  drawn " + drawn + ", " + describe(third));

        System.out.println("Punchy's grip, main hand empty again:");
        // Emptying slot 0 puts the carry back in the main hand, so both grip runs below render the
        // main-hand proxy.
        player.getInventory().setItem(0, ItemStack.EMPTY);
        SubmitNodeStorage noGrip = new SubmitNodeStorage();
        submitArmWithItem(player, InteractionHand.MAIN_HAND, ItemStack.EMPTY, new PoseStack(), noGrip);
        System.out.println("  without a grip part: " + describe(noGrip));
        // A grip part, its pivot and a pose turned 0.5 rad about y are put into Punchy's tables,
        // so this submit can be compared with the one made before they existed.
        SimpleBedrockGeo.loadedParts.put("itemgrip_right", new ModelPart());
        SimpleBedrockGeo.bedrockLocalPivots.put("itemgrip_right", new Vector3f(-6.0F, -1.0F, 12.0F));
        PunchyAnimationManager.POSE_HANDLER.poses.put("itemgrip_right", PartPose.offsetAndRotation(0.0F, 0.0F, 0.0F, 0.0F, 0.5F, 0.0F));
        SubmitNodeStorage grip = new SubmitNodeStorage();
        submitArmWithItem(player, InteractionHand.MAIN_HAND, ItemStack.EMPTY, new PoseStack(), grip);
        System.out.println("  with the right grip at pivot (-6, -1, 12), turned 0.5 rad: " + describe(grip));
    }

    /**
     * Returns a new living wolf with the baby flag set, since only a baby passenger is carried.
     */
    public static LivingEntity babyWolf() {
        LivingEntity wolf = new LivingEntity(EntityType.WOLF);
        wolf.setBaby(true);
        return wolf;
    }

    /**
     * Fabric Loader's part: every entrypoint that fabric.mod.json names is made and started.
     */
    public static JsonObject loadEntrypoints() throws Exception {
        // The file is read from the classpath and returned, so KeysTest can check its entrypoints
        // and mixin config.
        JsonObject mod = readJson("/fabric.mod.json");
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        // Main entrypoints run before client ones, as Fabric Loader orders them; each name must be
        // a class with a public no-argument constructor that implements the matching initializer,
        // or the reflection or the cast throws.
        for (JsonElement name : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitialize();
        }
        for (JsonElement name : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance()).onInitializeClient();
        }
        return mod;
    }

    public static JsonObject readJson(String resource) throws Exception {
        // try-with-resources closes the stream; a missing resource gives a null stream, which the
        // InputStreamReader constructor rejects with a NullPointerException.
        try (InputStreamReader reader = new InputStreamReader(Example.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    /**
     * The keyboard's part: the key is held for the given ticks, then released for one.
     */
    public static void press(Minecraft client, int key, int ticks) {
        // However many ticks the key is held, a press sends once, as KeysTest checks with 40
        // ticks; the release tick at the end lets the next press start a new edge.
        KeyMapping.set(key, true);
        for (int i = 0; i < ticks; i++) {
            client.tick();
        }
        KeyMapping.set(key, false);
        client.tick();
    }

    /**
     * ItemInHandRenderer.submitArmWithItem as the mixin changes it: the handler runs at its head.
     */
    public static CallbackInfo submitArmWithItem(LocalPlayer player, InteractionHand hand, ItemStack stack, PoseStack poseStack, SubmitNodeCollector collector) throws Exception {
        // The callback is cancellable, so the handler can cancel it to replace the vanilla arm and
        // item.
        CallbackInfo ci = new CallbackInfo("submitArmWithItem", true);
        // The handler is private, so it is looked up by name, and an empty anonymous subclass of
        // the abstract mixin receives the call; after the player the float arguments are 1.0 and
        // then zeros, and the light is LIGHT.
        handler(ItemInHandRendererMixin.class, "velviRio$renderCarriedBaby").invoke(new ItemInHandRendererMixin() {
        }, player, 1.0F, 0.0F, hand, 0.0F, stack, 0.0F, poseStack, collector, LIGHT, ci);
        return ci;
    }

    /**
     * The Hud as the mixin changes it, with its minecraft field set as the game sets it.
     */
    public static GuiOffhandVirtualItemMixin hud(Minecraft client) throws Exception {
        // The mixin is abstract, so an empty anonymous subclass is made, and its private minecraft
        // field is set by reflection to the given client.
        GuiOffhandVirtualItemMixin hud = new GuiOffhandVirtualItemMixin() {
        };
        Field minecraft = GuiOffhandVirtualItemMixin.class.getDeclaredField("minecraft");
        minecraft.setAccessible(true);
        minecraft.set(hud, client);
        return hud;
    }

    public static CallbackInfo extractSlot(GuiOffhandVirtualItemMixin hud, GuiGraphicsExtractor graphics, LocalPlayer player, int x, int y, ItemStack stack) throws Exception {
        // Cancellable, so the handler can cancel it to hide the slot icon.
        CallbackInfo ci = new CallbackInfo("extractSlot", true);
        // x and y give the slot position, which decides whether the stack is drawn in the offhand
        // slot; CarryTest varies them together with the stack.
        handler(GuiOffhandVirtualItemMixin.class, "velviRio$hideVirtualOffhandItemIcon").invoke(hud, graphics, x, y, null, player, stack, 0, ci);
        return ci;
    }

    public static void extractItemHotbar(GuiOffhandVirtualItemMixin hud, GuiGraphicsExtractor graphics) throws Exception {
        // The callback is made non-cancellable; the handler's model draws are read afterwards from
        // graphics.entityDraws.
        handler(GuiOffhandVirtualItemMixin.class, "velviRio$renderVirtualOffhandBabyModel").invoke(hud, graphics, null, new CallbackInfo("extractItemHotbar", false));
    }

    /**
     * Returns the first declared method with the given name, made accessible; if none matches it
     * throws with the name as message, so a renamed handler fails at once.
     */
    private static Method handler(Class<?> mixin, String name) {
        for (Method method : mixin.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                return method;
            }
        }
        throw new IllegalStateException(name);
    }

    /**
     * Each hand gets its own storage, so the description covers only that hand's submit.
     */
    private static void printHand(LocalPlayer player, InteractionHand hand, ItemStack stack) throws Exception {
        SubmitNodeStorage storage = new SubmitNodeStorage();
        CallbackInfo ci = submitArmWithItem(player, hand, stack, new PoseStack(), storage);
        System.out.println("  " + hand + ": vanilla arm and item cancelled " + ci.isCancelled() + ", " + describe(storage));
    }

    private static String describe(SubmitNodeStorage storage) {
        // Only the first submit is described: its translation, x scale and, for a living entity
        // state, the head yaw.
        if (storage.submits.isEmpty()) {
            return "nothing submitted";
        }
        SubmitNodeStorage.Submit submit = storage.submits.get(0);
        Vector3f at = submit.pose().getTranslation(new Vector3f());
        Vector3f scale = submit.pose().getScale(new Vector3f());
        String head = submit.state() instanceof LivingEntityRenderState living ? String.format(", head yaw %.1f", living.yRot) : "";
        return String.format("submitted %s at (%.4f, %.4f, %.4f), scale %.4f", submit.state().getClass().getSimpleName(), at.x, at.y, at.z, scale.x) + head;
    }
}
