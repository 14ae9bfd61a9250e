// Stand-in for the app's backend (not available): the server's region table, read from the region database the
// app ships (src/main/assets/region.db, table region {regionId, parentId, regionName}) through the SQLite JDBC
// driver (a test dependency in pom.xml: the stand-in runs only in the tests).
package backend;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

final class RegionDb {

    static final String FILE = "src/main/assets/region.db";

    private RegionDb() {
    }

    /** The regionId of the region with that name under the parent (0: a province), or 0 when there is none. */
    static long id(String name, long parentId) {
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + FILE);
             PreparedStatement query = db.prepareStatement(
                     "SELECT regionId FROM region WHERE regionName = ? AND parentId = ?")) {
            query.setString(1, name);
            query.setLong(2, parentId);
            try (ResultSet row = query.executeQuery()) {
                return row.next() ? row.getLong(1) : 0;
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot read " + FILE, e);
        }
    }
}
