/*
 * Drives MenuX end to end through a StandInServer. Each test writes menus.yml and config.yml into
 * a fresh server folder, then loads and enables the plug-in. It then feeds console lines
 * (commands, clicks, ticks, permission and balance changes) and asserts on the player's messages,
 * the console log, the open window and the files on disk. startWith must run before any helper,
 * because run, cancelled, window and console all read the server field it sets. Tests that start
 * twice only see the second server afterwards.
 */
package com.Welbetix.menux;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/** MenuX as the stand-in server loads it from its plugin.yml, in a fresh server folder, driven as Steve or the server. */
class MenuXTest {
    /**
     * The shared menus.yml, where most entries test one edge case. main's size 20 shows as 27. Its
     * slot 30 and slot x are reported at start and skipped. Of its enchantments only sharpness:5
     * survives, and of its flags only HIDE_ATTRIBUTES. Amount 100 becomes 64. Slot 1's NOPE
     * material becomes STONE, and its amount 0 becomes 1. Slot 3's DOUBLE click type is refused.
     * In shop, slots 2 and 3 hold malformed prices and slot 4 has no price at all. anim swaps two
     * frames every 2 ticks.
     */
    private static final String MENUS = """
            templates:
              base: {material: PAPER, name: "&7Template", lore: ["&7from template"], glow: true}
            menus:
              main:
                title: "&6Main"
                size: 20
                short-command: m
                open-sound: BLOCK_CHEST_OPEN
                click-sound: UI_BUTTON_CLICK
                fill-empty: {material: GRAY_STAINED_GLASS_PANE}
                items:
                  0:
                    template: base
                    name: "&a%player% %world% %x% %y% %z%"
                    amount: 100
                    custom-model-data: 7
                    damage: 3
                    unbreakable: true
                    enchantments: ["sharpness:5", "bogus:1", "mending", "efficiency:x"]
                    item-flags: [HIDE_ATTRIBUTES, NOPE]
                    actions:
                      LEFT: ["[message] left %uuid%", "[sound] ENTITY_PLAYER_LEVELUP:0.5:2", "[broadcast] hi all",
                             "[console] menux", "[player] menux list", "menux"]
                      SHIFT: ["[message] shift"]
                      ANY: ["[message] any %player% %points% %player_name%"]
                  1: {material: NOPE, amount: 0, actions: {ANY: ["[menu] other"]}}
                  2: {actions: {MIDDLE: ["[close]"]}}
                  3: {actions: {DOUBLE: ["[message] never"]}}
                  30: {material: STONE}
                  x: {material: STONE}
              other:
                title: "&bOther"
                size: 9
                permission: menu.other
                close-on-click: true
                items:
                  0: {actions: {ANY: ["[message] hi"]}}
              hidden: {title: "&6\uE001Shop", hide-title: true, size: 9}
              shop:
                size: 9
                shop-mode: true
                items:
                  0: {actions: {ANY: ["[cost] 250", "[message] bought"]}}
                  1: {actions: {ANY: ["[points] 40", "[message] bought"]}}
                  2: {actions: {ANY: ["[cost] x"]}}
                  3: {actions: {ANY: ["[points] 2.5"]}}
                  4: {actions: {ANY: ["[message] free"]}}
              anim:
                size: 9
                animated-items:
                  4: {interval: 2, frames: {a: {material: APPLE, name: "%player%"}, b: {material: ARROW}}}
            """;

    /**
     * JUnit makes this folder anew for each test; startWith adds a subfolder under it per start.
     */
    @TempDir
    Path folder;
    private StandInServer server;
    /**
     * The plug-in's own folder, plugins/MenuX under the current server root; tests read and
     * rewrite its files directly.
     */
    private Path data;

    /** A fresh server with MenuX enabled; menus.yml and config.yml are written first when given. */
    private void startWith(String menus, String config, String... with) throws Exception {
        // A new subfolder per call means a second start in the same test sees none of the first
        // start's files.
        Path root = Files.createTempDirectory(folder, "server");
        data = root.resolve("plugins/MenuX");
        // With no menus the folder is left empty, so the plug-in must write its default files, as
        // the first test checks.
        if (menus != null) {
            Files.createDirectories(data);
            Files.writeString(data.resolve("menus.yml"), menus);
            // config is written even when empty, so a test passing "" gets only the plug-in's
            // built-in settings.
            Files.writeString(data.resolve("config.yml"), config);
        }
        // The names in with choose which of Vault, PlayerPoints and PlaceholderAPI the server
        // offers, as the start calls show.
        server = new StandInServer(root.toFile(), List.of(with));
        server.load(getClass().getClassLoader());
        // load must come before enable, as on a real server, since enable runs the plug-in that
        // load read in.
        server.enable();
    }

