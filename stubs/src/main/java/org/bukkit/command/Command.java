// Stand-in for Bukkit's Command: a command that a command map runs by its label.
package org.bukkit.command;

import java.util.List;

public abstract class Command {
    private final String name;
    private CommandMap commandMap;

    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name;
    }

    public String getName() { return name; }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /** Remembers the map that registered the command; false when another map holds it. */
    public boolean register(CommandMap commandMap) {
        if (this.commandMap != null && this.commandMap != commandMap) return false;
        this.commandMap = commandMap;
        return true;
    }

    /** Lets go of the map that registered the command; the map's labels stay as they are. */
    public boolean unregister(CommandMap commandMap) {
        if (this.commandMap != null && this.commandMap != commandMap) return false;
        this.commandMap = null;
        return true;
    }
}
