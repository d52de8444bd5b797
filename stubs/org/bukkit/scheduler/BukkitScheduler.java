// Stand-in for the Bukkit API's BukkitScheduler: the server's clock runs the tasks as they fall due, 20 ticks a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private final List<Task> tasks = new ArrayList<>();
    private long tick;

    private static class Task {
        JavaPlugin plugin;
        Runnable runnable;
        long due;
        long period;
    }

    /**
     * Bukkit returns the task's id, or -1 when scheduling fails; this stub returns nothing.
     */
    public void scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        Task task = new Task();
        task.plugin = plugin;
        task.runnable = runnable;
        task.due = tick + delay;
        task.period = period;
        tasks.add(task);
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    public void tick() {
        for (Task task : new ArrayList<>(tasks)) {
            if (task.due <= tick) {
                task.due += task.period;
                task.runnable.run();
            }
        }
        tick++;
    }
}
