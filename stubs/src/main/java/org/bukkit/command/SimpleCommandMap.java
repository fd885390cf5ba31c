// Stand-in for Bukkit's SimpleCommandMap: commands under their label, aliases and "prefix:label"; a label already
// taken stays with the command that had it.
package org.bukkit.command;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SimpleCommandMap implements CommandMap {
    private final Map<String, Command> knownCommands = new ConcurrentHashMap<>();

    @Override
    public boolean register(String label, String fallbackPrefix, Command command) {
        label = label.toLowerCase(Locale.ROOT).trim();
        boolean registered = knownCommands.putIfAbsent(label, command) == null;
        for (String alias : command.getAliases()) knownCommands.putIfAbsent(alias.toLowerCase(Locale.ROOT), command);
        knownCommands.putIfAbsent(fallbackPrefix.toLowerCase(Locale.ROOT).trim() + ":" + label, command);
        return registered;
    }

    /** Runs the command the line names (without '/'); false when no command has that label. */
    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        Command target = knownCommands.get(parts[0].toLowerCase(Locale.ROOT));
        if (target == null) return false;
        // Errors from execute propagate unchanged here, whereas Bukkit wraps them in
        // CommandException.
        target.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }

    /** Labels starting with the line, or the command's completion of its last (maybe empty) argument. */
    @Override
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ", -1);
        if (parts.length == 1) {
            return knownCommands.keySet().stream().filter(l -> l.startsWith(parts[0].toLowerCase(Locale.ROOT))).sorted().toList();
        }
        Command target = knownCommands.get(parts[0].toLowerCase(Locale.ROOT));
        return target == null ? List.of() : target.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }
}
