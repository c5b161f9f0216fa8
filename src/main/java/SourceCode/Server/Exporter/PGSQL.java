/*
 * Reads the export queue and its data from PostgreSQL and marks batches done:
 * callFunction_Get_Export_List yields one ObjectExport per row, whose id_records string is then
 * passed unchanged to callFunction_Get_Export_Data and callFunction_Export_Finish. The two
 * column-structure methods return names joined with ";", and the second subtracts the table's
 * columns from the view's. Connection settings are fixed in the constructor and only read by the
 * calls after it.
 */
package SourceCode.Server.Exporter;

import SourceCode.Server.Exporter.Object.ObjectExport;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Calls the database objects of Configuration/Database.sql, in the schema PostgreSQL.Schema. Each
 * call opens its own connection; a database error is logged and gives an empty or false result.
 */
public class PGSQL {

    private final String url;
    private final Properties props;

    public PGSQL(Properties pros) {
        // All four keys must be set: a missing one makes trim() throw NullPointerException and no
        // object is built.
        this.url = pros.getProperty("PostgreSQL.Url").trim();
        this.props = new Properties();
        this.props.setProperty("user", pros.getProperty("PostgreSQL.Username").trim());
        this.props.setProperty("password", pros.getProperty("PostgreSQL.Password").trim());
        // The driver applies currentSchema to the session search path, so the unqualified names
        // below and current_schema() resolve in that schema.
        this.props.setProperty("currentSchema", pros.getProperty("PostgreSQL.Schema").trim());
    }

    private Connection connect() throws SQLException {
        return DriverManager.getConnection(this.url, this.props);
    }

    public boolean checkConnect() {
        try (Connection conn = connect()) {
            // Waits at most 5 seconds for the server to answer the validity check.
            return conn.isValid(5);
        } catch (SQLException ex) {
            Logger.getLogger(PGSQL.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }

    /** The columns of the table export_data, joined with ";". */
    public String getDataColumnStructure() {
        String sql = "SELECT column_name FROM information_schema.columns"
                + " WHERE table_schema = current_schema() AND table_name = ? ORDER BY ordinal_position";
        // With columns id, code, name, amount this gives "id;code;name;amount"; an unknown schema
        // or table gives "".
        return String.join(";", queryColumn(sql, "export_data"));
    }

    /** The columns that the query export_data_view adds to those of export_data, joined with ";". */
    public String getDataColumnStructureByQuery() {
        List<String> columns = new ArrayList<>();
        // LIMIT 0 returns no rows, but the result metadata still lists every column of the view.
        try (Connection conn = connect();
                PreparedStatement ps = conn.prepareStatement("SELECT * FROM export_data_view LIMIT 0");
                ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData meta = rs.getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                columns.add(meta.getColumnName(i));
            }
        } catch (SQLException ex) {
            Logger.getLogger(PGSQL.class.getName()).log(Level.SEVERE, null, ex);
        }
        // If the view has id, code, extra and the table has id, code, only "extra" is left; when
        // the table lookup gives "", split yields one empty name and nothing is removed.
        columns.removeAll(Arrays.asList(getDataColumnStructure().split(";")));
        return String.join(";", columns);
    }

    public List<ObjectExport> callFunction_Get_Export_List(String type) {
        List<ObjectExport> list = new ArrayList<>();
        try (Connection conn = connect();
                PreparedStatement ps = conn.prepareStatement("SELECT id_form, id_records FROM export_get_list(?)")) {
            ps.setString(1, type);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(new ObjectExport(rs.getString("id_form"), rs.getString("id_records")));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(PGSQL.class.getName()).log(Level.SEVERE, null, ex);
        }
        return list;
    }

    public String callFunction_Get_Export_Data(String idRecords) {
        List<String> data = queryColumn("SELECT export_get_data(?)::text", idRecords);
        // Null when no row comes back, including after a logged error, and when the function's
        // value is SQL NULL.
        return data.isEmpty() ? null : data.get(0);
    }

    public boolean callFunction_Export_Finish(String idRecords) {
        // PostgreSQL renders a boolean as "true" or "false" in text, so only a true result returns
        // true; an error or empty list gives false.
        return queryColumn("SELECT export_finish(?)::text", idRecords).contains("true");
    }

    /** The first column of every row of a query with one text parameter. */
    private List<String> queryColumn(String sql, String value) {
        List<String> values = new ArrayList<>();
        try (Connection conn = connect(); PreparedStatement ps = conn.prepareStatement(sql)) {
            // Binds only the first placeholder; callers pass SQL with exactly one.
            ps.setString(1, value);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    values.add(rs.getString(1));
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(PGSQL.class.getName()).log(Level.SEVERE, null, ex);
        }
        return values;
    }
}
