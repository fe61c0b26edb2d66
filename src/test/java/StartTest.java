/*
 * Checks the state at start, the About form and Exit. Every test starts from a new Phone that is
 * already on the main list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
    private final Phone phone = new Phone();

    @Test
    public void startShowsTheMenuWithoutGoToSuraAndWithoutBack() {
        List menu = (List) phone.waitShown(phone.app.get_lstMain());
        String[] entries = {"Open Sura", "Bookmarks", "Settings...", "About", "Exit"};
        // The main list holds exactly these five entries, in this order.
        assertEquals(entries.length, menu.size());
        for (int i = 0; i < entries.length; i++) {
            assertEquals(entries[i], menu.getString(i));
        }
        // Back to the verse is missing because no verse has been shown yet.
        assertFalse(Phone.commands(menu).contains(phone.app.get_BackToVerse()));
    }

    @Test
    public void aboutShowsTransDatLabelAndTitleAndOkReturnsToTheMenu() {
        phone.menu("About");
        phone.waitShown(phone.app.get_frmAbout());
        StringItem about = phone.app.get_txtAbout();
        assertEquals("About", about.getLabel());
        // The About item has the label "About" and the text "v 1.0".
        assertEquals("v 1.0", about.getText());

        phone.key(phone.app.get_okAbout(), phone.app.get_frmAbout());
        phone.waitShown(phone.app.get_lstMain());
    }

    @Test
    public void exitEndsTheMidlet() {
        phone.menu("Exit");
        // After Exit, MIDletBridge has no context for the MIDlet, so it has ended.
        assertNull(MIDletBridge.getMIDletContext(phone.app));
    }
}
