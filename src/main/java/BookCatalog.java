/*
 * Runs a Swing window that reads book ISBNs typed or scanned into a text field, looks each one up
 * through a web book-data service, shows the parsed details and a cover image, and inserts new
 * books into a database table named main. The constructor loads connection details from a text
 * file first, then connects and builds the window. Keystroke handlers start lookups and switch
 * modes when a twelve-character setting code is entered. getInfo fills shared fields that
 * updateDatabase later reads, so a lookup must come before an insert. The manualEntry and
 * automatic flags decide whether a complete ISBN triggers a lookup only, a lookup plus an insert,
 * or a wait for Enter.
 */
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Acts as the listener for its own Add and Clear buttons, the Automatic Entry checkbox and the
 * ISBN text field.
 */
public class BookCatalog implements ActionListener, KeyListener, ItemListener {

    public static final String ACCESS_KEY = "YOUR_ACCESS_KEY";
    /**
     * Appended to the cover image address as the size letter.
     */
    public static final char IMAGE_SIZE = 'M';
    /**
     * These connection defaults are replaced by getSQLInfo before the constructor connects.
     */
    public static String url = "192.168.1.115";
    public static String dbname = "bookdb";
    public static String username = "root";
    public static String password = "YOUR_PASSWORD";
    public static final String SQL_INFO_FILE_PATH = "SQLINFO.txt";
    /**
     * When true, keyTyped skips the length-based lookup and keyReleased waits for Enter instead.
     */
    public static boolean manualEntry = false;
    /**
     * In non-manual mode, the number of characters that marks a complete scan.
     */
    public static int ISBN_TYPE = 13;
    DBConnection dbc;
    /**
     * Mirrors the checkbox; when true, a completed scan is inserted right after its lookup.
     */
    public boolean automatic = false;
    JFrame frame;
    JFrame imgFrame;
    public JTextField isbn;
    JLabel info;
    JButton add;
    JButton clear;
    private String source = "";
    /**
     * Top-left corner of the main frame, computed once in the constructor and reused to place the
     * cover window.
     */
    int windowX;
    int windowY;
    JCheckBox auto;
    /**
     * Filled by getInfo and read by updateDatabase and recordExists.
     */
    String isbn10;
    String isbn13;
    String title;
    String author;
    String publisher;
    String edition;
    String physical;
    String price;

    public BookCatalog() {

        // Must run before DBConnection is built, because it overwrites the static connection
        // fields; it ends the process if the file can't be read.
        getSQLInfo();
        dbc = new DBConnection(url, username, password);
        dbc.detailedErrorOn(true);
        dbc.connect(dbname);
        System.out.println("BOOK CATALOG OK. Scan setting code or ISBN.");

        frame = new JFrame("Book Catalog");

        JPanel panel = new JPanel(new BorderLayout());
        JPanel infopanel = new JPanel();
        JPanel bottomPanel = new JPanel(new BorderLayout());
        auto = new JCheckBox("Automatic Entry");
        auto.addItemListener(this);
        add = new JButton("Add Book");
        clear = new JButton("Clear");
        add.addActionListener(this);
        clear.addActionListener(this);

        //JPANEL TOP
        isbn = new JTextField();

        isbn.addKeyListener(this);

        //LABELS
        info = new JLabel("");

        infopanel.add(info);

        panel.add(isbn, BorderLayout.NORTH);
        panel.add(infopanel, BorderLayout.CENTER);
        bottomPanel.add(auto, BorderLayout.BEFORE_LINE_BEGINS);
        bottomPanel.add(clear, BorderLayout.CENTER);
        bottomPanel.add(add, BorderLayout.AFTER_LINE_ENDS);
        panel.add(bottomPanel, BorderLayout.SOUTH);
        frame.setResizable(false);
        frame.add(panel);
        frame.pack();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension windowSize = frame.getSize();
        // Centers the window, e.g. a 1920-wide screen and a 400-wide window give (1920-400)/2 =
        // 760; Math.max keeps the corner at 0 when the window is larger than the screen.
        windowX = Math.max(0, (screenSize.width - windowSize.width) / 2);
        windowY = Math.max(0, (screenSize.height - windowSize.height) / 2);
        frame.setLocation(windowX, windowY);
        frame.setVisible(true);

    }

