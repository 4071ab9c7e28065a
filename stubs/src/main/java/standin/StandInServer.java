// Stand-in for the Minecraft server: loads plug-ins from their jars, puts Steve online and reads console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.milkbowl.vault.economy.Economy;
import org.black_ixx.playerpoints.PlayerPoints;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class StandInServer implements Server {
    // Plug-ins read this field by its name, through reflection.
    private final CommandMap commandMap = new CommandMap();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final File pluginsFolder;
    public final Sender console = new Sender("console");
    public final StandInPlayer steve = new StandInPlayer(this, "Steve");
    public final MemoryEconomy economy = new MemoryEconomy();
    public final PlayerPoints playerPoints = new PlayerPoints();

    /** A server in that folder, with those of Vault, PlayerPoints and PlaceholderAPI that are named. */
    public StandInServer(File folder, Collection<String> with) {
        pluginsFolder = new File(folder, "plugins");
        Bukkit.setServer(this);
        if (with.contains("Vault")) {
            addPlugin(new JavaPlugin() {}, "Vault");
            servicesManager.register(Economy.class, economy);
        }
        if (with.contains("PlayerPoints")) addPlugin(playerPoints, "PlayerPoints");
        if (with.contains("PlaceholderAPI")) addPlugin(new JavaPlugin() {}, "PlaceholderAPI");
    }

    /**
     * These plug-ins are only registered by name and never enabled, unlike the real Vault,
     * PlayerPoints and PlaceholderAPI.
     */
    private void addPlugin(JavaPlugin plugin, String name) {
        plugin.init(this, name, pluginsFolder);
        pluginManager.addPlugin(plugin);
    }

    /** Loads the plug-in whose plugin.yml the loader holds; enable() enables it. */
    public void load(ClassLoader loader) throws ReflectiveOperationException, IOException {
        JavaPlugin plugin = JavaPlugin.load(this, commandMap, loader, pluginsFolder);
        pluginManager.addPlugin(plugin);
        plugins.add(plugin);
    }

    public void enable() { plugins.forEach(JavaPlugin::onEnable); }

    /**
     * Only onDisable runs; Bukkit also cancels the plug-in's tasks and unregisters its listeners
     * and services.
     */
    public void stop() { plugins.forEach(JavaPlugin::onDisable); }

    /** One console line; the README lists them. */
    public void run(String line) {
        String[] words = line.trim().split(" +");
        if (line.startsWith("/")) {
            steve.performCommand(line.substring(1));
            return;
        }
        Inventory window = steve.getOpenInventory().getTopInventory();
        if (window == null && (words[0].equals("click") || words[0].equals("show"))) {
            System.out.println("Steve has no window open");
            return;
        }
        switch (words[0]) {
            case "console" -> dispatchCommand(console, line.trim().substring("console".length()).trim());
            case "click" -> {
                ClickType click = words.length > 2 ? ClickType.valueOf(words[2].toUpperCase()) : ClickType.LEFT;
                InventoryClickEvent event = new InventoryClickEvent(steve, Integer.parseInt(words[1]), click);
                pluginManager.callEvent(event);
                System.out.println(click + " click on slot " + words[1] + (event.isCancelled() ? " cancelled" : " not cancelled"));
            }
            case "close" -> steve.closeInventory();
            case "show" -> {
                System.out.println("window \"" + window.getTitle() + "\", size " + window.getSize());
                for (int slot = 0; slot < window.getSize(); slot++) {
                    if (window.getItem(slot) != null) System.out.println("  " + slot + ": " + window.getItem(slot));
                }
            }
            case "tick" -> {
                // Scheduled tasks run only when this line asks for ticks; a real server advances
                // about twenty ticks a second by itself.
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) scheduler.tick();
            }
            case "perm" -> steve.permissions.add(words[1]);
            case "money" -> economy.setBalance(steve.getUniqueId(), Double.parseDouble(words[1]));
            case "points" -> playerPoints.getAPI().set(steve.getUniqueId(), Integer.parseInt(words[1]));
            default -> System.out.println("Unknown console line: " + line);
        }
    }

    /** Runs the server in the current folder: java -jar menux-stubs.jar [--with Vault,PlayerPoints,PlaceholderAPI] */
    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("."),
                args.length > 1 && args[0].equals("--with") ? Arrays.asList(args[1].split(",")) : List.of());
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        // Jars load in whatever order listFiles gives, with no sorting by the depend and
        // softdepend entries of plugin.yml as Bukkit does.
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
        }
        server.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                if (!line.isBlank()) server.run(line);
            } catch (RuntimeException e) {
                System.out.println("Bad console line: " + e);
            }
        }
        server.stop();
    }

    @Override
    public PluginManager getPluginManager() { return pluginManager; }

    @Override
    public ServicesManager getServicesManager() { return servicesManager; }

    @Override
    public BukkitScheduler getScheduler() { return scheduler; }

    @Override
    public CommandSender getConsoleSender() { return console; }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) { return commandMap.dispatch(sender, commandLine); }

    @Override
    public void broadcastMessage(String message) {
        steve.sendMessage(message);
        console.sendMessage(message);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) { return new Inventory(size, title); }
}
