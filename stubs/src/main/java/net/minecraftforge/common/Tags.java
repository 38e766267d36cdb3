// Stand-in for Forge 47: Tags.
package net.minecraftforge.common;

public class Tags {
}
