/*
 * Declares a callback contract through which code receives a JDBC ResultSet to read.
 */
package oracle.ord.media.annotator.handlers.db;

import java.sql.ResultSet;

public interface ResultSetClient {
    /**
     * Returns nothing, so any data read must be kept by the implementing object.
     */
    public abstract void useResultSet (ResultSet rs);
}