    private void start(String... with) throws Exception {
        // A cooldown of 0 lets one test open several menus in a row; the cooldown test passes
        // 60000 instead.
        startWith(MENUS, "menu-cooldown: 0", with);
    }

    /** Runs console lines and returns what Steve received meanwhile. */
    private String run(String... lines) {
        // Only the player's messages are cleared, so the console log keeps growing from the start,
        // and tests on it use contains or endsWith.
        server.steve.messages.clear();
        // Lines with a slash are the player's commands. Words such as perm, click, tick, money,
        // points and close are the server's own test commands, as their uses below show.
        for (String line : lines) server.run(line);
        // Joined with newlines, so the startsWith checks below also pin the order in which
        // messages arrived.
        return String.join("\n", server.steve.messages);
    }

    /**
     * Fires a click outside any command. A true result means the plug-in still treats the open
     * window as its menu, even for slots without actions.
     */
    private boolean cancelled(int slot, ClickType click) {
        InventoryClickEvent event = new InventoryClickEvent(server.steve, slot, click);
        server.getPluginManager().callEvent(event);
        return event.isCancelled();
    }

    private Inventory window() {
        // Null when no menu is open, as the tests after refusals and closes show.
        return server.steve.getOpenInventory().getTopInventory();
    }

    private String console() {
        // Colour codes appear here already translated, hence the section signs in the expected
        // text.
        return String.join("\n", server.console.messages);
    }

    @Test
    void startCopiesDefaultsHooksOutsidePluginsAndRegistersShortCommands() throws Exception {
        // No files given, so the plug-in's defaults are checked: config.yml with a 1000 ms
        // cooldown and one menu opened by /mainmenu.
        startWith(null, null);
        assertTrue(Files.readString(data.resolve("config.yml")).contains("menu-cooldown: 1000"));
        assertTrue(console().contains("§eVault not found") && console().contains("§ePlayerPoints not found"), console());
        assertTrue(console().endsWith("§bLoaded §e1 §bmenus with §e1 §bshort commands."), console());
        // Sounds reach the player as text lines of the form (sound NAME volume V pitch P), so they
        // are checked through run's output.
        assertTrue(run("/mainmenu").contains("BLOCK_CHEST_OPEN"));

        // Five menus are counted: main, other, hidden, shop and anim. Only main has a short
        // command. The '&d[X] ' prefix shows up translated in front of log lines.
        startWith(MENUS, "prefix: '&d[X] '", "Vault", "PlayerPoints");
        // The existing menus.yml must not be overwritten by the defaults.
        assertEquals(MENUS, Files.readString(data.resolve("menus.yml")));
        assertTrue(console().contains("§d[X] §aVault economy hooked") && console().contains("PlayerPoints hooked"), console());
        assertTrue(console().endsWith("§bLoaded §e5 §bmenus with §e1 §bshort commands."), console());
    }

    @Test
    void helpShowsAdminLinesToAdminsAndTheShopLineWithVault() throws Exception {
        start();
        String help = run("/menux");
        assertTrue(help.contains("/menux open <menu>") && !help.contains("/menux reload"), help);
        // An unknown subcommand falls back to help, which now shows the admin lines.
        help = run("perm menux.admin", "/menux nope");
        assertTrue(help.contains("/menux setaction") && !help.contains("Shop functionality"), help);
        // console menux sends the command as the console, which the plug-in refuses.
        run("console menux");
        assertTrue(console().endsWith("This command can only be used by players."));

        start("Vault");
        assertTrue(run("perm menux.admin", "/menux").contains("Shop functionality is enabled"));
    }

    @Test
    void listColoursMenusByPermission() throws Exception {
        start();
        String list = run("/menux list");
        // main needs no permission and is listed green; other needs menu.other and is listed red.
        // Its configured size 20 is listed as 27.
        assertTrue(list.contains("§amain§7 (Size: 27)§e (/m)") && list.contains("§cother§7 (Size: 9)"), list);

        startWith("menus: {}", "");
        assertTrue(run("/menux list").contains("No menus are currently configured."));
    }

