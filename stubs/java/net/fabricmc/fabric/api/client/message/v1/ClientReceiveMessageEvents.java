// Stand-in for Fabric API's received-message events: system (game) lines and player chat lines.
package net.fabricmc.fabric.api.client.message.v1;

import com.mojang.authlib.GameProfile;
import java.time.Instant;
import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_2561;

public final class ClientReceiveMessageEvents {
    public static final Event<Game> GAME = new Event<>(listeners -> (message, overlay) -> listeners.forEach(l -> l.onReceiveGameMessage(message, overlay)));
    public static final Event<Chat> CHAT = new Event<>(listeners -> (message, signed, sender, params, time) -> listeners.forEach(l -> l.onReceiveChatMessage(message, signed, sender, params, time)));

    public interface Game {
        void onReceiveGameMessage(class_2561 message, boolean overlay);
    }

    /** The signed message and its type parameters are not modelled by the stand-in. */
    public interface Chat {
        void onReceiveChatMessage(class_2561 message, Object signedMessage, GameProfile sender, Object params, Instant receptionTimestamp);
    }
}
