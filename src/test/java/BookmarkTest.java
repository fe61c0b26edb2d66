/*
 * Drives the bookmark screens through Phone: bookmarks are set from the verse form's Menu and then
 * read, loaded and removed from the Bookmarks list. setBookmark returns the alert text and waits
 * for the verse form, so the next key press acts on that form.
 * bookmarksWithNoneSaysSoAndReturnsToTheMenu expects no bookmarks when a test starts.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;

import org.junit.Test;

public class BookmarkTest {
    private final Phone phone = new Phone();

    /** Sets a bookmark on the shown verse and waits for the verse form to come back. */
    private String setBookmark() {
        // Set bookmark is picked from the host's Menu, not sent as a form command, so it goes
        // through verseMenu.
        phone.verseMenu("Set bookmark");
        String message = phone.alert();
        phone.waitShown(phone.app.get_frmVerseDisplay());
        return message;
    }

    private List showBookmarks() {
        phone.menu("Bookmarks");
        return (List) phone.waitShown(phone.app.get_lstBookmarks());
    }

    @Test
    public void setBookmarkTwiceOnTheSameVerseFindsItPresent() {
        phone.openSilent("112. AL-IKHLAS");
        assertEquals("Bookmark set", setBookmark());
        // The second set on the same verse, 112:1, only reports that it is present.
        assertEquals("Bookmark already present", setBookmark());
    }

    @Test
    public void bookmarksWithNoneSaysSoAndReturnsToTheMenu() {
        phone.menu("Bookmarks");
        assertEquals("No Bookmarks found", phone.alert());
        // With no bookmarks the app alerts and goes back to the main list instead of showing an
        // empty list.
        phone.waitShown(phone.app.get_lstMain());
    }

    @Test
    public void bookmarksAreListedBySuraThenVerseAndLoadRemoveAndBackWork() {
        phone.openSilent("112. AL-IKHLAS");
        phone.verseKey(phone.app.get_cmdNext());
        phone.verseKey(phone.app.get_cmdNext());
        setBookmark();
        phone.verseKey(phone.app.get_cmdBacktoIndex());
        phone.open("1. AL-FATIHA");
        phone.verseKey(phone.app.get_cmdNext());
        setBookmark();
        // Range 2 to 5 starts on verse 2, and the Next below makes the label 1:(2-3-5), so this
        // bookmark keeps the range.
        RangeTest.rangeOn(phone, "2", "5");
        phone.verseKey(phone.app.get_cmdNext());
        setBookmark();

        List bookmarks = showBookmarks();
        // BookmarkFilter sorts by sura number, then by verse index: both sura 1 bookmarks (verses
        // 2 and 3) come before 112:3.
        assertEquals(3, bookmarks.size());
        assertEquals("1:2", bookmarks.getString(0));
        assertEquals("1:(2-3-5)", bookmarks.getString(1));
        assertEquals("112:3", bookmarks.getString(2));

        phone.choose(bookmarks, "112:3", phone.app.get_LoadBookmark());
        phone.waitShown(phone.app.get_frmVerseDisplay());
        assertEquals("112:3", phone.label());

        bookmarks = showBookmarks();
        // Remove takes the entry out of the same List object, so its size drops to 2 without the
        // list being shown again.
        phone.choose(bookmarks, "1:2", phone.app.get_RemoveBookmark());
        assertEquals(2, bookmarks.size());
        // Load and remove shows the verse with its range, then leaves only 112:3 in the list.
        phone.choose(bookmarks, "1:(2-3-5)", phone.app.get_LoadRemoveBookmark());
        phone.waitShown(phone.app.get_frmVerseDisplay());
        assertEquals("1:(2-3-5)", phone.label());

        bookmarks = showBookmarks();
        assertEquals(1, bookmarks.size());
        assertEquals("112:3", bookmarks.getString(0));
        phone.key(phone.app.get_backBookmark(), bookmarks);
        phone.waitShown(phone.app.get_lstMain());
    }
}