    @Test
    void openShowsTheWindowWithItemsAndPlaceholders() throws Exception {
        start();
        assertTrue(run("/menux open main").contains("(sound BLOCK_CHEST_OPEN volume 1.0 pitch 1.0)"));
        assertEquals("§6Main", window().getTitle());
        assertEquals(27, window().getSize());
        // fill-empty covers every slot without an item, with a blank name of one space; 26 is the
        // last slot of 27.
        assertEquals("GRAY_STAINED_GLASS_PANE x1 name= ", window().getItem(26).toString());
        // The placeholders read the player's world and block position, -13 64 5. Material and lore
        // come from the template, while the item's own name replaces the template's.
        assertEquals("PAPER x64 name=§aSteve world -13 64 5 lore=[§7from template] model=7 damage=3 unbreakable"
                + " enchantments={minecraft:unbreaking=1, minecraft:sharpness=5} flags=[HIDE_ENCHANTS, HIDE_ATTRIBUTES]",
                window().getItem(0).toString());
        assertEquals("STONE x1", window().getItem(1).toString());
    }

    @Test
    void openRefusesUnknownMenusMissingPermissionsAndOpensWithinTheCooldown() throws Exception {
        start();
        assertTrue(run("/menux open nope").contains("Menu nope does not exist."));
        assertTrue(run("/menux open other").contains("You don't have permission to open this menu."));
        // A refused open leaves no window at all.
        assertNull(window());

        startWith(MENUS, "menu-cooldown: 60000");
        run("/menux open main");
        // Within 60 s of opening main, a second open is refused and main stays open.
        assertTrue(run("/menux open hidden").contains("Please wait before opening another menu."));
        assertEquals("§6Main", window().getTitle());
    }

    @Test
    void hideTitleKeepsOnlyPrivateUseGlyphs() throws Exception {
        start();
        run("/menux open hidden");
        // Of the configured title only the private-use character is kept, followed by one space.
        assertEquals("\uE001 ", window().getTitle());
    }

    @Test
    void shortCommandOpensItsMenuAlsoUnderThePluginPrefix() throws Exception {
        start();
        run("/m");
        assertEquals("§6Main", window().getTitle());
        // Closing first makes sure the next assertion proves that /menux:m itself opened the menu;
        // the command map also registers each label under the menux: prefix.
        run("close", "/menux:m");
        assertEquals("§6Main", window().getTitle());
    }

    @Test
    void clickRunsTheSlotsActionsWithTheirTags() throws Exception {
        start();
        run("/menux open main");
        // Slot 0 has no valid DOUBLE actions, yet the click is still cancelled while the menu is
        // open.
        assertTrue(cancelled(0, ClickType.DOUBLE_CLICK));
        String said = run("click 0 LEFT");
        // LEFT's actions run in their listed order: message with %uuid% filled, then sound, then
        // broadcast. The [console], [player] and untagged lines then run menux as the console, as
        // the player (list) and as the player again (help).
        assertTrue(said.startsWith("left " + server.steve.getUniqueId() + "\n(sound ENTITY_PLAYER_LEVELUP volume 0.5 pitch 2.0)\nhi all\n"), said);
        assertTrue(said.contains("Available Menus") && said.contains("MenuX Help"), said);
        // The menu's click sound comes after all actions.
        assertTrue(said.endsWith("(sound UI_BUTTON_CLICK volume 1.0 pitch 1.0)"), said);
        // The broadcast also reaches the console, and [console] menux gets the players-only
        // refusal there.
        assertTrue(console().contains("hi all\n") && console().endsWith("This command can only be used by players."), console());
    }

    @Test
    void clickTypesFallBackToAnyAndOnlyRunActionsCountForSoundAndClose() throws Exception {
        start();
        run("/menux open main");
        // SHIFT_RIGHT runs SHIFT's actions, and NUMBER_KEY, which has no list of its own, runs
        // ANY's.
        assertTrue(run("click 0 SHIFT_RIGHT").startsWith("shift"));
        // Without PlayerPoints and PlaceholderAPI, %points% and %player_name% stay as written.
        assertTrue(run("click 0 NUMBER_KEY").startsWith("any Steve %points% %player_name%"));
        // Slot 2 has only MIDDLE actions, so a LEFT click runs nothing and plays no click sound.
        assertTrue(run("click 2 LEFT").isEmpty());
        // Slot 40 lies outside the 27-slot window, in the player's own inventory, and is still
        // cancelled.
        assertTrue(cancelled(40, ClickType.LEFT));
        run("click 2 MIDDLE");
        assertNull(window());

        // An empty slot runs no actions, so close-on-click leaves other open.
        run("perm menu.other", "/menux open other", "click 5");
        assertEquals("§bOther", window().getTitle());
        // Exactly "hi" with no sound line, since other sets no click-sound; the window then closes
        // because of close-on-click.
        assertEquals("hi", run("click 0"));
        assertNull(window());
    }

