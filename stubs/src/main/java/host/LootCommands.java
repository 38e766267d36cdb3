// Stand-in host: console commands (to be filled by the issue that needs them).
package host;

final class LootCommands {
    private LootCommands() {}

    static void register(Host host) {
    }
}
