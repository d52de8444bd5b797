// Stand-in for the Bukkit API's PluginManager: it keeps the names of the permissions plug-ins register.
package org.bukkit.plugin;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.permissions.Permission;

public class PluginManager {
    public final Set<String> permissions = new HashSet<>();

    public void addPermission(Permission permission) {
        permissions.add(permission.getName());
    }
}