    @Test
    void placeholdersRunBuiltInThenPointsThenPlaceholderApi() throws Exception {
        start("PlayerPoints", "PlaceholderAPI");
        // RIGHT has no list, so ANY runs. %player% becomes Steve, %points% becomes the 12 points
        // just set, and %player_name% is filled by PlaceholderAPI.
        assertTrue(run("points 12", "/menux open main", "click 0 RIGHT").contains("\nany Steve 12 Steve\n"));
    }

    @Test
    void menuActionClosesAndOpensTheOtherMenuATickLater() throws Exception {
        start();
        run("perm menu.other", "/menux open main", "click 1");
        // The [menu] action closes main at once; other only appears on the next tick.
        assertNull(window());
        run("tick");
        assertEquals("§bOther", window().getTitle());
    }

    @Test
    void shopTakesThePriceBeforeTheOtherActions() throws Exception {
        start("Vault", "PlayerPoints");
        // The price is taken before any other action: 300 - 250 leaves 50, and the prefixed paid
        // message comes before "bought".
        assertTrue(run("money 300", "/menux open shop", "click 0").startsWith("§8[§bMenuX§8] §r§aYou paid $250.00.\nbought"));
        assertEquals(50, server.economy.getBalance(server.steve));
        // 45 points - 40 leaves 5.
        assertTrue(run("points 45", "click 1").startsWith("§8[§bMenuX§8] §r§aYou paid 40 points.\nbought"));
        assertEquals(5, server.playerPoints.getAPI().look(server.steve.getUniqueId()));
    }

    @Test
    void shopRefusesWithoutPaymentAndRunsNothingElse() throws Exception {
        start("Vault", "PlayerPoints");
        // The player starts with no money and 0 points, so both prices are refused.
        run("/menux open shop");
        assertTrue(run("click 0").endsWith("You don't have enough money! You need $250.00."));
        assertTrue(run("click 1").endsWith("You don't have enough points! You need 40 points, but you only have 0."));
        assertTrue(run("click 2").endsWith("Invalid cost format in shop"));
        // 2.5 is refused because points must be a whole number.
        assertTrue(run("click 3").endsWith("Invalid points format in shop"));
        assertTrue(run("click 4").endsWith("Invalid shop configuration: First action must be [cost] or [points]"));

        // A server without Vault or PlayerPoints refuses both kinds of price, even with money on
        // the account.
        start();
        run("money 300", "/menux open shop");
        assertTrue(run("click 0").endsWith("Shop functionality requires an economy plugin or PlayerPoints."));
        assertTrue(run("click 1").endsWith("PlayerPoints is not available. Please contact an administrator."));
    }

    @Test
    void animationShowsFramesInTurnUntilTheMenuIsReplaced() throws Exception {
        start();
        run("/menux open anim", "tick");
        Inventory anim = window();
        // With interval 2, nothing is shown after one tick. The frames then change every 2 ticks:
        // APPLE at tick 2, ARROW at 4, APPLE again at 6.
        assertNull(anim.getItem(4));
        run("tick");
        assertEquals("APPLE x1 name=Steve", anim.getItem(4).toString());
        run("tick 2");
        assertEquals("ARROW x1", anim.getItem(4).toString());
        run("tick 2");
        assertEquals("APPLE x1 name=Steve", anim.getItem(4).toString());
        // Once main replaces anim, the old inventory stays frozen at its last frame.
        run("/menux open main", "tick 2");
        assertEquals("APPLE x1 name=Steve", anim.getItem(4).toString());
    }

    @Test
    void closeEndsTheMenuForClicksAndAnimations() throws Exception {
        start();
        run("/menux open anim", "tick 2");
        Inventory anim = window();
        run("close", "tick 2");
        // After close the frame stops changing, and clicks in the closed window are no longer
        // cancelled.
        assertEquals("APPLE x1 name=Steve", anim.getItem(4).toString());
        assertFalse(cancelled(4, ClickType.LEFT));
    }

