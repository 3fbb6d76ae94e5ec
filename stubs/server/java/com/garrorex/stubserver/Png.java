package com.garrorex.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/** Writes solid-colour RGB PNGs (club, member, trainer and banner placeholders), without AWT. */
final class Png {

    private Png() {
    }

    private static final int[] PALETTE = { 0xD32F2F, 0x1976D2, 0x388E3C, 0xF57C00, 0x7B1FA2, 0x455A64, 0x00897B, 0xC2185B };

    /** A placeholder picture for a person or an item: a solid colour chosen by its id. */
    static byte[] forId(int id, int width, int height) {
        return solid(width, height, PALETTE[Math.floorMod(id, PALETTE.length)]);
    }

    /** A placeholder in the colour given as hex text ("1976D2"), or by the text's hash. */
    static byte[] forColour(String hex, int width, int height) {
        try {
            return solid(width, height, Integer.parseInt(hex.replace("#", ""), 16));
        } catch (NumberFormatException e) {
            return forId(hex.hashCode(), width, height);
        }
    }

    static byte[] solid(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                byte[] row = new byte[1 + width * 3];   // filter byte 0, then R G B per pixel
                for (int x = 0; x < width; x++) {
                    row[1 + x * 3] = (byte) (rgb >> 16);
                    row[2 + x * 3] = (byte) (rgb >> 8);
                    row[3 + x * 3] = (byte) rgb;
                }
                for (int y = 0; y < height; y++) {
                    z.write(row);
                }
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[] { 8, 2, 0, 0, 0 });   // 8-bit truecolour, no interlace

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
            chunk(out, "IHDR", header.toByteArray());
            chunk(out, "IDAT", pixels.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        d.writeInt(data.length);
        d.write(typeBytes);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
