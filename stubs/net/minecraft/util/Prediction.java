// Stand-in for Minecraft's client-prediction choice on item drops.
package net.minecraft.util;

public enum Prediction { SERVER_ONLY }
