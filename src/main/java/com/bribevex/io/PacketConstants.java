package com.bribevex.io;

/**
 * Payload size of every server packet, by opcode. -1 means a one-byte length
 * comes first, -2 a two-byte length; opcodes the server never sends are 0.
 */
public final class PacketConstants {

    /**
     * Indexed by the unsigned opcode byte, so every value 0 to 255 has a slot. Any opcode not set
     * below reads 0.
     */
    public static final int[] PACKET_SIZES = new int[256];

    static {
        PACKET_SIZES[97] = 2;   // interface
        PACKET_SIZES[164] = 2;  // chatbox interface
        PACKET_SIZES[36] = 3;   // config
        PACKET_SIZES[73] = 4;   // region
        PACKET_SIZES[122] = 4;  // interface colour
        PACKET_SIZES[208] = 4;  // walkable interface
        PACKET_SIZES[248] = 4;  // interface with inventory
        PACKET_SIZES[171] = 5;  // hide interface
        PACKET_SIZES[70] = 6;   // interface offsets
        PACKET_SIZES[87] = 6;   // config, int value
        PACKET_SIZES[246] = 6;  // model on interface
        PACKET_SIZES[222] = 12;
        // A -2 payload can run to 65535 bytes. A -1 payload can run to at most 255.
        PACKET_SIZES[53] = -2;  // items
        PACKET_SIZES[224] = -2; // killcam record
        PACKET_SIZES[225] = -2; // clear killcam
        PACKET_SIZES[228] = -2; // stand exhibit
        PACKET_SIZES[126] = -2; // string
        PACKET_SIZES[223] = -1; // player design
        PACKET_SIZES[229] = -1; // boost banner
        PACKET_SIZES[253] = -1; // message
        PACKET_SIZES[230] = -1; // kill feed
        PACKET_SIZES[231] = 5;  // rank-up card
        PACKET_SIZES[232] = -1; // killcam share card
    }

    private PacketConstants() {
    }
}
