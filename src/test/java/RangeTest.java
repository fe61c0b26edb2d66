/*
 * Exercises verse ranges on sura 1, whose 7 verses bound the checks. The label reads
 * sura:(from-current-to), for example 1:(2-3-5). rangeOn and enterRange are static so other tests
 * can set a range with the same key presses. Each error alert goes back to the range form, which
 * is why enterRange can simply be called again.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class RangeTest {
    private final Phone phone = new Phone();

    /** Range On from the verse form, with From and To typed in and Ok pressed. */
    static void rangeOn(Phone phone, String from, String to) {
        // Range On is on the verse form only while no range is set. It opens the From and To form.
        phone.verseKey(phone.app.get_cmdRangeOn());
        enterRange(phone, from, to);
    }

    static void enterRange(Phone phone, String from, String to) {
        // Waiting for the form first keeps the typed values from going to a screen that is not yet
        // shown.
        Form rangeForm = (Form) phone.waitShown(phone.app.get_RangeAccept());
        phone.app.get_FromVerse().setString(from);
        phone.app.get_ToVerse().setString(to);
        // Ok checks the values. On success the verse form shows the range's first verse, and on
        // failure an alert appears.
        phone.key(phone.app.get_cmdRangeAddEditOk(), rangeForm);
    }

    private void rangeMenu(String entry) {
        // Range is the command that replaces Range On once a range is set. It opens the list of
        // range actions.
        phone.verseKey(phone.app.get_cmdRange());
        phone.choose(phone.app.get_lstRange(), entry, phone.app.get_RangeOk());
    }

    @Test
    public void rangeOnLabelsTheRangeAndNextWrapsInsideIt() {
        phone.openSilent("1. AL-FATIHA");
        rangeOn(phone, "2", "5");
        assertEquals("1:(2-2-5)", phone.label());
        // Three Nexts move from 2 to 5. A fourth wraps back to 2 inside the range, not on to 6.
        for (int i = 0; i < 3; i++) {
            phone.verseKey(phone.app.get_cmdNext());
        }
        assertEquals("1:(2-5-5)", phone.label());
        phone.verseKey(phone.app.get_cmdNext());
        assertEquals("1:(2-2-5)", phone.label());
    }

    @Test
    public void rangeEntryErrorsAlertAndAnEmptyToMeansTheLastVerse() {
        phone.openSilent("1. AL-FATIHA");
        rangeOn(phone, "", "3");
        assertEquals("Enter Range From", phone.alert());
        // Each check is reached only after the one before it passes: From must be filled, no
        // greater than To, To at most 7, and From above zero.
        enterRange(phone, "5", "2");
        assertEquals("Range from cannot be greater than To Range", phone.alert());
        enterRange(phone, "2", "8");
        assertEquals("Range to is greater than no of verse in Sura", phone.alert());
        enterRange(phone, "0", "3");
        assertEquals("From range cannot less than or equal to zero", phone.alert());
        // After four rejected entries no range is set, and the plain label is still 1:1.
        assertEquals("1:1", phone.label());

        // An empty To means the last verse: 3 to empty gives 3 to 7.
        enterRange(phone, "3", "");
        assertEquals("1:(3-3-7)", phone.label());
    }

    @Test
    public void rangeForwardClipsAtTheEndThenStartsOver() {
        phone.openSilent("1. AL-FATIHA");
        // Forward shifts the window by its width of 3: 1-3 becomes 4-6, then 7-7 (clipped at verse
        // 7), then 1-3 again.
        rangeOn(phone, "1", "3");
        rangeMenu("Range Forward");
        assertEquals("1:(4-4-6)", phone.label());
        rangeMenu("Range Forward");
        assertEquals("1:(7-7-7)", phone.label());
        rangeMenu("Range Forward");
        assertEquals("1:(1-1-3)", phone.label());
    }

    @Test
    public void rangeBackwardStopsAtTheStartAndEditAndOffWork() {
        phone.openSilent("1. AL-FATIHA");
        rangeOn(phone, "4", "6");
        // Backward from 4-6 gives 1-3. A second Backward leaves 1-3, since it does not go below
        // verse 1.
        rangeMenu("Range Backward");
        assertEquals("1:(1-1-3)", phone.label());
        rangeMenu("Range Backward");
        assertEquals("1:(1-1-3)", phone.label());

        rangeMenu("Edit Range");
        phone.waitShown(phone.app.get_RangeAccept());
        // Edit Range fills From and To with the current bounds.
        assertEquals("1", phone.app.get_FromVerse().getString());
        assertEquals("3", phone.app.get_ToVerse().getString());
        enterRange(phone, "2", "4");
        assertEquals("1:(2-2-4)", phone.label());

        rangeMenu("Range Off");
        // Range Off keeps the current verse, 2, and drops the range from the label.
        assertEquals("1:2", phone.label());
    }

    @Test
    public void openingAnotherSuraClearsTheRangeAndOffersRangeOnAgain() {
        phone.openSilent("1. AL-FATIHA");
        rangeOn(phone, "2", "5");
        phone.open("112. AL-IKHLAS");
        phone.waitLabel("112:1");
        // The form's getter sets the range commands again, so the shown screen is read.
        Vector commands = Phone.commands(phone.app.getDisplay().getCurrent());
        assertTrue(commands.contains(phone.app.get_cmdRangeOn()));
        assertFalse(commands.contains(phone.app.get_cmdRange()));
    }
}
