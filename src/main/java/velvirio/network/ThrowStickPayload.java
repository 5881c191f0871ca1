/*
 * Defines the field-less request that asks the server to throw a stick.
 */
package velvirio.network;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Asks the server to throw a stick. It carries no data.
 */
public record ThrowStickPayload() implements CustomPacketPayload {
    public static final Type<ThrowStickPayload> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("punchy_puppies", "throw_stick")
    );
    /**
     * The unit codec writes no bytes and decodes to this one instance; as a record with no fields,
     * every instance equals it.
     */
    public static final StreamCodec<ByteBuf, ThrowStickPayload> CODEC = StreamCodec.unit(new ThrowStickPayload());

    @Override
    public Type<ThrowStickPayload> type() {
        return TYPE;
    }
}
