/*
 * Checks the settings form: display mode, font size, font face and three flags (bold, range, wrap,
 * in that order). The new settings are applied to the verse form that is already open, and they
 * are still there after a restart. assertShown compares each control with the expected indexes and
 * flags.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Test;

public class SettingsTest {
    private final Phone phone = new Phone();

    private Form showSettings() {
        phone.menu("Settings...");
        return (Form) phone.waitShown(phone.app.get_frmSettings());
    }

    private void assertShown(int display, int size, int face, boolean bold, boolean range, boolean wrap) {
        assertEquals(display, phone.app.get_cmbDisplay().getSelectedIndex());
        assertEquals(size, phone.app.get_chkSettingsFontSize().getSelectedIndex());
        assertEquals(face, phone.app.get_chkSettingsFontFace().getSelectedIndex());
        ChoiceGroup others = phone.app.get_chkSettingsOthers();
        assertEquals(bold, others.isSelected(0));
        assertEquals(range, others.isSelected(1));
        assertEquals(wrap, others.isSelected(2));
    }

    @Test
    public void settingsApplyToTheOpenVerseAndComeBackAfterARestart() {
        phone.openSilent("112. AL-IKHLAS");
        // Wrapping is on by default, so the verse text holds line breaks.
        assertTrue(phone.app.get_txtVerse().getText().indexOf('\n') > 0);
        phone.verseKey(phone.app.get_cmdBacktoIndex());
        Form form = showSettings();
        // The defaults are display 2, size 1, face 2, and all three flags on.
        assertShown(2, 1, 2, true, true, true);

        phone.app.get_cmbDisplay().setSelectedIndex(1, true);
        phone.app.get_chkSettingsFontSize().setSelectedIndex(0, true);
        phone.app.get_chkSettingsFontFace().setSelectedIndex(1, true);
        phone.app.get_chkSettingsOthers().setSelectedFlags(new boolean[]{false, true, false});
        // The settings form's Ok is the same command as the sura list's Ok. Pressing it returns to
        // the main list.
        phone.key(phone.app.get_cmdSuraOk(), form);
        phone.waitShown(phone.app.get_lstMain());

        Form verseForm = phone.app.get_frmVerseDisplay();
        StringItem translation = phone.app.get_txtTranslation();
        // Display index 1 leaves only the translation item on the verse form, and that item takes
        // the 112:1 label.
        assertEquals(1, verseForm.size());
        assertSame(translation, verseForm.get(0));
        assertEquals("112:1", translation.getLabel());
        // With wrap off, the verse is one line with no breaks and no leading spaces.
        assertEquals("Second sample, line one of four short lines", phone.app.get_txtVerse().getText());

        phone.restart();
        showSettings();
        // After a restart the form shows the saved choices, not the defaults.
        assertShown(1, 0, 1, false, true, false);
    }
}
