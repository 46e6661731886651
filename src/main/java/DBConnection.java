/*
 * Opens a JDBC connection to a MariaDB database and runs parameterised SQL on it, turning result
 * rows into comma-joined strings. connect must run before query, which uses the connection it
 * stores. Both methods report an SQLException through printError and then rethrow it wrapped in a
 * RuntimeException, so callers see failures as unchecked exceptions.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

public class DBConnection {

    private String host;
    private String username;
    private String password;
    /**
     * When true, printError prints the full stack trace; otherwise it prints only one line with
     * the message.
     */
    private boolean detailedError = false;
    private Connection connection;

    public DBConnection(String host, String username, String password) {
        this.host = host;
        this.username = username;
        this.password = password;
    }

    public void detailedErrorOn(boolean on) {
        detailedError = on;
    }

    public void connect(String dbname) {
        try {
            connection = DriverManager.getConnection("jdbc:mariadb://" + host + "/" + dbname, username, password);
        } catch (SQLException e) {
            printError(e);
            throw new RuntimeException(e);
        }
    }

    // Runs any statement, its ? bound to the parameters in order: a SELECT gives one string a row (its columns joined by commas), others an empty list.
    public ArrayList<String> query(String sql, String... parameters) {
        ArrayList<String> rows = new ArrayList<String>();
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                // JDBC parameter indexes start at 1, and every value is bound as a string.
                statement.setString(i + 1, parameters[i]);
            }
            // execute returns true only when the statement produced a result set, so updates and
            // deletes skip the row loop.
            if (statement.execute()) {
                ResultSet result = statement.getResultSet();
                int columns = result.getMetaData().getColumnCount();
                while (result.next()) {
                    String row = result.getString(1);
                    for (int i = 2; i <= columns; i++) {
                        // String concatenation turns an SQL NULL into the text "null", so a book
                        // with no price reads "...,O-Reilly,null".
                        row += "," + result.getString(i);
                    }
                    rows.add(row);
                }
            }
        } catch (SQLException e) {
            printError(e);
            throw new RuntimeException(e);
        }
        return rows;
    }

    private void printError(SQLException e) {
        if (detailedError) {
            e.printStackTrace();
        } else {
            System.err.println("SQL error: " + e.getMessage());
        }
    }
}
