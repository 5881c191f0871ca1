/*
 * Checks the key bindings end to end and the mod's metadata files. The first test presses keys
 * over ticks and reads the payloads the server received, including a key held while a screen opens
 * and closes or while the player is absent. The second checks that fabric.mod.json names real
 * initializers, that every client mixin injects into a method its target declares, and that every
 * key and the key category have an English translation.
 */
package velvirio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;

import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

import velvirio.network.ThrowStickPayload;
import velvirio.network.WhistleCallPayload;

class KeysTest {
    @Nullable
    private static Map<String, Object> annotation(@Nullable List<AnnotationNode> annotations, String name) {
        for (AnnotationNode annotation : annotations == null ? List.<AnnotationNode>of() : annotations) {
            // The leading slash makes the match exact, so Mixin matches ".../Mixin;" but not
            // ".../XMixin;".
            if (annotation.desc.endsWith("/" + name + ";")) {
                Map<String, Object> values = new HashMap<>();
                for (int i = 0; i < annotation.values.size(); i += 2) {
                    values.put((String) annotation.values.get(i), annotation.values.get(i + 1));
                }
                return values;
            }
        }
        return null;
    }

    @Test
    void pressEdgesReachTheServerOnceAndScreensOrNoPlayerResetTheKeys() throws Exception {
        Example.loadEntrypoints();
        Minecraft client = new Minecraft();
        client.player = new LocalPlayer();
        // J held for 40 ticks sends a single throw, so sends follow the press rather than the
        // hold; the following U, O and U presses send whistles to the nearest pet, every pet and
        // the nearest pet again.
        Example.press(client, InputConstants.KEY_J, 40);
        Example.press(client, InputConstants.KEY_U, 2);
        Example.press(client, InputConstants.KEY_O, 2);
        Example.press(client, InputConstants.KEY_U, 1);
        assertEquals(List.of(new ThrowStickPayload(), new WhistleCallPayload(false), new WhistleCallPayload(true), new WhistleCallPayload(false)),
                ClientPlayNetworking.RECEIVED);

        // J stays held across a screen: it sends on the first tick, sends nothing while the screen
        // is open and sends again once the screen closes.
        ClientPlayNetworking.RECEIVED.clear();
        KeyMapping.set(InputConstants.KEY_J, true);
        client.tick();
        client.gui.setScreen(new Screen());
        client.tick();
        client.gui.setScreen(null);
        client.tick();
        assertEquals(2, ClientPlayNetworking.RECEIVED.size(), "a key held while a screen closes sends once more");
        // Dropping the player for one tick has the same effect, so the still-held J sends again
        // when the player returns.
        LocalPlayer player = client.player;
        client.player = null;
        client.tick();
        client.player = player;
        client.tick();
        assertEquals(3, ClientPlayNetworking.RECEIVED.size(), "a key held across a world join sends once more");
        client.gui.setScreen(new Screen());
        Example.press(client, InputConstants.KEY_O, 2);
        assertEquals(3, ClientPlayNetworking.RECEIVED.size(), "no key sends while a screen is open");
    }

    @Test
    void modFileNamesEntrypointsMixinsAndKeyNamesThatExist() throws Exception {
        JsonObject mod = Example.loadEntrypoints();
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        assertTrue(ModInitializer.class.isAssignableFrom(Class.forName(entrypoints.getAsJsonArray("main").get(0).getAsString())));
        assertTrue(ClientModInitializer.class.isAssignableFrom(Class.forName(entrypoints.getAsJsonArray("client").get(0).getAsString())));

        // The first mixin config named in fabric.mod.json must list exactly three client mixins.
        JsonObject mixins = Example.readJson("/" + mod.getAsJsonArray("mixins").get(0).getAsString());
        assertEquals(3, mixins.getAsJsonArray("client").size());
        for (JsonElement name : mixins.getAsJsonArray("client")) {
            // Mixin's annotations are kept in the class file only, so they are read as Mixin reads them.
            ClassNode mixin = new ClassNode();
            // The class file bytes are read from the classpath by the dotted class name, without
            // loading the mixin class.
            new ClassReader(mixins.get("package").getAsString() + "." + name.getAsString()).accept(mixin, 0);
            // The @Mixin value is a list of ASM Type objects; the first one names the target
            // class, which is loaded so its methods can be listed.
            Class<?> target = Class.forName(((Type) ((List<?>) annotation(mixin.invisibleAnnotations, "Mixin").get("value")).get(0)).getClassName());
            for (MethodNode handler : mixin.methods) {
                Map<String, Object> inject = annotation(handler.invisibleAnnotations, "Inject");
                if (inject != null) {
                    // The method string may carry a descriptor, so the name is cut at the first
                    // parenthesis and only the name is matched against the target's declared
                    // methods.
                    String method = ((List<?>) inject.get("method")).get(0).toString().split("\\(")[0];
                    assertTrue(Arrays.stream(target.getDeclaredMethods()).anyMatch(m -> m.getName().equals(method)), target + "." + method);
                }
            }
        }

        JsonObject lang = Example.readJson("/assets/punchy_puppies/lang/en_us.json");
        // Exactly three key mappings must be registered, and each name must have an English
        // translation.
        assertEquals(3, KeyMappingHelper.KEYS.size());
        for (KeyMapping key : KeyMappingHelper.KEYS) {
            assertTrue(lang.has(key.getName()), key.getName());
        }
        assertTrue(lang.has("key.category.punchy_puppies.controls"));
    }
}
