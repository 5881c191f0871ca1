// Stand-in for Fabric API's PayloadTypeRegistry: the codec of each payload type a client may send.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry PLAY_C2S = new PayloadTypeRegistry();

    private final Map<Identifier, StreamCodec<ByteBuf, CustomPacketPayload>> codecs = new HashMap<>();

    private PayloadTypeRegistry() {
    }

    public static PayloadTypeRegistry playC2S() {
        return PLAY_C2S;
    }

    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec) {
        // Registering an id twice silently replaces its codec here, whereas Fabric's registry
        // throws on a duplicate id.
        this.codecs.put(type.id(), (StreamCodec<ByteBuf, CustomPacketPayload>) codec);
    }

    @Nullable
    public StreamCodec<ByteBuf, CustomPacketPayload> get(CustomPacketPayload.Type<?> type) {
        return this.codecs.get(type.id());
    }
}
