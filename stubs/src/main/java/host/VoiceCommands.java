// Stand-in host: console commands (to be filled by the issue that needs them).
package host;

final class VoiceCommands {
    private VoiceCommands() {}

    static void register(Host host) {
    }
}