    @Test
    void reloadRereadsBothFilesFromDisk() throws Exception {
        start();
        // Both files are rewritten behind the plug-in's back, then picked up only by reload.
        Files.writeString(data.resolve("menus.yml"), "menus:\n  extra: {title: Extra, short-command: m}\n");
        Files.writeString(data.resolve("config.yml"), "menu-cooldown: 60000\n");
        assertTrue(run("perm menux.admin", "/menux reload").contains("Configuration reloaded successfully!"));
        run("/m");
        assertEquals("Extra", window().getTitle());
        // The new 60 s cooldown is in force, counted from the /m open just before.
        assertTrue(run("/menux open extra").contains("Please wait before opening another menu."));
        assertTrue(run("/menux open main").contains("Menu main does not exist."));
    }

    @Test
    void createAndDeleteWriteMenusYml() throws Exception {
        start();
        // Words between name and size make up the title, so "&6My Shop" is stored as one quoted
        // value.
        assertTrue(run("perm menux.admin", "/menux create new &6My Shop 27").endsWith("Menu new created successfully! Use /menux edit to configure it."));
        assertTrue(Files.readString(data.resolve("menus.yml")).contains("  new:\n    title: '&6My Shop'\n    size: 27\n"));
        run("/menux open new");
        assertEquals("§6My Shop", window().getTitle());
        // Names are compared without case, so NEW clashes with new.
        assertTrue(run("/menux create NEW t 9").contains("A menu with that name already exists."));
        assertTrue(run("/menux create two t nine").contains("Size must be a number"));
        assertTrue(run("/menux delete new").contains("Menu new deleted successfully!"));
        assertFalse(Files.readString(data.resolve("menus.yml")).contains("new:"));
        assertTrue(run("/menux delete new").contains("Menu new does not exist."));

        startWith("menus:\n  Shop: {size: 9}\n", "");
        // The lower-case name finds Shop, and the reply uses the stored spelling.
        assertTrue(run("perm menux.admin", "/menux delete shop").contains("Menu Shop deleted successfully!"));
    }

    @Test
    void sizesSnapToChestSizes() throws Exception {
        start();
        // Sizes round up to a multiple of 9 within 9 to 54: 0 gives 9, 10 gives 18, 99 gives 54.
        assertTrue(run("perm menux.admin", "/menux create tiny t 0").contains("Size adjusted to 9"));
        assertTrue(run("/menux edit tiny size 10").contains("Menu size updated to: 18"));
        assertTrue(run("/menux edit tiny size 99").contains("Menu size updated to: 54"));
        assertTrue(run("/menux edit tiny size big").contains("Size must be a number"));
        run("/menux open tiny");
        assertEquals(54, window().getSize());
    }

    @Test
    void editChangesEachPropertyAfterItsChecks() throws Exception {
        start();
        // The replies cover, in order: a multi-word title; no title; permission menu.main;
        // reserved and invalid short commands; /go accepted; TRUE saved as true; an unknown sound
        // refused; a click sound upper-cased; shop mode with a warning, since Vault is absent; and
        // an unknown property.
        String said = run("perm menux.admin", "/menux edit main title &cNew Title", "/menux edit main title",
                "/menux edit main permission menu.main", "/menux edit main short-command menux",
                "/menux edit main short-command bad!", "/menux edit main short-command go", "/menux edit main close-on-click TRUE",
                "/menux edit main open-sound nope", "/menux edit main click-sound block_note_block_pling",
                "/menux edit main shop-mode true", "/menux edit main colour red");
        for (String line : List.of("Menu title updated to: &cNew Title", "Please provide a title.", "Cannot use 'menux'",
                "Command can only contain", "Menu short command updated to: /go", "Invalid sound name",
                "Menu click sound updated to: BLOCK_NOTE_BLOCK_PLING", "Warning: Vault economy not detected", "Unknown property: colour")) {
            assertTrue(said.contains(line), line);
        }
        String menus = Files.readString(data.resolve("menus.yml"));
        // The refused open-sound leaves the old value in the file.
        assertTrue(menus.contains("short-command: go") && menus.contains("close-on-click: true")
                && menus.contains("open-sound: BLOCK_CHEST_OPEN") && menus.contains("shop-mode: true"), menus);
        // The new short command works at once and checks the new permission.
        assertTrue(run("/go").contains("You don't have permission to open this menu."));
        run("perm menu.main", "/go");
        assertEquals("§cNew Title", window().getTitle());
        // Giving m to other moves the short command, so /m now opens other.
        run("perm menu.other", "/menux edit other short-command m", "/m");
        assertEquals("§bOther", window().getTitle());
    }

