// Stand-in for Minecraft 1.20.1: LogUtils.
package com.mojang.logging;

public class LogUtils {
}
