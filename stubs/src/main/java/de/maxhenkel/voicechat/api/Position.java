// Stand-in for Simple Voice Chat API 2.5: Position.
package de.maxhenkel.voicechat.api;

public interface Position {
}