    public static void main(String[] args) {
        new BookCatalog();
    }

    public void actionPerformed(ActionEvent evt) {
        Object obj = evt.getSource();
        if (obj == add) {
            updateDatabase();
            // Returns focus to the field so the next scan lands there.
            isbn.requestFocus();
        }
        if (obj == clear) {
            clear();
        }
    }

    /**
     * Reads every line but keeps only the comma-split fields of the last one, in the order host,
     * database name, user, password. An empty file leaves info null and fewer than four fields
     * overruns the array; either exception reaches the catch, which exits.
     */
    public void getSQLInfo() {
        try {
            String[] info = null;
            @SuppressWarnings("resource")
            Scanner in = new Scanner(new File(SQL_INFO_FILE_PATH));
            while (in.hasNextLine()) {
                info = in.nextLine().split(",");
            }
            url = info[0];
            dbname = info[1];
            username = info[2];
            password = info[3];
            System.out.println("SQL Server Details Read From File...");

        } catch (Exception e) {
            System.err.println("Can't read the SQL server details from " + SQL_INFO_FILE_PATH + ": " + e);
            System.exit(1);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent ie) {
        Object obj = ie.getItemSelectable();
        if (obj == auto) {
            if (auto.isSelected()) {
                automatic = true;
                add.setEnabled(false);
            } else {
                automatic = false;
                add.setEnabled(true);
            }

        }
        isbn.requestFocus();
    }

    public void keyPressed(KeyEvent ke) {
    }

    /**
     * In manual mode, Enter on a non-empty field starts the lookup, then hides and drops whatever
     * cover window is open, including one fetchImage has just opened.
     */
    public void keyReleased(KeyEvent ke) {
        if (manualEntry) {
            if (!isbn.getText().equals("")) {
                if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                    getInfo(isbn.getText());
                    if (imgFrame != null) {
                        imgFrame.setVisible(false);
                        imgFrame = null;
                    }
                }
            }
        }
    }

    /**
     * Runs on every keystroke. A twelve-character field is first compared with four setting codes:
     * one restores 13-character scans, two turn manual entry on, and one turns it off.
     */
    public void keyTyped(KeyEvent ke) {

        //Handle scanned setting codes
        if (isbn.getText().length() == 12) {
            if (isbn.getText().equals("000000000048")) {
                ISBN_TYPE = 13;
                System.out.println("SETTINGS --> ISBN TYPE CHANGED TO 13.");
                clear();
                info.setText("ISBN type changed to ISBN-13.");
                frame.pack();
            } else if (isbn.getText().equals("000000000031")) {
                clear();
                // Manual entry forces automatic off and locks the checkbox, so nothing is inserted
                // without the Add button.
                manualEntry = true;
                automatic = false;
                auto.setSelected(false);
                auto.setEnabled(false);
                System.out.println("SETTINGS --> ISBN TYPE CHANGED TO 10.");
                System.out.println("SETTINGS --> MANUAL ENTRY IS ON.");
                info.setText("<html>ISBN type changed to ISBN-10.<br>Manual Entry is now ON. Enter your ISBN with NO dashes or spaces.<br>Press Enter when done.</html>");
                frame.pack();
            } else if (isbn.getText().equals("000000000017")) {
                manualEntry = true;
                automatic = false;
                auto.setSelected(false);
                auto.setEnabled(false);
                System.out.println("SETTINGS --> MANUAL ENTRY IS ON.");
                clear();
                info.setText("<html>Manual Entry is ON.<br>Enter your ISBN with NO dashes or spaces.<br>Press Enter when done.<html>");
                frame.pack();
            } else if (isbn.getText().equals("000000000024")) {
                // Unlocks the checkbox but leaves it unticked, so automatic stays off until it is
                // ticked again.
                auto.setEnabled(true);
                manualEntry = false;
                System.out.println("SETTINGS --> MANUAL ENTRY IS OFF.");
                clear();
                info.setText("Manual entry is off.");
                frame.pack();
            }
        }
        if (!manualEntry) {
            // A field reaching ISBN_TYPE characters counts as a complete scan. Twelve-character
            // setting codes can't match this while ISBN_TYPE is 13.
            if (isbn.getText().length() == ISBN_TYPE) {
                Object obj = ke.getSource();
                if (obj == isbn) {
                    System.out.println("Scan Successful! Read: " + isbn.getText());
                    if (automatic) {

                        // The previous cover is closed before the lookup so only the latest book's
                        // cover is shown.
                        if (imgFrame != null) {
                            imgFrame.setVisible(false);
                            imgFrame = null;
                        }

                        getInfo(isbn.getText());
                        // If the lookup failed, isbn10 is null and updateDatabase inserts nothing.
                        updateDatabase();

                    } else {
                        if (imgFrame != null) {
                            imgFrame.setVisible(false);
                            imgFrame = null;
                        }

                        getInfo(isbn.getText());
                    }
                }
            }
        }
    }

