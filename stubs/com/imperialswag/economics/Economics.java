// Stand-in for the Economics plug-in, which no registry serves: pouches kept in memory, keyed by the player's UUID string.
package com.imperialswag.economics;

import java.util.HashMap;
import java.util.Map;

public class Economics {
    private static final Map<String, Integer> pouches = new HashMap<>();

    public static int getPouchBal(String uuid) {
        return pouches.getOrDefault(uuid, 0);
    }

    public static void addPouchBal(String uuid, int amount) {
        pouches.merge(uuid, amount, Integer::sum);
    }

    public static void removePouchBal(String uuid, int amount) {
        addPouchBal(uuid, -amount);
    }
}
