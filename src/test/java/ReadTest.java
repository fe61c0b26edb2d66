/*
 * Checks reading: the sura list built from the bundled resources, how a verse and its translation
 * are shown, Next and Previous at the sura's ends, and the main menu's Back to the verse.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class ReadTest {
    private final Phone phone = new Phone();

    @Test
    public void openSuraListsTheBundledSurasAndShowsVerseOne() {
        phone.menu("Open Sura");
        List suras = (List) phone.waitShown(phone.app.get_lstSura());
        // The test resources add sura 2, which has no translation file.
        assertEquals(3, suras.size());
        assertEquals("1. AL-FATIHA", suras.getString(0));
        assertEquals("2. AL-BAQARA", suras.getString(1));
        assertEquals("112. AL-IKHLAS", suras.getString(2));

        // Opening 112 shows verse 1. Its number is in the label, not in the text, which starts
        // with the verse words after the leading spaces.
        phone.choose(suras, "112. AL-IKHLAS", phone.app.get_cmdSuraOk());
        phone.waitShown(phone.app.get_frmVerseDisplay());
        assertEquals("112:1", phone.label());
        String verse = phone.app.get_txtVerse().getText();
        assertTrue(verse, verse.trim().startsWith("Second"));
        assertFalse(verse, verse.indexOf("1.") >= 0);
        assertEquals("Translation of second sample line one.", phone.app.get_txtTranslation().getText());
    }

    @Test
    public void aSuraWithoutTranslationShowsNoneAndAWordWiderThanTheScreenStillWraps() {
        // The silent open comes first, so the later open does not start recitation, and waitLabel
        // waits for the verse form to catch up.
        phone.openSilent("1. AL-FATIHA");
        phone.open("2. AL-BAQARA");
        phone.waitLabel("2:1");
        // A word too wide for the screen is still put on a new line of its own, after a line break
        // and seven spaces.
        assertTrue(phone.app.get_txtVerse().getText().indexOf("\n       Aplaceholderword") > 0);
        // With no translation file for sura 2, the translation item is empty.
        assertEquals("", phone.app.get_txtTranslation().getText());
    }

    @Test
    public void nextWrapsFromTheLastVerseAndPrevStopsAtTheFirst() {
        // Sura 112 has four verses. Next from 112:4 wraps to 112:1, while Previous at 112:1 stays
        // there.
        phone.openSilent("112. AL-IKHLAS");
        phone.verseKey(phone.app.get_cmdNext());
        assertEquals("112:2", phone.label());
        phone.verseKey(phone.app.get_cmdNext());
        phone.verseKey(phone.app.get_cmdNext());
        assertEquals("112:4", phone.label());
        phone.verseKey(phone.app.get_cmdNext());
        assertEquals("112:1", phone.label());
        phone.verseKey(phone.app.get_Previous());
        assertEquals("112:1", phone.label());
    }

    @Test
    public void mainMenuAddsBackAndBackReturnsToTheVerse() {
        phone.openSilent("112. AL-IKHLAS");
        phone.verseKey(phone.app.get_cmdBacktoIndex());
        List menu = (List) phone.waitShown(phone.app.get_lstMain());
        // The main list gets BackToVerse only once a verse has been shown; StartTest checks that
        // it is missing at start.
        assertTrue(Phone.commands(menu).contains(phone.app.get_BackToVerse()));

        phone.key(phone.app.get_BackToVerse(), menu);
        phone.waitShown(phone.app.get_frmVerseDisplay());
    }
}
