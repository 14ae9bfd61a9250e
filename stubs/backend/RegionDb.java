// Stand-in for the app's backend (not available): the server's region table, read from the region database the
// app ships (src/main/assets/region.db, table region {regionId, parentId, regionName}). Plain Java has no SQLite
// driver here, so this reads the file's table b-tree itself (SQLite file format: interior and leaf table pages,
// records without overflow, which is all this small file holds).
package backend;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

final class RegionDb {

    static final String FILE = "src/main/assets/region.db";

    private static List<Object[]> rows;

    private RegionDb() {
    }

    /** The regionId of the region with that name under the parent (0: a province), or 0 when there is none. */
    static synchronized long id(String name, long parentId) {
        for (Object[] row : rows()) {
            if (name != null && name.equals(row[4]) && row[2] instanceof Long && (Long) row[2] == parentId) {
                return (Long) row[3];
            }
        }
        return 0;
    }

    /** The rows of the region table: _id, regionType, parentId, regionId, regionName. */
    private static List<Object[]> rows() {
        if (rows == null) {
            try {
                ByteBuffer db = ByteBuffer.wrap(Files.readAllBytes(Paths.get(FILE)));
                List<Object[]> master = new ArrayList<>();
                walk(db, 1, master);
                rows = new ArrayList<>();
                for (Object[] m : master) {
                    if ("table".equals(m[0]) && "region".equals(m[1])) {
                        walk(db, ((Long) m[3]).intValue(), rows);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("cannot read " + FILE, e);
            }
        }
        return rows;
    }

    /** Adds the records of the table b-tree rooted at the page (counted from 1) in rowid order. */
    private static void walk(ByteBuffer db, int page, List<Object[]> out) {
        int pageSize = db.getShort(16) & 0xffff;
        int base = (page - 1) * pageSize;
        int header = page == 1 ? 100 : 0;
        int type = db.get(base + header);
        int cells = db.getShort(base + header + 3) & 0xffff;
        int pointers = base + header + (type == 5 ? 12 : 8);
        for (int i = 0; i < cells; i++) {
            int cell = base + (db.getShort(pointers + 2 * i) & 0xffff);
            if (type == 5) {
                walk(db, db.getInt(cell), out);
                continue;
            }
            long[] size = varint(db, cell);
            long[] rowid = varint(db, (int) size[1]);
            out.add(record(db, (int) rowid[1], rowid[0]));
        }
        if (type == 5) {
            walk(db, db.getInt(base + header + 8), out);
        }
    }

    /** One record; a NULL first column (an INTEGER PRIMARY KEY) takes the rowid. */
    private static Object[] record(ByteBuffer db, int at, long rowid) {
        long[] headerSize = varint(db, at);
        List<Long> types = new ArrayList<>();
        for (int p = (int) headerSize[1]; p < at + headerSize[0]; ) {
            long[] t = varint(db, p);
            types.add(t[0]);
            p = (int) t[1];
        }
        Object[] values = new Object[types.size()];
        int p = at + (int) headerSize[0];
        for (int i = 0; i < values.length; i++) {
            long t = types.get(i);
            if (t == 0) {
                values[i] = i == 0 ? rowid : null;
            } else if (t == 8 || t == 9) {
                values[i] = t - 8;
            } else if (t == 7) {
                values[i] = Double.longBitsToDouble(db.getLong(p));
                p += 8;
            } else if (t <= 6) {
                int n = new int[]{0, 1, 2, 3, 4, 6, 8}[(int) t];
                long v = db.get(p);
                for (int k = 1; k < n; k++) {
                    v = (v << 8) | (db.get(p + k) & 0xff);
                }
                values[i] = v;
                p += n;
            } else {
                int n = (int) ((t - 12) / 2);
                byte[] bytes = new byte[n];
                db.get(p, bytes);
                values[i] = t % 2 == 1 ? new String(bytes, StandardCharsets.UTF_8) : bytes;
                p += n;
            }
        }
        return values;
    }

    /** A SQLite varint at the offset: {value, offset after it}. */
    private static long[] varint(ByteBuffer db, int at) {
        long v = 0;
        for (int i = 0; i < 9; i++) {
            int b = db.get(at + i) & 0xff;
            if (i == 8) {
                return new long[]{(v << 8) | b, at + 9};
            }
            v = (v << 7) | (b & 0x7f);
            if (b < 0x80) {
                return new long[]{v, at + i + 1};
            }
        }
        throw new IllegalStateException();
    }
}
