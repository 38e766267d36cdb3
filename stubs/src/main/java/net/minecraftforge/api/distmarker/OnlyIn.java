// Stand-in for Forge 47: OnlyIn.
package net.minecraftforge.api.distmarker;

public @interface OnlyIn {
}
