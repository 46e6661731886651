/*
 * Tests BookCatalog through its Swing fields by typing scanner input and clicking buttons on the
 * event dispatch thread, then checks the info label and the database. All tests share one static
 * catalog, so reset runs before each test and turns manual entry and automatic saving off. The
 * tests use the setting codes 000000000017, 000000000024, 000000000031 and 000000000048, and they
 * delete the rows they add before adding them again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// Drives the window as the program builds it: needs a display (xvfb-run) and the database of schema.sql.
// The stand-in of stubs/ answers for isbndb.com and Open Library as the program's HTTP proxy.
public class BookCatalogTest {

    /**
     * Built once in start and shared, so state from one test carries into the next unless reset
     * clears it.
     */
    static BookCatalog catalog;

    @BeforeClass
    public static void start() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Port 0 lets the system choose a free port, and it is read back from the server. Both
        // properties are set before BookCatalog is built, so its HTTP lookups reach the stub.
        System.setProperty("http.proxyPort", "" + IsbnStub.start(0).getAddress().getPort());
        catalog = new BookCatalog();
    }

    @Before
    public void reset() throws Exception {
        // The test below shows that 000000000024 turns manual entry off.
        scan("000000000024");
        // Unlike doClick, setSelected fires no ActionEvent, so this only unticks the box.
        onScreen(() -> catalog.auto.setSelected(false));
    }

    // Types each character into the ISBN field as a scanner sends it, then Enter.
    static void scan(String code) throws Exception {
        onScreen(() -> {
            // The trailing newline acts as the Enter key that a scanner sends after a code.
            for (char c : (code + "\n").toCharArray()) {
                // AWT requires KEY_TYPED events to carry VK_UNDEFINED and to put the character in
                // keyChar.
                catalog.isbn.dispatchEvent(new KeyEvent(catalog.isbn, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
            }
        });
    }

    static void onScreen(Runnable action) throws Exception {
        // Blocks until the action has run on the event dispatch thread, so the assertions after it
        // see its effects.
        SwingUtilities.invokeAndWait(action);
    }

    static void releaseEnter() throws Exception {
        // Manual entry looks a book up when Enter is released, and typed characters never send
        // this event.
        onScreen(() -> catalog.isbn.dispatchEvent(new KeyEvent(catalog.isbn, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n')));
    }

    static String text() {
        return catalog.info.getText();
    }

    @Test
    public void startReadsSqlInfoAndConnects() {
        // The single row comes back as one comma-joined string inside the list's brackets.
        assertEquals("[bookdb,catalog@localhost]", catalog.dbc.query("SELECT DATABASE(), CURRENT_USER()").toString());
        assertTrue(catalog.frame.isVisible());
        // A wrong password makes connect rethrow the SQLException as a RuntimeException.
        assertThrows(RuntimeException.class, () -> new DBConnection("localhost", "catalog", "wrong").connect("bookdb"));
        assertThrows(RuntimeException.class, () -> catalog.dbc.query("SELECT Title FROM books"));
    }

    @Test
    public void settingCodesSwitchManualEntry() throws Exception {
        // 31 sets ISBN-10 and turns manual entry on, 48 sets ISBN-13, 24 turns manual entry off
        // and 17 turns it back on. The Auto box is disabled while manual entry is on.
        scan("000000000031");
        assertTrue(text().startsWith("<html>ISBN type changed to ISBN-10.<br>Manual Entry is now ON."));
        assertTrue(BookCatalog.manualEntry);
        assertFalse(catalog.auto.isEnabled());
        scan("000000000048");
        assertEquals("ISBN type changed to ISBN-13.", text());
        scan("000000000024");
        assertEquals("Manual entry is off.", text());
        assertFalse(BookCatalog.manualEntry);
        assertTrue(catalog.auto.isEnabled());
        scan("000000000017");
        assertTrue(text().startsWith("<html>Manual Entry is ON."));
        assertTrue(BookCatalog.manualEntry);
        assertFalse(catalog.auto.isEnabled());
        // The setting code does not stay in the field once it has been read.
        assertEquals("", catalog.isbn.getText());
    }

    @Test
    public void clearEmptiesFieldAndLabelAndClosesCover() throws Exception {
        scan("9780131103627");
        onScreen(() -> catalog.isbn.setText("978"));
        onScreen(catalog.clear::doClick);
        assertEquals("", catalog.isbn.getText());
        assertEquals("", text());
        assertNull(catalog.imgFrame);
    }

    @Test
    public void scannedIsbnShowsBookAndCover() throws Exception {
        scan("9780131103627");
        // A scanned ISBN-13 is shown together with its ISBN-10, whose check digit is recomputed (8
        // here).
        assertTrue(text().contains("ISBN-10: 0131103628<br>"));
        assertTrue(text().contains("Title: The C Programming Language<br>Author(s): Brian W. Kernighan Dennis M. Ritchie<br>"));
        assertTrue(catalog.imgFrame.isVisible());
        // This check digit is correct (the weighted sum is 133, which gives 7), yet the invalid
        // message is expected and the cover window closes.
        scan("9781234567897");
        assertEquals("Sorry, the ISBN you entered is invalid.", text());
        assertNull(catalog.imgFrame);
    }

    @Test
    public void addBookSavesTheBookOnce() throws Exception {
        catalog.dbc.query("DELETE FROM main WHERE isbn13 IN ('9780596009205', '9780898713831')");
        scan("9780596009205");
        onScreen(catalog.add::doClick);
        assertEquals("Book record added.", text());
        // A second click on the same book is refused, and the select below shows the one stored
        // row with Price as null.
        onScreen(catalog.add::doClick);
        assertEquals("That book already exists in the database!", text());
        assertEquals("[0596009208,Head First Java,Kathy Sierra Bert Bates,O-Reilly,null]",
                catalog.dbc.query("SELECT isbn10, Title, Author, Publisher, Price FROM main WHERE isbn13='9780596009205'").toString());
        scan("9780898713831");
        onScreen(catalog.add::doClick);
        // The Java escape stands for one backslash, so the title is stored as Learning \LaTeX.
        assertEquals("[Learning \\LaTeX]", catalog.dbc.query("SELECT Title FROM main WHERE isbn13='9780898713831'").toString());
    }

    @Test
    public void automaticEntrySavesEachScan() throws Exception {
        catalog.dbc.query("DELETE FROM main WHERE isbn13='9780201633610'");
        // With automatic entry on, the Add button is disabled, and each scan is saved without
        // clicking it.
        onScreen(catalog.auto::doClick);
        assertFalse(catalog.add.isEnabled());
        scan("9780201633610");
        assertEquals("[Design Patterns]", catalog.dbc.query("SELECT Title FROM main WHERE isbn13='9780201633610'").toString());
    }

    @Test
    public void manualEntryLooksUpOnEnterRelease() throws Exception {
        scan("000000000017");
        scan("0131103628");
        assertTrue(text().startsWith("<html>Manual Entry is ON."));
        // Scanning in manual mode only fills the field; releasing Enter starts the lookup, and a
        // second release gives the same result.
        releaseEnter();
        assertTrue(text().contains("Title: The C Programming Language<br>"));
        releaseEnter();
        assertTrue(text().contains("Title: The C Programming Language<br>"));
    }
}
