// Stand-in for PacketEvents' game mode (player info entries).
package com.github.retrooper.packetevents.protocol.player;

public enum GameMode { SURVIVAL }
