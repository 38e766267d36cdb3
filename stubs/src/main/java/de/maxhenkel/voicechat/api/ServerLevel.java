// Stand-in for Simple Voice Chat API 2.5: ServerLevel.
package de.maxhenkel.voicechat.api;

public interface ServerLevel {
}
