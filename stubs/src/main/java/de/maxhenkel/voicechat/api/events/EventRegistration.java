// Stand-in for Simple Voice Chat API 2.5: EventRegistration.
package de.maxhenkel.voicechat.api.events;

public interface EventRegistration {
}