    @Test
    void itemCommandsWriteItemsAndActions() throws Exception {
        start();
        // Lower-case material names are accepted and stored upper-cased.
        assertTrue(run("perm menux.admin", "/menux additem main 5 diamond_sword").contains("Added item DIAMOND_SWORD to slot 5 in menu main"));
        assertTrue(Files.readString(data.resolve("menus.yml")).contains("material: DIAMOND_SWORD"));
        run("/menux open main");
        // A bare added item gets its material as name with underscores as spaces, plus two default
        // lore lines.
        assertEquals("DIAMOND_SWORD x1 name=§fDIAMOND SWORD lore=[§7Item added via command, §7Edit in menus.yml for more options]",
                window().getItem(5).toString());
        assertTrue(run("click 5").startsWith("§aYou clicked on the DIAMOND SWORD!"));
        assertTrue(run("/menux setaction main 5 right [message] r", "click 5 RIGHT").endsWith("r\n(sound UI_BUTTON_CLICK volume 1.0 pitch 1.0)"));
        // Reopening rebuilds the window, where the removed slot falls back to the fill-empty pane.
        run("/menux removeitem main 5", "close", "/menux open main");
        assertTrue(window().getItem(5).toString().startsWith("GRAY_STAINED_GLASS_PANE"));
        assertFalse(Files.readString(data.resolve("menus.yml")).contains("DIAMOND_SWORD"));
    }

    @Test
    void itemCommandsRefuseBadSlotsMaterialsClickTypesAndEmptySlots() throws Exception {
        start();
        // Slot limits here follow main's configured size of 20, giving 0 to 19. The last two lines
        // target empty slot 6.
        String said = run("perm menux.admin", "/menux additem main 20 STONE", "/menux additem main x STONE",
                "/menux additem main 5 NOPE", "/menux setaction main 0 double [close]", "/menux setaction main 6 ANY [close]",
                "/menux removeitem main 6");
        for (String line : List.of("Invalid slot! Must be between 0 and 19", "Slot must be a number.", "Invalid material!",
                "Invalid click type!")) {
            assertTrue(said.contains(line), line);
        }
        // Splitting with limit -1 keeps a trailing empty piece, so pieces minus one counts every
        // match, even one at the very end.
        assertEquals(2, said.split("No item exists in slot 6 of menu main", -1).length - 1, said);
    }

    @Test
    void invalidSlotsAndClickTypesInMenusYmlAreSkipped() throws Exception {
        start();
        // Bad slots and click types are reported at load and the rest of main still loads.
        assertTrue(console().contains("Invalid slot 30 for menu main! Must be between 0 and 26")
                && console().contains("Invalid slot number: x in menu main")
                && console().contains("Invalid click type: DOUBLE in menu main, slot 3"), console());
    }

    @Test
    void adminCommandsNeedMenuxAdmin() throws Exception {
        start();
        // Seven admin subcommands, each sent without menux.admin.
        String said = run("/menux reload", "/menux create a t 9", "/menux delete main", "/menux edit main size 9",
                "/menux additem main 5 STONE", "/menux removeitem main 0", "/menux setaction main 0 ANY [close]");
        assertEquals(7, said.split("You don't have permission to").length - 1, said);
        // None of the refused commands touched menus.yml.
        assertEquals(MENUS, Files.readString(data.resolve("menus.yml")));
    }

    @Test
    void stopCancelsTasksClearsStateAndLogs() throws Exception {
        start();
        // Leaves a pending [menu] open and a running animation at the moment of stopping.
        run("/menux open main", "click 1", "/menux open anim");
        server.stop();
        assertTrue(console().endsWith("Plugin disabled."));
        // Nothing arrives after stopping, since the scheduled tasks are gone.
        assertTrue(run("tick 2").isEmpty());
        // The animation never reached its first frame.
        assertNull(window().getItem(4));
        // Open menus are forgotten, so clicks are no longer cancelled.
        assertFalse(cancelled(4, ClickType.LEFT));
    }
}
