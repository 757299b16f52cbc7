// Stand-in for the Money mod's account API: USD accounts in cents, kept per server in memory.
package money.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;

public final class MoneyAPI {
    private static final Map<MinecraftServer, Map<UUID, Long>> ACCOUNTS = new WeakHashMap<>();

    private MoneyAPI() {}

    private static Map<UUID, Long> accounts(MinecraftServer server) {
        return ACCOUNTS.computeIfAbsent(server, s -> new HashMap<>());
    }

    public static synchronized long getBalance(MinecraftServer server, UUID account) {
        return accounts(server).getOrDefault(account, 0L);
    }

    /** Credits the account. */
    public static synchronized void pay(MinecraftServer server, UUID account, long cents) {
        accounts(server).merge(account, cents, Long::sum);
    }

    /** Debits the account if it covers the amount. */
    public static synchronized boolean charge(MinecraftServer server, UUID account, long cents) {
        long balance = getBalance(server, account);
        if (balance < cents) return false;
        accounts(server).put(account, balance - cents);
        return true;
    }
}
