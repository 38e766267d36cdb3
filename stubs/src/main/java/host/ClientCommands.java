// Stand-in host: console commands (to be filled by the issue that needs them).
package host;

final class ClientCommands {
    private ClientCommands() {}

    static void register(Host host) {
    }
}
