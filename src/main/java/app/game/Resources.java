/*
 * Locates numbered entries in bank files and decodes them as images, UTF strings or raw byte
 * arrays. Each reader builds a throwaway Resources instance whose constructor leaves its stream at
 * the entry's data, then reads the payload and closes the stream. Mode and language are static and
 * shared by all reads. Every reader returns null when anything fails.
 */
package app.game;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

// Reads entries from the /res/data*.res files, either directly from the jar (mode 1)
// or from byte arrays cached in memory (mode 0).
public final class Resources {
    private static int mode = 1;
    private DataInputStream stream = null;
    private static int language = 0;
    private static byte[][] cache = null;
    private static boolean cacheLoaded = false;

    // Opens the given bank and positions the stream at the data of entry n.
    private Resources(int n, int bankIndex) {
        // Failures are swallowed here; stream may stay null, and each caller's own try block turns
        // the resulting failed read into a null return.
        try {
            int localOffset = 0;
            // In mode 0 a bank is read from the jar only on first use: its leading int gives the
            // payload length, the 22 header bytes after it are skipped, and the rest is cached, so
            // a cached stream starts where a mode 1 stream is after its own header skip. Bank
            // indexes must be below 50 to fit the cache array.
            if (mode == 0 && cache[bankIndex] == null) {
                DataInputStream tmp = null;
                if (bankIndex == 0) {
                    tmp = new DataInputStream(getClass().getResourceAsStream("/res/data.res"));
                } else {
                    tmp = new DataInputStream(getClass().getResourceAsStream("/res/data" + bankIndex + ".res"));
                }
                int size = tmp.readInt();
                cache[bankIndex] = new byte[size];
                tmp.skipBytes(16 + 6);
                tmp.readFully(cache[bankIndex]);
                tmp.close();
            }
            if (mode == 0) {
                this.stream = new DataInputStream(new ByteArrayInputStream(cache[bankIndex]));
            } else if (mode == 1) {
                if (bankIndex == 0) {
                    this.stream = new DataInputStream(getClass().getResourceAsStream("/res/data.res"));
                } else {
                    this.stream = new DataInputStream(getClass().getResourceAsStream("/res/data" + bankIndex + ".res"));
                }
                this.stream.readInt();
                this.stream.skipBytes(16 + 6);
            }
            // Each bank numbers entries from firstIndex, and a table of 4-byte offsets follows, so
            // n = 12 in a bank starting at 10 skips 8 bytes and reads the third offset.
            int firstIndex = this.stream.readInt();
            localOffset = n - firstIndex;
            if (localOffset >= 0) {
                int posTable = localOffset * 4;
                this.stream.skipBytes(posTable);
                int entryOffset = this.stream.readInt();
                // entryOffset appears to be counted from the bank's index field; subtracting the
                // table bytes already consumed plus the 4+2+20 header bytes gives the skip to the
                // entry. For example, slot 0 with entryOffset 100 skips 100-8-26 = 66 bytes.
                int skip = entryOffset - (2 + localOffset) * 4 - 4 - 2 - 5 * 4;
                this.stream.skipBytes(skip);
            }
        } catch (Exception e) {
            
        }
    }

    public static void setMode(int m) {
        mode = m;
        // The cache array is created once, so switching to mode 1 and back keeps every bank
        // already loaded.
        if (m == 0 && !cacheLoaded) {
            cache = new byte[50][];
            for (int i = 0; i < 50; i++) {
                cache[i] = null;
            }
            cacheLoaded = true;
        }
    }

    public static Image loadImage(int index) {
        return loadImageFromBank(index, 0);
    }

    // Loads an image entry from the given bank file (data.res, data1.res, ...).
    private static Image loadImageFromBank(int index, int bank) {
        Image image = null;
        try {
            Resources r = new Resources(index, bank);
            // An image or byte entry is a 4-byte length followed by that many bytes, which
            // Image.createImage decodes here.
            int size = r.stream.readInt();
            byte[] buffer = new byte[size];
            r.stream.readFully(buffer);
            r.stream.close();
            return Image.createImage(buffer, 0, size);
        } catch (Exception e) {
            image = null;
        }
        return image;
    }


    public static String readString(int index) {
        return readLocalizedString(index, 0);
    }

    // Strings may hold one variant per language, separated by '|'.
    private static String readLocalizedString(int index, int bank) {
        String result = null;
        try {
            Resources r = new Resources(index, bank);
            String s = r.stream.readUTF();
            r.stream.close();
            // With s = "A|B|C" and language 1, the loop moves start to 2 and end to 3, giving "B";
            // with language 3 it stops at i = 2 with end = -1, giving "Bad Language". A string
            // without '|' is returned whole for every language.
            if (s.indexOf("|") != -1) {
                int start = 0;
                int end = s.indexOf("|");
                int i = 0;
                while (i != language && end != -1) {
                    start = end + 1;
                    end = s.indexOf("|", end + 1);
                    i++;
                }
                if (i == language) {
                    if (end != -1) {
                        s = s.substring(start, end);
                    } else {
                        s = s.substring(start);
                    }
                } else {
                    s = "Bad Language";
                }
            }
            result = s;
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    public static byte[] readBytes(int index) {
        return readBytesFromBank(index, 0);
    }

    private static byte[] readBytesFromBank(int index, int bank) {
        byte[] result = null;
        try {
            Resources r = new Resources(index, bank);
            int size = r.stream.readInt();
            byte[] buffer = new byte[size];
            r.stream.readFully(buffer);
            r.stream.close();
            result = buffer;
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Applies to every later readString call, since language is a shared static.
     */
    public static void setLanguage(int lang) {
        language = lang;
    }
}
