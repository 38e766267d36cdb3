// Stand-in for Simple Voice Chat API 2.5: VolumeCategory.
package de.maxhenkel.voicechat.api;

/** A volume slider of the voice chat's settings. */
public interface VolumeCategory {
    interface Builder {
        Builder setId(String id);

        Builder setName(String name);

        Builder setDescription(String description);

        VolumeCategory build();
    }
}
