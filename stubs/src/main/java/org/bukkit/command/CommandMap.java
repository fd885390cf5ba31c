// Stand-in for Bukkit's CommandMap.
package org.bukkit.command;

import java.util.List;

/**
 * Has only three of the methods of Bukkit's CommandMap.
 */
public interface CommandMap {
    boolean register(String label, String fallbackPrefix, Command command);

    boolean dispatch(CommandSender sender, String commandLine);

    List<String> tabComplete(CommandSender sender, String commandLine);
}
