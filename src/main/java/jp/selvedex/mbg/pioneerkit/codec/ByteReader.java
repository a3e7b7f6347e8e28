/*
 * Decodes the first eight bytes of the array as a big-endian long, and returns -1 when fewer than
 * eight bytes are present.
 */
package jp.selvedex.mbg.pioneerkit.codec;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ByteReader {
    public static long readLong(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);

        // Returned as-is if the read fails, so -1 cannot be told apart from a real decoded -1.
        long result = -1;
        try {
            result = dis.readLong();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
