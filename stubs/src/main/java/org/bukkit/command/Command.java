// Stand-in for Bukkit's Command: a command that a command map runs by its label.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    private final String name;

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
    }

    public String getName() { return name; }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /** Whether the map runs this command; as in Bukkit, the map's labels stay as they are. */
    public boolean unregister(CommandMap commandMap) {
        return commandMap.getKnownCommands().containsValue(this);
    }
}
