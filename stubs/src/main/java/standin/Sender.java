// Part of the stand-in Minecraft server: a command sender that keeps and prints every message it receives.
package standin;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

public class Sender implements CommandSender {
    public final List<String> messages = new ArrayList<>();
    private final String name;

    public Sender(String name) { this.name = name; }

    @Override
    public String getName() { return name; }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println("[" + name + "] " + message);
    }

    /** The console holds every permission. */
    @Override
    public boolean hasPermission(String name) { return true; }
}
