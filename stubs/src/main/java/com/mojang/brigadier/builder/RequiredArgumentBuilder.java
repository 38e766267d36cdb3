// Stand-in for Brigadier: RequiredArgumentBuilder.
package com.mojang.brigadier.builder;

public class RequiredArgumentBuilder<S, T> extends com.mojang.brigadier.builder.ArgumentBuilder<S, com.mojang.brigadier.builder.RequiredArgumentBuilder<S, T>> {
}
