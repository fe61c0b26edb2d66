/*
 * Covers recitation and the recite settings form. cmbAfterVerse index 0 moves on to the next
 * verse, 1 replays the same verse and 2 stops. cmbAfterRange index 1 stops at the end of the sura
 * or range. The 1500 ms sleeps give recitation time to move on, so a label that is unchanged
 * afterwards shows that it stopped. The options are saved and come back after Phone.restart.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class ReciteTest {
    private final Phone phone = new Phone();

    private Form showReciteOptions() {
        phone.verseKey(phone.app.get_cmdReciteSettings());
        return (Form) phone.waitShown(phone.app.get_frmReciteSettings());
    }

    /**
     * Ok on the form applies both choices and returns to the verse form.
     */
    private void setReciteOptions(int afterVerse, int afterRange) {
        Form form = showReciteOptions();
        phone.app.get_cmbAfterVerse().setSelectedIndex(afterVerse, true);
        phone.app.get_cmbAfterRange().setSelectedIndex(afterRange, true);
        phone.key(phone.app.get_cmdControlsOk(), form);
    }

    /** The MIDlet's current player: a replayed verse gets a new one. */
    private Object player() throws Exception {
        // The field is read by reflection. Comparing two reads by identity shows whether a replay
        // made a new player.
        Field player = MobileReciter.class.getDeclaredField("player");
        player.setAccessible(true);
        return player.get(phone.app);
    }

    @Test
    public void recitationMovesOnAfterEachVerseByDefault() {
        // Without openSilent, the first open starts recitation, and the label reaches 112:2 on its
        // own.
        phone.open("112. AL-IKHLAS");
        phone.waitLabel("112:2");
    }

    @Test
    public void reciteStopWhileRecitingStopsAndNoVerseFollows() {
        phone.open("112. AL-IKHLAS");
        // Recite while reciting stops it, so the label stays at 112:1.
        phone.verseKey(phone.app.get_cmdRecite());
        Phone.sleep(1500);
        assertEquals("112:1", phone.label());
    }

    @Test
    public void stopRecitingAfterEachVerseStaysOnTheVerse() {
        phone.openSilent("112. AL-IKHLAS");
        setReciteOptions(2, 0);
        phone.verseKey(phone.app.get_cmdRecite());
        Phone.sleep(1500);
        assertEquals("112:1", phone.label());
    }

    @Test
    public void reciteSameVerseReplaysTheVerse() throws Exception {
        phone.openSilent("112. AL-IKHLAS");
        setReciteOptions(1, 0);
        phone.verseKey(phone.app.get_cmdRecite());
        Object first = player();
        Phone.sleep(1500);
        assertEquals("112:1", phone.label());
        // Replaying keeps the label at 112:1 but makes a new player.
        assertNotSame(first, player());
    }

    @Test
    public void stopRecitingOnSuraOrRangeCompleteStopsAtItsLastVerse() {
        phone.openSilent("1. AL-FATIHA");
        setReciteOptions(0, 1);
        // Six Nexts go from 1:1 to the last verse, 1:7. With stop on complete, recitation ends
        // there instead of wrapping to 1:1.
        for (int i = 0; i < 6; i++) {
            phone.verseKey(phone.app.get_cmdNext());
        }
        phone.verseKey(phone.app.get_cmdRecite());
        Phone.sleep(1500);
        assertEquals("1:7", phone.label());

        // Showing a verse after an automatic stop recites again, up to the range's end.
        RangeTest.rangeOn(phone, "2", "3");
        phone.waitLabel("1:(2-3-3)");
        Phone.sleep(1500);
        // The range 2 to 3 recites verse 2, moves to 3, then stops at the range's end.
        assertEquals("1:(2-3-3)", phone.label());
    }

    @Test
    public void reciteOptionsAreSavedAndComeBackAfterARestart() {
        phone.openSilent("112. AL-IKHLAS");
        Form form = showReciteOptions();
        // The defaults are volume 75 and index 0 for both choices.
        assertEquals(75, phone.app.get_sliVolume().getValue());
        assertEquals(0, phone.app.get_cmbAfterVerse().getSelectedIndex());
        assertEquals(0, phone.app.get_cmbAfterRange().getSelectedIndex());
        phone.app.get_sliVolume().setValue(40);
        phone.app.get_cmbAfterVerse().setSelectedIndex(1, true);
        phone.app.get_cmbAfterRange().setSelectedIndex(1, true);
        phone.key(phone.app.get_cmdControlsOk(), form);
        phone.waitShown(phone.app.get_frmVerseDisplay());

        // restart keeps the record stores, so the saved 40, 1 and 1 come back.
        phone.restart();
        phone.openSilent("112. AL-IKHLAS");
        showReciteOptions();
        assertEquals(40, phone.app.get_sliVolume().getValue());
        assertEquals(1, phone.app.get_cmbAfterVerse().getSelectedIndex());
        assertEquals(1, phone.app.get_cmbAfterRange().getSelectedIndex());
    }
}
