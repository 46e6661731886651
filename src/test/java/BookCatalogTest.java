import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// Drives the window as the program builds it: needs a display (xvfb-run) and the database of schema.sql.
public class BookCatalogTest {

    static BookCatalog catalog;

    @BeforeClass
    public static void start() {
        catalog = new BookCatalog();
    }

    @Before
    public void reset() throws Exception {
        scan("000000000024");
        onScreen(() -> catalog.auto.setSelected(false));
    }

    // Types each character into the ISBN field as a scanner sends it, then Enter.
    static void scan(String code) throws Exception {
        onScreen(() -> {
            for (char c : (code + "\n").toCharArray()) {
                catalog.isbn.dispatchEvent(new KeyEvent(catalog.isbn, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
            }
        });
    }

    static void onScreen(Runnable action) throws Exception {
        SwingUtilities.invokeAndWait(action);
    }

    static String text() {
        return catalog.info.getText();
    }

    @Test
    public void startReadsSqlInfoAndConnects() {
        assertEquals("[bookdb,catalog@localhost]", catalog.dbc.query("SELECT DATABASE(), CURRENT_USER()").toString());
        assertTrue(catalog.frame.isVisible());
    }

    @Test
    public void settingCodesSwitchManualEntry() throws Exception {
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
        assertEquals("", catalog.isbn.getText());
    }

    @Test
    public void clearEmptiesFieldAndLabel() throws Exception {
        onScreen(() -> catalog.isbn.setText("978"));
        onScreen(catalog.clear::doClick);
        assertEquals("", catalog.isbn.getText());
        assertEquals("", text());
    }
}