    private void clear() {
        info.setText("");
        isbn.setText("");
        frame.pack();
        if (imgFrame != null) {
            imgFrame.setVisible(false);
            imgFrame = null;
        }
        isbn.requestFocus();
    }

    /**
     * Downloads the service's reply and cuts each value out between marker strings. For example,
     * "<Title>" is 7 characters long, so +7 starts just after the tag. A missing marker can give a
     * bad substring range; the exception lands in the catch.
     */
    private void getInfo(String isbn) {
        try {

            String url = "http://isbndb.com/api/books.xml?access_key=" + ACCESS_KEY + "&results=details&index1=isbn&value1=" + isbn;

            SimpleNetworkConnection snc = new SimpleNetworkConnection(url);
            source = snc.getSource();
            title = source.substring(source.indexOf("<Title>") + 7, source.indexOf("</Title>"));
            author = source.substring(source.indexOf("<AuthorsText>") + 13, source.indexOf("</AuthorsText>"));
            author = author.replace(",", "");
            publisher = source.substring(source.indexOf("<PublisherText publisher_id=\"") + 29, source.indexOf("</PublisherText>"));
            // Drops the publisher_id attribute value and its closing quote and '>', keeping only
            // the text after the first '>'.
            publisher = publisher.substring(publisher.indexOf(">") + 1);
            // Takes the first "/>" in the whole reply as the end of the Details tag.
            String details = source.substring(source.indexOf("<Details ") + 9, source.indexOf("/>"));
            // Ends two characters before "language" to drop the closing quote and the separating
            // space.
            edition = details.substring(details.indexOf("edition_info=\"") + 14, details.indexOf("language") - 2);
            physical = details.substring(details.indexOf("physical_description_text=\"") + 27, details.indexOf("lcc_number") - 2);
            String isbnInfo = source.substring(source.indexOf("<BookData") + 9, source.indexOf("<Title>"));
            // The offset 6 covers isbn= plus the opening quote; the end stops two characters
            // before isbn13 to skip the quote and space.
            isbn10 = isbnInfo.substring(isbnInfo.indexOf("isbn=") + 6, isbnInfo.indexOf("isbn13") - 2);
            // The offset 8 covers isbn13= plus the quote; the end drops the closing quote before
            // the tag's first '>'.
            isbn13 = isbnInfo.substring(isbnInfo.indexOf("isbn13=") + 8, isbnInfo.indexOf(">") - 1);

            info.setText("<html>ISBN-10: " + isbn10 + "<br>" + "ISBN-13: " + isbn13 + "<br>" + "Title: " + title + "<br>" + "Author(s): " + author + "<br>" + "Publisher: " + publisher + "<br>" + "Edition: " + edition + "<br>" + "Physical Description: " + physical + "<br>" + "</html>");
            frame.pack();

            fetchImage(isbn);

        } catch (Exception e) {
            // Nulling isbn10 makes updateDatabase skip the insert even though the other fields
            // still hold the previous book.
            isbn10 = null;
            info.setText("Sorry, the ISBN you entered is invalid.");
            frame.pack();
            if (!manualEntry) {
                if (imgFrame != null) {
                    imgFrame.setVisible(false);
                    imgFrame = null;
                }
            }
        }
        // Empties the field after both success and failure, ready for the next scan;
        // updateDatabase works from the fields, not the field text.
        focus();
    }

