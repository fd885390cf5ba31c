// Stand-in for Bukkit's CommandSender; spigot().sendMessage delivers components as their legacy text (bungeecord-chat).
package org.bukkit.command;

import net.md_5.bungee.api.chat.BaseComponent;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String permission);

    String getName();

    default Spigot spigot() {
        return new Spigot(this);
    }

    class Spigot {
        private final CommandSender sender;

        public Spigot(CommandSender sender) {
            this.sender = sender;
        }

        /**
         * Bukkit's base Spigot class throws UnsupportedOperationException here, and each real
         * sender overrides it.
         */
        public void sendMessage(BaseComponent... components) {
            sender.sendMessage(BaseComponent.toLegacyText(components));
        }
    }
}
