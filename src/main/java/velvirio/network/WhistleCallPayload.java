package velvirio.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Asks the server to whistle. all is false for the nearest pet and true for every pet.
 */
public record WhistleCallPayload(boolean all) implements CustomPacketPayload {
    public static final Type<WhistleCallPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("punchy_puppies", "whistle_call")
    );
    /**
     * Written as a single boolean. Decoding builds the payload from it, and encoding reads it back
     * through all().
     */
    public static final StreamCodec<ByteBuf, WhistleCallPayload> CODEC = ByteBufCodecs.BOOL.map(
            WhistleCallPayload::new,
            WhistleCallPayload::all
    );

    @Override
    public Type<WhistleCallPayload> type() {
        return TYPE;
    }
}
