// Stand-in for Minecraft's EntityRenderState: what a renderer reads of an entity.
package net.minecraft.client.renderer.entity.state;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

import org.jetbrains.annotations.Nullable;

public class EntityRenderState {
    public final List<ShadowPiece> shadowPieces = new ArrayList<>();
    public int outlineColor;
    public boolean isInvisible;
    @Nullable
    public Component nameTag;
    @Nullable
    public Component scoreText;
    public boolean displayFireAnimation;
    public float shadowRadius;
    public int lightCoords;
    public float boundingBoxWidth;
    public float boundingBoxHeight;

    public record ShadowPiece(float radius) {
    }
}
