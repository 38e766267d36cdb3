// Stand-in host: console commands (to be filled by the issue that needs them).
package host;

final class WorldCommands {
    private WorldCommands() {}

    static void register(Host host) {
    }
}
