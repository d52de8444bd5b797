// Stand-in for the Bukkit server, the host program, which no registry serves. It loads the plug-in that plugin.yml names,
// keeps its players, their commands and its clock, and reads console lines from standard input:
//   join <name> <pouch> [op] | <name or console> <command line> | wait <seconds> | pouch <name> | stop
package org.bukkit;

import com.imperialswag.economics.Economics;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, CommandSender> senders = new HashMap<>();
    private final PrintStream out;
    private final JavaPlugin plugin;

    // An operator, and the console, has every permission; a plain player has none of the plug-in's.
    private class Sender implements CommandSender {
        final String name;
        final boolean op;

        Sender(String name, boolean op) {
            this.name = name;
            this.op = op;
        }

        public void sendMessage(String message) {
            print(name, message);
        }

        public boolean hasPermission(String permission) {
            return op;
        }

        public boolean isOp() {
            return op;
        }
    }

    private class OnlinePlayer extends Sender implements Player {
        final UUID uuid = UUID.randomUUID();

        OnlinePlayer(String name, boolean op) {
            super(name, op);
        }

        public String getName() {
            return name;
        }

        public UUID getUniqueId() {
            return uuid;
        }
    }

    @SuppressWarnings("unchecked")
    public Server(File folder, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        senders.put("console", new Sender("console", true));
        Map<String, Object> description = new Yaml().load(Server.class.getResourceAsStream("/plugin.yml"));
        Map<String, Map<String, Object>> described = (Map<String, Map<String, Object>>) description.get("commands");
        for (Map.Entry<String, Map<String, Object>> entry : described.entrySet()) {
            PluginCommand command = new PluginCommand();
            commands.put(entry.getKey(), command);
            for (String alias : (List<String>) entry.getValue().getOrDefault("aliases", List.of()))
                commands.put(alias, command);
        }
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + description.get("name")));
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine())
            if (!server.handle(line))
                return;
        server.handle("stop");
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    /**
     * Bukkit's broadcastMessage returns how many receivers got the message; this stub returns
     * nothing.
     */
    public void broadcastMessage(String message) {
        print("everyone", message);
    }

    // Each line shows whom it reaches, without its colour codes.
    private void print(String to, String message) {
        for (String line : message.split("\n"))
            out.println("[" + to + "] " + line.replaceAll("\u00a7.", ""));
    }

    // One console line; false once the server stops.
    public boolean handle(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "":
                return true;
            case "join":
                OnlinePlayer player = new OnlinePlayer(words[1], words.length > 3 && words[3].equals("op"));
                senders.put(player.name, player);
                Economics.addPouchBal(player.uuid.toString(), Integer.parseInt(words[2]));
                print("console", player.name + " joined the game");
                return true;
            case "wait":
                for (int ticks = 20 * Integer.parseInt(words[1]); ticks > 0; ticks--)
                    scheduler.tick();
                return true;
            case "pouch":
                print("console", words[1] + "'s pouch: " + Economics.getPouchBal(((Player) senders.get(words[1])).getUniqueId().toString()));
                return true;
            case "stop":
                plugin.onDisable();
                return false;
        }
        CommandSender sender = senders.get(words[0]);
        String label = words.length > 1 ? words[1].replaceFirst("^/", "") : "";
        PluginCommand command = commands.get(label.toLowerCase());
        if (sender == null)
            print("console", "No player is called " + words[0]);
        else if (command == null)
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
        else
            try {
                // This stub ignores the boolean that onCommand returns, whereas Bukkit, given
                // false, sends the sender the command's usage text.
                command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 2, words.length));
            } catch (RuntimeException e) {
                sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
                print("console", "Could not pass '" + line.trim() + "' to the plug-in: " + e);
            }
        return true;
    }
}