    private void focus() {

        isbn.setText("");
        isbn.requestFocus();
    }

    /**
     * Builds the cover address from the parsed isbn10, not from the parameter. Any failure is
     * swallowed and leaves no cover window.
     */
    private void fetchImage(String isbn) {

        String imgPath = "http://covers.openlibrary.org/b/isbn/" + isbn10 + "-" + IMAGE_SIZE + ".jpg";
        Image img = null;
        try {
            URL imgUrl = new URL(imgPath);
            img = ImageIO.read(imgUrl);
            imgFrame = new JFrame();
            imgFrame.setResizable(false);
            JLabel lblImage = new JLabel(new ImageIcon(img));
            imgFrame.getContentPane().add(lblImage, BorderLayout.CENTER);
            imgFrame.pack();
            // Places the cover left of and above the main window. For example, windowX 760 and
            // frame width 400 give x = 760 - 266.67 = 493 after the int cast, and y is windowY
            // minus the frame height.
            imgFrame.setLocation((int) (windowX - (frame.getSize().width / 1.5)), windowY - frame.getSize().height);
            // Only show the cover when it is at least 100 pixels tall
            if (imgFrame.size().height >= 100) {
                imgFrame.setVisible(true);
            }
            // Brings the main frame back in front so keystrokes still reach the ISBN field.
            frame.toFront();
            this.isbn.requestFocus();

        } catch (Exception e) {
        }
    }

    private boolean recordExists() {
        // A record counts as existing only when both the 10- and 13-character ISBNs match.
        String query = "SELECT bid FROM main WHERE isbn10=? AND isbn13=?";
        ArrayList<String> temp = dbc.query(query, isbn10, isbn13);

        return temp.size() > 0;
    }

    private void updateDatabase() {

        // Every parsed field must be present before anything is written.
        if (isbn10 != null && isbn13 != null && title != null && author != null && publisher != null && edition != null && physical != null) {
            if (!recordExists()) {
                // Apostrophes become hyphens before the values are passed as query parameters.
                title = title.replace("\'", "-");
                author = author.replace("\'", "-");
                publisher = publisher.replace("\'", "-");
                edition = edition.replace("\'", "-");
                physical = physical.replace("\'", "-");
                String query = "INSERT INTO main (bid, isbn10, isbn13, Title, Author, Publisher, Edition, Physical, Price) VALUES (0, ?, ?, ?, ?, ?, ?, ?, ?)";
                dbc.query(query, isbn10, isbn13, title, author, publisher, edition, physical, price);
                // In automatic mode a tone confirms the insert and the details stay on screen;
                // errors from the tone are ignored.
                if (automatic) {
                    try {
                        Tone.sound(700, 150, 1.00);
                    } catch (Exception e) {
                    }
                } else {
                    clear();
                    info.setText("Book record added.");
                    frame.pack();
                    focus();

                }
            } else if (!automatic && !manualEntry) {
                info.setText("That book already exists in the database!");
                frame.pack();
                if (imgFrame != null) {
                    imgFrame.setVisible(false);
                    imgFrame = null;
                }
            }
        }

    }
}
