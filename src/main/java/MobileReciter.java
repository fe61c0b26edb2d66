/*
 * Shows a sura one verse at a time, with an optional translation, and recites each verse from a
 * bundled MP3 clip. Bookmarks, display settings and recite options are kept in three record
 * stores. commandAction routes every command by the screen it came from, and the get_ factories
 * build each screen once and then reuse it. loadSura fills verseTexts and translationTexts, and
 * showVerse renders verseIndex and starts playback through playVerse. playerUpdate moves
 * recitation on when a clip ends. The zero-based range fields limit Next, advanceVerse and
 * recitation to a span of verses, and initApp must run before any screen is built, because the
 * screens read settings.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * The class is the command listener of every screen it builds and the player listener of each clip
 * that playVerse starts.
 */
public class MobileReciter extends MIDlet implements CommandListener, PlayerListener {
    private Form verseForm;
    private Command mainMenuCommand;
    private Command nextCommand;
    private Command prevCommand;
    private StringItem verseItem;
    private List suraList;
    private Form rangeForm;
    private TextField fromVerseField;
    private TextField toVerseField;
    private Command rangeEditOkCommand;
    private List mainList;
    private Form gotoSuraForm;
    private Command suraOkCommand;
    private Command gotoOkCommand;
    private TextField suraNoField;
    private Command backCommand;
    private Form waitForm;
    private Ticker loadingTicker;
    private Command backToVerseCommand;
    private StringItem loadingItem;
    private Alert alert;
    private Form settingsForm;
    private ChoiceGroup fontSizeGroup;
    private ChoiceGroup fontFaceGroup;
    private ChoiceGroup otherSettingsGroup;
    private Command setBookmarkCommand;
    private ChoiceGroup displayGroup;
    private List rangeList;
    private Command rangeCommand;
    private Command rangeListOkCommand;
    private Command rangeBackCommand;
    private Command rangeOnCommand;
    private Command rangeCancelCommand;
    private List bookmarkList;
    private Command loadBookmarkCommand;
    private Command bookmarkBackCommand;
    private Command removeBookmarkCommand;
    private Form aboutForm;
    private StringItem aboutItem;
    private Command aboutOkCommand;
    private StringItem translationItem;
    private Command loadRemoveBookmarkCommand;
    private Form reciteForm;
    private Gauge volumeGauge;
    private Command reciteBackCommand;
    private Command reciteOkCommand;
    private Command reciteSettingsCommand;
    private Command reciteCommand;
    private ChoiceGroup afterVerseGroup;
    private ChoiceGroup afterRangeGroup;
    private Command editRangeCommand;
    /**
     * Zero-based index into verseTexts and translationTexts; labels and bookmarks show verseIndex
     * + 1.
     */
    private int verseIndex;
    /**
     * Unpadded sura number as typed or as taken from a list entry, such as "36". loadSura uses it
     * as is in the text path, while translation and audio paths pad it to three digits.
     */
    private String suraNumber;
    /**
     * Number of the sura whose arrays are loaded; "" means none, which forces loadSura to read.
     */
    private String loadedSura;
    private String[] verseTexts;
    private String[] translationTexts;
    /**
     * rangeStart and rangeEnd are zero-based and inclusive. rangeLast is where the range would end
     * before clipping to the sura, so rangeLast - rangeStart keeps the range length even after
     * rangeEnd has been cut short.
     */
    private int rangeStart;
    private int rangeEnd;
    private int rangeLast;
    /**
     * Decides whether Next, recitation and labels use the range, and which of Range On or Range..
     * the verse form offers.
     */
    private boolean rangeActive;
    /**
     * Number of lines in the loaded sura text, used to check and clip ranges.
     */
    private int verseCount;
    /**
     * True when the range form was opened through Edit Range, so its OK keeps rangeActive as it is
     * instead of switching the range on.
     */
    private boolean editingRange;
    /**
     * Font size and face hold Font constants, wrapFix turns on wrapText, displayMode is 0-2, and
     * afterVerse and afterRange are the recite choice indexes. locked decides how the translation
     * is read and whether it is wrapped.
     */
    private Config settings;
    private TextUtil resourceReader;
    /**
     * Fourth piece of the header read in initApp; get_lstMain tests it to decide whether the first
     * main menu entry is removed.
     */
    private String trialFlag;
    /**
     * While true, every showVerse starts the clip of the shown verse.
     */
    private boolean playing;
    /**
     * Set when recitation stops at the end of a verse or a range; showVerse treats it like
     * playing, so moving to another verse restarts recitation.
     */
    private boolean suraFinished;
    /**
     * Makes playerUpdate drop events while this code is itself stopping or replacing the player.
     */
    private boolean ignoringUpdates;

    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * The current screen is cleared before the host is told that the MIDlet has ended.
     */
    public void exitMIDlet() {
        getDisplay().setCurrent(null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Under the MIDlet lifecycle the host can call startApp again after a pause, and each call
     * rebuilds settings and forgets the loaded sura.
     */
    public void startApp() {
        initApp();
        loadedSura = "";
    }

    /**
     * settings and resourceReader are created first, because loadSettings, loadReciteOptions and
     * the header read below all use them.
     */
    private void initApp() {
        settings = new Config();
        resourceReader = new TextUtil();
        loadSettings();
        loadReciteOptions();
        // Starting with playing set means the first verse shown is recited right away.
        playing = true;
        getDisplay().setCurrent(get_lstMain());
        // No verse has been shown yet, so the main list offers no way back to one; the Main Menu
        // command adds it again later.
        mainList.removeCommand(backToVerseCommand);

        String temp = "";
        // The decoded header is split on "$" into a lock flag, the about label, the about title
        // and trialFlag, in that order.
        temp = resourceReader.readEncodedSection("/tdata/Trans.dat", 23, 15);
        // If the header cannot be read, the MIDlet ends.
        if (temp == "")
            exitMIDlet();

        String[] segments = TextUtil.split(temp, "$");

        // A "1" sets locked, so loadSura reads translations with readResource instead of
        // readEncoded, and showVerse also wraps the translation.
        if (segments[0].equals("1")) {
            System.out.println(segments[0]);
            settings.locked = true;
        } else {
            settings.locked = false;
        }

        // label and title become the about screen's label and text in get_frmAbout.
        settings.label = segments[1];
        settings.title = segments[2];
        trialFlag = segments[3];
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Greedy word wrap: each line starts with a seven-space indent and words are joined by two
     * spaces. A word moves to a new line once the pixel width would reach len; a word wider than
     * len still gets a line of its own. Lines are joined with "\n", with no leading break.
     */
    private String wrapText(String str, int len, Font fn) {
        String[] splits = null;
        // t counts words from 1, so the current word is splits[t - 1].
        int t = 1;
        String buff = "";
        String temp = "       ";

        splits = TextUtil.split(str, " ");

        while (t <= splits.length) {
            // A line holding only the indent always takes the next word, so a word wider than len
            // cannot stall the loop. Example: indent 14 px, each word plus two spaces 40 px, len
            // 100: word one gives 54, word two gives 94, and word three would give 134, so the
            // line is flushed and word three starts the next line.
            if ((fn.stringWidth(temp + splits[t - 1] + "  ") < len) || (temp.equals("       "))) {
                temp = temp + splits[t - 1] + "  ";
                t++;
            } else {
                // The first flushed line gets no leading "\n"; each later line is preceded by one.
                if (buff == "") {
                    buff = buff + temp;
                } else {
                    buff = buff + "\n" + temp;
                }
                temp = "       ";
            }
        }

        // Flushes the last partial line, which the loop never adds itself.
        if (buff == "") {
            buff = buff + temp;
        } else {
            buff = buff + "\n" + temp;
        }

        return buff;
    }

    /**
     * Writes one record as boolean, UTF sura, int verseIndex, boolean rangeActive, then
     * rangeStart, rangeEnd and rangeLast as ints. loadBookmarks, openBookmark and findBookmark
     * read fields in this same order, so a layout change must reach all four. Each call adds a new
     * record; the caller checks findBookmark first to avoid duplicates.
     */
    private void saveBookmark()
            throws RecordStoreException, IOException {
        byte[] record = null;
        boolean onVerse;

        // Only the verse form has Set bookmark. The host's command menu is still the current
        // screen while a command picked from it runs, so getCurrent is not compared.
        if (verseForm != null) {
            onVerse = true;
        } else {
            onVerse = false;
        }

        if (onVerse) {
            RecordStore rs = null;
            try {
                // The open failure is passed on so the caller's catch prints it and no "Bookmark
                // set" alert appears.
                rs = RecordStore.openRecordStore("bookmark", true);
            } catch (RecordStoreException RSE) {
                RSE.printStackTrace();
                throw RSE;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            DataOutputStream dout = new DataOutputStream(baos);
            try {
                dout.writeBoolean(onVerse);
                dout.writeUTF(suraNumber);
                dout.writeInt(verseIndex);
                dout.writeBoolean(rangeActive);
                dout.writeInt(rangeStart);
                dout.writeInt(rangeEnd);
                dout.writeInt(rangeLast);
                dout.close();
                record = baos.toByteArray();
                // Record ids in a record store start at 1, so every stored id is positive, which
                // openBookmark's sign rule relies on.
                rs.addRecord(record, 0, record.length);
                rs.closeRecordStore();
            } catch (Exception e) {
                // The caller shows "Bookmark set" only when nothing is thrown.
                rs.closeRecordStore();
                throw e;
            }
        }
    }

    /**
     * Rebuilds bookmarkList with one text per record. The text must match findBookmark's format,
     * because a selected entry is mapped back to its record by comparing text. Example: sura "2"
     * with range 4..9 (zero-based) at verseIndex 6 gives "2:(5-7-10)"; with no range, verseIndex 6
     * gives "2:7".
     */
    private void loadBookmarks() {
        RecordEnumeration re = null;
        RecordStore rs = null;


        try {
            rs = RecordStore.openRecordStore("bookmark", true);
        } catch (RecordStoreException RSE) {
            RSE.printStackTrace();
        }
        try {
            // With no records, an alert shows and the main menu comes back after it times out.
            if (rs.getNumRecords() == 0) {
                showAlert("No Bookmarks found", get_lstMain());
            } else {
                bookmarkList.deleteAll();
                // BookmarkFilter picks which records are listed; with a null comparator the
                // enumeration order is not defined, so the list order may differ from insertion
                // order.
                re = rs.enumerateRecords(null, new BookmarkFilter(), false);
                while (re.hasNextElement()) {
                    byte[] raw = re.nextRecord();
                    ByteArrayInputStream bais = new ByteArrayInputStream(raw);
                    DataInputStream din = new DataInputStream(bais);

                    // The first boolean and rangeLast are read only to walk the stream in record
                    // order.
                    boolean currentView = din.readBoolean();
                    String suraString = din.readUTF();
                    int verseIndex = din.readInt();
                    boolean rangeActive = din.readBoolean();
                    int rangeStart = din.readInt();
                    int rangeEnd = din.readInt();
                    int rangeLast = din.readInt();
                    din.close();
                    if (rangeActive)
                        bookmarkList.append(suraString + ":" + "(" + Integer.toString(rangeStart + 1) + "-" + Integer.toString(verseIndex + 1) + "-" + Integer.toString(rangeEnd + 1) + ")", null);
                    else {
                        bookmarkList.append(suraString + ":" + Integer.toString(verseIndex + 1), null);

                    }
                }
                // Releases the enumeration's resources before the store is closed.
                re.destroy();
            }
            rs.closeRecordStore();
        } catch (Exception rse) {
            rse.printStackTrace();
        }
    }

    // A positive record id opens the bookmark, a negative one deletes it.
    private void openBookmark(int recordId) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("bookmark", true);
        } catch (RecordStoreException RSE) {
            RSE.printStackTrace();
        }
        try {
            // findBookmark ids are positive, so the caller's sign picks loading or deleting.
            if (recordId > 0) {
                byte[] raw = rs.getRecord(recordId);
                ByteArrayInputStream bais = new ByteArrayInputStream(raw);
                DataInputStream din = new DataInputStream(bais);
                boolean currentView = din.readBoolean();
                // Restores the full view state, including the range fields, straight into the live
                // fields.
                suraNumber = din.readUTF();
                verseIndex = din.readInt();
                rangeActive = din.readBoolean();
                rangeStart = din.readInt();
                rangeEnd = din.readInt();
                rangeLast = din.readInt();
                din.close();
                // get_frmVerseDisplay is called after the range fields are restored, so the verse
                // form offers Range.. or Range On to match the bookmark.
                loadSura(suraNumber);
                getDisplay().setCurrent(get_frmVerseDisplay());
                showVerse();
            } else {
                rs.deleteRecord(recordId * -1);
            }
            rs.closeRecordStore();
        } catch (InvalidRecordIDException ex) {
            ex.printStackTrace();
        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (RecordStoreException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Opens the store on its own, rebuilds each record's text in loadBookmarks' format, and
     * returns the id of the first record whose text equals suraName, or -1 when none does.
     */
    private static int findBookmark(String suraName) {
        RecordEnumeration re = null;
        RecordStore rs = null;

        try {
            rs = RecordStore.openRecordStore("bookmark", true);
        } catch (RecordStoreException RSE) {
            RSE.printStackTrace();
        }

        try {
            re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                int recordId = re.nextRecordId();
                byte[] raw = rs.getRecord(recordId);
                ByteArrayInputStream bais = new ByteArrayInputStream(raw);
                DataInputStream din = new DataInputStream(bais);
                boolean currentView = din.readBoolean();
                String suraString = din.readUTF();
                int verseIndex = din.readInt();
                boolean rangeActive = din.readBoolean();
                int rangeStart = din.readInt();
                int rangeEnd = din.readInt();
                int rangeLast = din.readInt();
                din.close();
                String add = "";
                if (rangeActive) {
                    add = (suraString + ":" + "(" + Integer.toString(rangeStart + 1) + "-" + Integer.toString(verseIndex + 1) + "-" + Integer.toString(rangeEnd + 1) + ")");
                } else {
                    add = (suraString + ":" + Integer.toString(verseIndex + 1));
                }

                // On a match, both the enumeration and the store are closed before the id is
                // returned.
                if (add.equals(suraName)) {
                    re.destroy();
                    rs.closeRecordStore();
                    return recordId;
                }
            }
            re.destroy();
            rs.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }


    /**
     * Record 1 holds wrapFix, fontSize, fontFace, bold, rangeInfo and a displayMode byte, in the
     * order saveSettings writes them. Defaults are set before reading, so if a read fails partway,
     * fields read earlier keep stored values and the rest keep the defaults.
     */
    private void loadSettings() {
        RecordStore rs = null;
        byte[] raw = null;

        try {
            rs = RecordStore.openRecordStore("settings", true);
        } catch (RecordStoreException RSE) {
            RSE.printStackTrace();
        }
        try {
            if (rs.getNumRecords() == 0) {
                settings.fontSize = Font.SIZE_MEDIUM;
                settings.fontFace = Font.FACE_PROPORTIONAL;
                settings.bold = true;
                settings.rangeInfo = true;
                settings.wrapFix = true;
                settings.displayMode = 2;
            } else {
                // saveSettings adds the only record to an empty store, where it gets id 1, and
                // later overwrites id 1, so the settings always live in record 1.
                raw = rs.getRecord(1);

                settings.fontSize = Font.SIZE_MEDIUM;
                settings.fontFace = Font.FACE_PROPORTIONAL;
                settings.bold = true;
                settings.rangeInfo = true;
                settings.wrapFix = true;
                settings.displayMode = 2;
                ByteArrayInputStream bais = new ByteArrayInputStream(raw);
                DataInputStream din = new DataInputStream(bais);
                settings.wrapFix = din.readBoolean();
                settings.fontSize = din.readInt();
                settings.fontFace = din.readInt();
                settings.bold = din.readBoolean();
                settings.rangeInfo = din.readBoolean();
                settings.displayMode = din.readByte();
                din.close();
            }
            rs.closeRecordStore();
        } catch (Exception rse) {
            rse.printStackTrace();
        }
    }

    /**
     * Writes the layout loadSettings reads: the first save adds the single record and later saves
     * replace record 1.
     */
    private void saveSettings() {
        RecordStore rs = null;
        byte[] record = null;

        try {
            rs = RecordStore.openRecordStore("settings", true);
        } catch (RecordStoreException RSE) {
            RSE.printStackTrace();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(baos);
        try {
            dout.writeBoolean(settings.wrapFix);
            dout.writeInt(settings.fontSize);
            dout.writeInt(settings.fontFace);
            dout.writeBoolean(settings.bold);
            dout.writeBoolean(settings.rangeInfo);
            dout.writeByte(settings.displayMode);
            dout.close();

            record = baos.toByteArray();
            if (rs.getNumRecords() == 0) {
                rs.addRecord(record, 0, record.length);
            } else {
                rs.setRecord(1, record, 0, record.length);
            }
            rs.closeRecordStore();
        } catch (Exception rse) {
            rse.printStackTrace();
        }
    }

    /**
     * Record 1 holds an int volume and two bytes, afterVerse and afterRange. An empty store gives
     * volume 75, "next verse" and "repeat".
     */
    private void loadReciteOptions() {
        RecordStore rs = null;
        byte[] raw = null;

        try {
            rs = RecordStore.openRecordStore("reciteoptions", true);
        } catch (RecordStoreException RSE) {
            RSE.printStackTrace();
        }
        try {
            if (rs.getNumRecords() == 0) {
                settings.volume = 75;
                settings.afterVerse = 0;
                settings.afterRange = 0;
            } else {
                raw = rs.getRecord(1);

                ByteArrayInputStream bais = new ByteArrayInputStream(raw);
                DataInputStream din = new DataInputStream(bais);
                settings.volume = din.readInt();
                settings.afterVerse = din.readByte();
                settings.afterRange = din.readByte();
                din.close();
            }
            rs.closeRecordStore();
        } catch (Exception rse) {
            rse.printStackTrace();
        }
    }

    /**
     * Same single-record scheme as saveSettings, with the layout loadReciteOptions reads.
     */
    private void saveReciteOptions() {
        RecordStore rs = null;
        byte[] record = null;

        try {
            rs = RecordStore.openRecordStore("reciteoptions", true);
        } catch (RecordStoreException RSE) {
            RSE.printStackTrace();
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(baos);
        try {
            dout.writeInt(settings.volume);
            dout.writeByte(settings.afterVerse);
            dout.writeByte(settings.afterRange);
            dout.close();

            record = baos.toByteArray();
            if (rs.getNumRecords() == 0) {
                rs.addRecord(record, 0, record.length);
            } else {
                rs.setRecord(1, record, 0, record.length);
            }
            rs.closeRecordStore();
        } catch (Exception rse) {
            rse.printStackTrace();
        }
    }

    /**
     * Applies the chosen face, style and size to both text items, then rebuilds the verse form for
     * displayMode: 0 verse only, 1 translation only, 2 both. Any other value leaves the form
     * empty.
     */
    private void applyFont() {
        Font font;
        if (settings.bold) {
            // Font.getFont takes face, style, size.
            font = Font.getFont(settings.fontFace, Font.STYLE_BOLD, settings.fontSize);
        } else {
            font = Font.getFont(settings.fontFace, Font.STYLE_PLAIN, settings.fontSize);
        }
        verseItem.setFont(font);
        translationItem.setFont(font);
        // An Item can belong to only one form, and appending an item the form already holds fails,
        // so the form is emptied before the items are added again.
        verseForm.deleteAll();
        if (settings.displayMode == 0) {
            verseForm.append(get_txtVerse());
        }
        if (settings.displayMode == 1) {
            verseForm.append(get_txtTranslation());
        }
        if (settings.displayMode == 2) {
            verseForm.append(get_txtVerse());
            verseForm.append(get_txtTranslation());
        }
    }

    /**
     * Returns true once the arrays for suraNo are ready and false when its text cannot be read;
     * readResource has then already queued an alert. A repeat request for the loaded sura skips
     * reading and only reapplies the font.
     */
    private boolean loadSura(String suraNo) {
        if ((!loadedSura.equals("")) && (loadedSura.equals(suraNo))) {
            getDisplay().setCurrent(get_frmVerseDisplay());
            applyFont();
            return true;
        }
        getDisplay().setCurrent(get_frmWait());
        // The text path uses the unpadded number, such as "/adata/36.html", while the translation
        // path uses "036".
        String temp = readResource("/adata/" + suraNo + ".html");
        if (temp != "") {
            // startApp sets loadedSura to "" after initApp, so the first call always reads. A sura
            // that could not be read is not remembered.
            loadedSura = suraNo;
            // Each line of the resource is one verse, and verseCount is the number of lines.
            verseTexts = TextUtil.split(temp, "\n");
            getDisplay().setCurrent(get_frmVerseDisplay());
            verseCount = verseTexts.length;

            String temp2;
            // locked picks a plain read of the translation file; otherwise the file goes through
            // resourceReader.readEncoded.
            if (settings.locked) {
                temp2 = readResource("/tdata/" + TextUtil.padNumber(suraNo, 3) + ".dat");
            } else {
                temp2 = resourceReader.readEncoded("/tdata/" + TextUtil.padNumber(suraNo, 3) + ".dat");
            }

            if (temp2 != "") {
                translationTexts = TextUtil.split(temp2, "\n");
            } else {
                // Without a readable translation every verse of this sura shows an empty one.
                translationTexts = new String[verseCount];
                for (int i = 0; i < verseCount; i++) {
                    translationTexts[i] = "";
                }
            }
            applyFont();

            return true;
        }
        return false;
    }

    /**
     * Reads the whole resource as characters into one string and returns "" on any failure,
     * including a missing resource, which also queues an alert that returns to the main menu.
     */
    private String readResource(String resourceName) {
        InputStream iStrm = null;
        Class klass = null;
        InputStreamReader iStrmReader = null;
        StringBuffer buffer = null;

        try {
            klass = getClass();
            if ((iStrm = klass.getResourceAsStream(resourceName)) == null) {
                showAlert("Sura not installed or out of range", get_lstMain());
                throw new Exception("File Does Not Exist");
            }
            try {
                // If the host rejects the name "UTF8", the name "UTF-8" is tried before giving up
                // with an alert.
                iStrmReader = new InputStreamReader(iStrm, "UTF8");
            } catch (Exception ex) {
                try {
                    iStrmReader = new InputStreamReader(iStrm, "UTF-8");
                } catch (Exception eex) {
                    showAlert("Phone do not support encoding used by this program", get_lstMain());
                }
            }
            buffer = new StringBuffer();
            int ch;
            // Reads one char at a time until read returns -1 at end of stream.
            for (; (ch = iStrmReader.read()) > -1;) {
                buffer.append((char) ch);
            }

            if (iStrmReader != null) {
                iStrmReader.close();
            }
        } catch (Exception e) {
            return "";
        }
        return buffer.toString();
    }

    private void showAlert(String message, final Displayable next) {
        final Alert msg = get_frmAlert();
        msg.setString(message);
        // The alert times out after 2000 ms (set in get_frmAlert), then next becomes current. It
        // is shown after the screen changes already asked for, such as the host's command menu
        // going back to its form, so that none of them covers it.
        getDisplay().callSerially(new Runnable() {
            public void run() {
                getDisplay().setCurrent(msg, next);
            }
        });
    }

    /**
     * Everything up to and including the first "." of the verse line is dropped, so "12.text"
     * becomes "text"; a line without "." stays whole, since indexOf gives -1 and substring(0) is
     * used.
     */
    private void showVerse() {
        String verseText = verseTexts[verseIndex];
        String transText = translationTexts[verseIndex];
        verseText = verseText.substring(verseText.indexOf(".") + 1);
        if (settings.wrapFix) {
            verseText = wrapText(verseText, verseForm.getWidth(), verseItem.getFont());
        }
        verseItem.setText(verseText);
        // The translation is wrapped only when locked is set as well as wrapFix.
        if ((settings.locked) && (settings.wrapFix)) {
            transText = wrapText(transText, verseForm.getWidth(), verseItem.getFont());
        }
        translationItem.setText(transText);

        String label = "";
        // With a range on and range info enabled, sura 2 at verseIndex 6 in range 4..9 is labelled
        // "2:(5-7-10)"; otherwise it is labelled "2:7".
        if ((rangeActive) && (settings.rangeInfo)) {
            label = suraNumber + ":" + "(" + (rangeStart + 1) + "-" + (verseIndex + 1) + "-" + (rangeEnd + 1) + ")";
        } else {
            label = suraNumber + ":" + (verseIndex + 1);
        }
        // In mode 1 the verse item is not on the form, so the label goes on the translation; in
        // the other modes a blank label stops the translation showing its own.
        if (settings.displayMode == 1) {
            translationItem.setLabel(label);
        } else {
            verseItem.setLabel(label);
            translationItem.setLabel("        ");
        }
        // Recitation restarts here, so every navigation to a verse plays it while reciting is on
        // or has just finished.
        if (playing || suraFinished) {
            playVerse();
        }
    }

    /**
     * Commands are matched by source screen first, because some Command objects are shared:
     * suraOkCommand is on both the sura list and the settings form, and backCommand on both the
     * sura list and the go-to form.
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == verseForm) {
            if (command == mainMenuCommand) {
                getDisplay().setCurrent(get_lstMain());
                // Adding a command the list already holds has no effect, so repeated trips to the
                // main menu leave one Back.
                mainList.addCommand(get_BackToVerse());
            } else if (command == nextCommand) {
                // advanceVerse wraps to rangeStart or to verse 0, so Next never runs past the end.
                advanceVerse();
                showVerse();
            } else if (command == prevCommand) {
                // Prev stops only at the first verse of the sura; it does not consult the range.
                if (verseIndex != 0) {
                    verseIndex--;
                    showVerse();
                }
            } else if (command == setBookmarkCommand) {
                try {
                    String temp = "";
                    // The text is built exactly as findBookmark builds it, so the duplicate check
                    // compares like with like.
                    if (rangeActive) {
                        temp = suraNumber + ":" + "(" + Integer.toString(rangeStart + 1) + "-" + Integer.toString(verseIndex + 1) + "-" + Integer.toString(rangeEnd + 1) + ")";
                    } else {
                        temp = suraNumber + ":" + Integer.toString(verseIndex + 1);
                    }
                    if (findBookmark(temp) == -1) {
                        saveBookmark();
                        showAlert("Bookmark set", verseForm);
                    } else {
                        showAlert("Bookmark already present", verseForm);
                    }
                } catch (RecordStoreException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else if (command == rangeCommand) {
                getDisplay().setCurrent(get_lstRange());
                // The list is rebuilt on each open; this command is offered only while a range is
                // on, so the list always gets its four entries.
                rangeList.deleteAll();
                if (rangeActive) {
                    rangeList.append("Range Forward", null);
                    rangeList.append("Range Backward", null);
                    rangeList.append("Edit Range", null);
                    rangeList.append("Range Off", null);
                }
            } else if (command == rangeOnCommand) {
                // editingRange false makes the form's OK switch the range on; the fields keep
                // whatever they held before.
                getDisplay().setCurrent(get_RangeAccept());
                editingRange = false;
            } else if (command == reciteSettingsCommand) {
                // The form is built by the get_ call first, so the gauge and groups exist when
                // their values are set from settings.
                getDisplay().setCurrent(get_frmReciteSettings());
                volumeGauge.setValue(settings.volume);
                afterVerseGroup.setSelectedIndex(settings.afterVerse, true);
                afterRangeGroup.setSelectedIndex(settings.afterRange, true);
            } else if (command == reciteCommand) {
                if (playing) {
                    // The flag brackets stopPlayer so that no event from the player being stopped
                    // starts another verse.
                    ignoringUpdates = true;
                    stopPlayer();
                    ignoringUpdates = false;
                    playing = false;
                } else {
                    playing = true;
                    playVerse();
                }
            }
        } else if (displayable == suraList) {
            if (command == suraOkCommand) {
                String temp = suraList.getString(suraList.getSelectedIndex());
                // List entries read "N. NAME", so the text before the first "." is the number:
                // "36. YA-SEEN" gives "36".
                suraNumber = temp.substring(0, temp.indexOf("."));
                loadSura(suraNumber);
                // A range belongs to the sura it was set on, so loading another sura clears it and
                // starts at verse 1.
                if (rangeActive) {
                    rangeActive = false;
                    rangeStart = 0;
                    rangeEnd = 0;
                    rangeLast = 0;
                    // loadSura showed the form with Range..; this puts Range On back.
                    get_frmVerseDisplay();
                }
                verseIndex = 0;
                showVerse();
            } else if (command == backCommand) {
                getDisplay().setCurrent(get_lstMain());
            }
        } else if (displayable == rangeForm) {
            if (command == rangeEditOkCommand) {
                // Checks run in this order: From present, To defaulted to the last verse, From not
                // above To, To within the sura, From positive. Example with 7 verses: From 3 and
                // empty To give To "7", so rangeStart 2, rangeEnd 6, rangeLast 6, and display
                // starts at verse 3.
                if (fromVerseField.getString().equals("")) {
                    showAlert("Enter Range From", rangeForm);
                    return;
                }

                if (toVerseField.getString().equals("")) {
                    toVerseField.setString(Integer.toString(verseCount));
                }

                // A NUMERIC field accepts a minus sign, so negative input gets here and is
                // rejected by the From check below.
                int startTemp = Integer.parseInt(fromVerseField.getString());
                int endTemp = Integer.parseInt(toVerseField.getString());

                if (startTemp > endTemp) {
                    showAlert("Range from cannot be greater than To Range", rangeForm);
                    return;
                }

                if (endTemp > verseCount) {
                    showAlert("Range to is greater than no of verse in Sura", rangeForm);
                    return;
                }

                if (startTemp <= 0) {
                    showAlert("From range cannot less than or equal to zero", rangeForm);
                    return;
                }

                // Edit Range is only offered while a range is on, so keeping rangeActive there
                // leaves it true.
                if (!editingRange) {
                    rangeActive = true;
                }
                rangeStart = startTemp - 1;
                rangeEnd = endTemp - 1;
                // rangeLast restarts equal to rangeEnd, so the range length used by Range Forward
                // and Backward comes from the new bounds.
                rangeLast = rangeEnd;
                getDisplay().setCurrent(get_frmVerseDisplay());
                verseIndex = rangeStart;
                showVerse();
            } else if (command == rangeCancelCommand) {
                getDisplay().setCurrent(get_frmVerseDisplay());
            }
        } else if (displayable == mainList) {
            if (command == List.SELECT_COMMAND) {
                int temp = 0;
                // With the first entry removed the list has five items, so indexes are shifted up
                // by one onto the same cases. Example: with five items, "Open Sura" at index 0
                // becomes case 1.
                if (mainList.size() == 6) {
                    temp = get_lstMain().getSelectedIndex();
                } else {
                    temp = get_lstMain().getSelectedIndex() + 1;
                }
                switch (temp) {
                    case 0:
                        getDisplay().setCurrent(get_frmGotoSura());
                        break;
                    case 1:
                        getDisplay().setCurrent(get_lstSura());
                        break;
                    case 2:
                        getDisplay().setCurrent(get_lstBookmarks());
                        loadBookmarks();
                        break;
                    case 3:
                        getDisplay().setCurrent(get_frmSettings());
                        // Font constants map to choice indexes so the settings form opens showing
                        // the current values.
                        if (settings.fontSize == Font.SIZE_SMALL) {
                            fontSizeGroup.setSelectedIndex(0, true);
                        } else if (settings.fontSize == Font.SIZE_MEDIUM) {
                            fontSizeGroup.setSelectedIndex(1, true);
                        } else if (settings.fontSize == Font.SIZE_LARGE) {
                            fontSizeGroup.setSelectedIndex(2, true);
                        }
                        if (settings.fontFace == Font.FACE_SYSTEM) {
                            fontFaceGroup.setSelectedIndex(0, true);
                        } else if (settings.fontFace == Font.FACE_MONOSPACE) {
                            fontFaceGroup.setSelectedIndex(1, true);
                        } else if (settings.fontFace == Font.FACE_PROPORTIONAL) {
                            fontFaceGroup.setSelectedIndex(2, true);
                        }
                        otherSettingsGroup.setSelectedIndex(0, settings.bold);
                        otherSettingsGroup.setSelectedIndex(1, settings.rangeInfo);
                        otherSettingsGroup.setSelectedIndex(2, settings.wrapFix);
                        // displayMode is used directly as the popup index, which assumes it is 0
                        // to 2.
                        displayGroup.setSelectedIndex(settings.displayMode, true);
                        break;
                    case 4:
                        getDisplay().setCurrent(get_frmAbout());
                        break;
                    case 5:
                        // Playback is stopped before the MIDlet ends.
                        stopPlayer();
                        exitMIDlet();
                        break;
                }
            } else if (command == backToVerseCommand) {
                getDisplay().setCurrent(get_frmVerseDisplay());
            }
        } else if (displayable == settingsForm) {
            if (command == suraOkCommand) {
                // Three flags, one per entry of otherSettingsGroup: bold, range info and wrapping,
                // in that order.
                boolean[] selection = new boolean[3];
                int option = fontSizeGroup.getSelectedIndex();
                if (option == 0) {
                    settings.fontSize = Font.SIZE_SMALL;
                } else if (option == 1) {
                    settings.fontSize = Font.SIZE_MEDIUM;
                } else if (option == 2) {
                    settings.fontSize = Font.SIZE_LARGE;
                }
                option = fontFaceGroup.getSelectedIndex();
                if (option == 0) {
                    settings.fontFace = Font.FACE_SYSTEM;
                } else if (option == 1) {
                    settings.fontFace = Font.FACE_MONOSPACE;
                } else if (option == 2) {
                    settings.fontFace = Font.FACE_PROPORTIONAL;
                }
                otherSettingsGroup.getSelectedFlags(selection);
                settings.bold = selection[0];
                settings.rangeInfo = selection[1];
                settings.wrapFix = selection[2];
                option = displayGroup.getSelectedIndex();
                // Narrowed to a byte because saveSettings writes it with writeByte.
                settings.displayMode = (byte) option;
                saveSettings();
                // applyFont and showVerse need the verse form and a loaded sura, which exist only
                // once a verse has been shown.
                if (verseForm != null) {
                    applyFont();
                    showVerse();
                }
                getDisplay().setCurrent(get_lstMain());
            }
        } else if (displayable == gotoSuraForm) {
            if (command == gotoOkCommand) {
                // suraNumber changes only once the new sura has loaded.
                String suraNo = suraNoField.getString();
                if (suraNo.equals("")) {
                    showAlert("Enter a Sura Number", get_frmGotoSura());
                    return;
                }
                // parseInt of the NUMERIC field; only 1 to 114 pass on to loadSura.
                int temp = Integer.parseInt(suraNo);
                if (!((temp >= 1) && (temp <= 114))) {
                    showAlert("Sura number should be between 1 and 114", get_frmGotoSura());
                    return;
                }
                if (loadSura(suraNo)) {
                    suraNumber = suraNo;
                    // As on the sura list, a new sura clears the range and starts at verse 1.
                    if (rangeActive) {
                        rangeActive = false;
                        rangeStart = 0;
                        rangeEnd = 0;
                        rangeLast = 0;
                        get_frmVerseDisplay();
                    }
                    verseIndex = 0;
                    showVerse();
                }
            } else if (command == backCommand) {
                getDisplay().setCurrent(get_lstMain());
            }
        } else if (displayable == rangeList) {
            if (command == rangeBackCommand) {
                getDisplay().setCurrent(get_frmVerseDisplay());
            } else if (command == rangeListOkCommand) {
                int temp = 0;
                String temp2 = rangeList.getString(rangeList.getSelectedIndex());
                // Range Off keeps the range bounds, and get_frmVerseDisplay then puts Range On
                // back on the verse form.
                if (temp2 == "Range Off") {
                    rangeActive = false;
                    showVerse();
                    getDisplay().setCurrent(get_frmVerseDisplay());
                    return;
                } else if (temp2 == "Range Backward") {
                    // Moves the range back by its length. Example: start 10, last 14 gives length
                    // - 1 = 4, so start becomes 5 and last 9. With start 3, last 7, the new start
                    // would be -2, so nothing changes and the range list stays on screen.
                    temp = rangeLast - rangeStart;
                    if ((rangeStart - temp - 1) >= 0) {
                        rangeStart = rangeStart - temp - 1;
                        rangeLast = rangeLast - temp - 1;
                        rangeEnd = rangeLast;
                        verseIndex = rangeStart;
                        showVerse();
                        getDisplay().setCurrent(get_frmVerseDisplay());
                    }
                } else if (temp2 == "Range Forward") {
                    // Moves the range forward by its length. Example with 20 verses: start 10,
                    // last 14 moves to 15..19; the next move gives start 20, past the end, so it
                    // wraps to 0..4. With 18 verses, 15..19 clips rangeEnd to 17 while rangeLast
                    // keeps 19 to hold the length.
                    temp = rangeLast - rangeStart;
                    rangeStart = rangeStart + temp + 1;
                    rangeLast = rangeLast + temp + 1;

                    if (rangeStart > verseCount - 1) {
                        rangeStart = 0;
                        rangeLast = temp;
                        rangeEnd = rangeLast;
                    } else if (rangeLast > verseCount - 1) {
                        rangeEnd = verseCount - 1;
                    } else {
                        rangeEnd = rangeLast;
                    }
                    verseIndex = rangeStart;
                    showVerse();
                    getDisplay().setCurrent(get_frmVerseDisplay());
                } else if (temp2 == "Edit Range")
                {
                    // editingRange true keeps the range on when OK is pressed, and the fields are
                    // filled with the one-based bounds.
                    getDisplay().setCurrent(get_RangeAccept());
                    editingRange = true;
                    fromVerseField.setString(String.valueOf(rangeStart + 1));
                    toVerseField.setString(String.valueOf(rangeEnd + 1));
                }
            }
        } else if (displayable == bookmarkList) {
            if (command == loadBookmarkCommand) {
                // The selected text is mapped back to a record id by findBookmark, since the list
                // holds only text.
                int recordId = findBookmark(bookmarkList.getString(bookmarkList.getSelectedIndex()));
                openBookmark(recordId);
            } else if (command == bookmarkBackCommand) {
                getDisplay().setCurrent(get_lstMain());
            } else if (command == removeBookmarkCommand) {
                int recordId = findBookmark(bookmarkList.getString(bookmarkList.getSelectedIndex()));
                // A negative id makes openBookmark delete the record, then the entry is removed
                // from the list by index.
                openBookmark(recordId * -1);
                bookmarkList.delete(bookmarkList.getSelectedIndex());
            } else if (command == loadRemoveBookmarkCommand) {
                // The selected entry is looked up again after loading, and its record is then
                // deleted through a negative id.
                int recordId = findBookmark(bookmarkList.getString(bookmarkList.getSelectedIndex()));
                openBookmark(recordId);
                recordId = findBookmark(bookmarkList.getString(bookmarkList.getSelectedIndex()));
                openBookmark(recordId * -1);
            }
        } else if (displayable == aboutForm) {
            if (command == aboutOkCommand) {
                getDisplay().setCurrent(get_lstMain());
            }

        } else if (displayable == reciteForm) {
            if (command == reciteOkCommand) {
                // The gauge runs 0 to 100, the same range VolumeControl levels use.
                settings.volume = volumeGauge.getValue();
                settings.afterRange = (byte) afterRangeGroup.getSelectedIndex();
                settings.afterVerse = (byte) afterVerseGroup.getSelectedIndex();
                saveReciteOptions();
                // The new volume applies at once to the clip now playing.
                applyVolume();
                getDisplay().setCurrent(get_frmVerseDisplay());
            }
            if (command == reciteBackCommand) {
                getDisplay().setCurrent(get_frmVerseDisplay());
            }
        }
    }

    /**
     * Returns an initiliazed instance of verseForm component.
     *
     * @return the initialized component instance
     */
    public Form get_frmVerseDisplay() {
        if (verseForm == null) {
            verseForm = new Form(null, new Item[]{get_txtVerse(), get_txtTranslation()});
            verseForm.addCommand(get_cmdNext());
            verseForm.addCommand(get_cmdBacktoIndex());
            verseForm.addCommand(get_Previous());
            verseForm.addCommand(get_cmdRangeOn());
            verseForm.addCommand(get_cmdRange());
            verseForm.addCommand(get_cmdSetBookmark());
            verseForm.addCommand(get_cmdReciteSettings());
            verseForm.addCommand(get_cmdRecite());
            verseForm.setCommandListener(this);
        }
        // Each call shows exactly one of Range On and Range.. to match rangeActive; removing a
        // command the form lacks has no effect. This is why callers invoke the getter right after
        // changing rangeActive.
        verseForm.removeCommand(rangeOnCommand);
        verseForm.removeCommand(rangeCommand);
        if (rangeActive) {
            verseForm.addCommand(get_cmdRange());
        } else {
            verseForm.addCommand(get_cmdRangeOn());
        }
        return verseForm;
    }

    /**
     * Returns an initiliazed instance of txtVerse component.
     *
     * @return the initialized component instance
     */
    public StringItem get_txtVerse() {
        if (verseItem == null) {
            // The placeholder label and text are replaced by showVerse before the form is first
            // seen with a verse.
            verseItem = new StringItem("0:0 ", "Verse ");
            verseItem.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER);
        }
        return verseItem;
    }

    /**
     * Returns an initiliazed instance of cmdBacktoIndex component.
     *
     * @return the initialized component instance
     */
    public Command get_cmdBacktoIndex() {
        if (mainMenuCommand == null) {
            mainMenuCommand = new Command("Main Menu", Command.SCREEN, 1);
        }
        return mainMenuCommand;
    }

    /**
     * Returns an initiliazed instance of cmdNext component.
     *
     * @return the initialized component instance
     */
    public Command get_cmdNext() {
        if (nextCommand == null) {
            // Being of type BACK, Next goes where the host places back navigation.
            nextCommand = new Command("Next", Command.BACK, 1);
        }
        return nextCommand;
    }

    /**
     * Returns an initiliazed instance of Previous component.
     *
     * @return the initialized component instance
     */
    public Command get_Previous() {
        if (prevCommand == null) {
            // "Prev" is the short label; hosts with room may show the long label "Previous".
            prevCommand = new Command("Prev", "Previous", Command.SCREEN, 1);
        }
        return prevCommand;
    }

    /**
     * Returns an initiliazed instance of lstSura component.
     *
     * @return the initialized component instance
     */
    public List get_lstSura() {
        if (suraList == null) {
            // Each entry starts with the sura number and a ".", which the sura list's OK relies on
            // to extract the number.
            String[] suras =
                    {
                        "1. AL-FATIHA",
                        "2. AL-BAQARA",
                        "3. AAL-E-IMRAN",
                        "4. AN-NISA",
                        "5. AL-MAEDA",
                        "6. AL-ANAAM",
                        "7. AL-ARAF",
                        "8. AL-ANFAL",
                        "9. AT-TAWBA",
                        "10. YUNUS",
                        "11. HUD",
                        "12. YUSUF",
                        "13. AR-RAD",
                        "14. IBRAHIM",
                        "15. AL-HIJR",
                        "16. AN-NAHL",
                        "17. AL-ISRA",
                        "18. AL-KAHF",
                        "19. MARYAM",
                        "20. TA-HA",
                        "21. AL-ANBIYA",
                        "22. AL-HAJJ",
                        "23. AL-MUMENOON",
                        "24. AN-NOOR",
                        "25. AL-FURQAN",
                        "26. ASH-SHUARA",
                        "27. AN-NAML",
                        "28. AL-QASAS",
                        "29. AL-ANKABOOT",
                        "30. AR-ROOM",
                        "31. LUQMAN",
                        "32. AS-SAJDA",
                        "33. AL-AHZAB",
                        "34. SABA",
                        "35. FATIR",
                        "36. YA-SEEN",
                        "37. AS-SAAFFAT",
                        "38. SAD",
                        "39. AZ-ZUMAR",
                        "40. AL-GHAFIR",
                        "41. FUSSILAT",
                        "42. ASH-SHURA",
                        "43. AZ-ZUKHRUF",
                        "44. AD-DUKHAN",
                        "45. AL-JATHIYA",
                        "46. AL-AHQAF",
                        "47. MUHAMMAD",
                        "48. AL-FATH",
                        "49. AL-HUJRAAT",
                        "50. QAF",
                        "51. ADH-DHARIYAT",
                        "52. AT-TUR",
                        "53. AN-NAJM",
                        "54. AL-QAMAR",
                        "55. AR-RAHMAN",
                        "56. AL-WAQIA",
                        "57. AL-HADID",
                        "58. AL-MUJADILA",
                        "59. AL-HASHR",
                        "60. AL-MUMTAHINA",
                        "61. AS-SAFF",
                        "62. AL-JUMUA",
                        "63. AL-MUNAFIQOON",
                        "64. AT-TAGHABUN",
                        "65. AT-TALAQ",
                        "66. AT-TAHRIM",
                        "67. AL-MULK",
                        "68. AL-QALAM",
                        "69. AL-HAAQQA",
                        "70. AL-MAARIJ",
                        "71. NOOH",
                        "72. AL-JINN",
                        "73. AL-MUZZAMMIL",
                        "74. AL-MUDDATHTHIR",
                        "75. AL-QIYAMA",
                        "76. AL-INSAN",
                        "77. AL-MURSALAT",
                        "78. AN-NABA",
                        "79. AN-NAZIAT",
                        "80. ABASA",
                        "81. AT-TAKWIR",
                        "82. AL-INFITAR",
                        "83. AL-MUTAFFIFIN",
                        "84. AL-INSHIQAQ",
                        "85. AL-BUROOJ",
                        "86. AT-TARIQ",
                        "87. AL-ALA",
                        "88. AL-GHASHIYA",
                        "89. AL-FAJR",
                        "90. AL-BALAD",
                        "91. ASH-SHAMS",
                        "92. AL-LAIL",
                        "93. AD-DHUHA",
                        "94. AL-INSHIRAH",
                        "95. AT-TIN",
                        "96. AL-ALAQ",
                        "97. AL-QADR",
                        "98. AL-BAYYINA",
                        "99. AZ-ZALZALA",
                        "100. AL-ADIYAT",
                        "101. AL-QARIA",
                        "102. AT-TAKATHUR",
                        "103. AL-ASR",
                        "104. AL-HUMAZA",
                        "105. AL-FIL",
                        "106. QURAISH",
                        "107. AL-MAUN",
                        "108. AL-KAUTHER",
                        "109. AL-KAFIROON",
                        "110. AN-NASR",
                        "111. AL-MASADD",
                        "112. AL-IKHLAS",
                        "113. AL-FALAQ",
                        "114. AN-NAS"
                    };

            // Built empty; only entries that pass the resource check below are appended.
            suraList = new List(null, Choice.IMPLICIT, new String[0], new Image[0]);
            suraList.addCommand(get_cmdSuraOk());
            suraList.addCommand(get_cmdBack());
            suraList.setCommandListener(this);
            suraList.setSelectedFlags(new boolean[0]);

            // Selecting an entry fires the same OK command as the soft key.
            suraList.setSelectCommand(get_cmdSuraOk());
            Class klass = null;
            InputStream iStrm = null;
            klass = getClass();
            // With the full text bundled every sura is listed, otherwise only installed ones.
            boolean flag = false;
            // When full.html exists, every sura is listed without probing each file.
            if ((iStrm = klass.getResourceAsStream("/adata/full.html")) != null) {
                flag = true;
            }
            for (int suraNo = 0; suraNo < suras.length; suraNo++) {
                if (flag == false) {
                    // Probes one file per sura, such as "/adata/36.html".
                    iStrm = klass.getResourceAsStream("/adata/" + (suraNo + 1) + ".html");
                }
                if ((iStrm != null) || (flag == true)) {
                    suraList.append(suras[suraNo], null);
                }
                // The stream only told whether the file exists.
                if (iStrm != null) {
                    try {
                        iStrm.close();
                    } catch (IOException ex) {
                    }
                }
                // When full.html exists, the first pass closes its stream, and from then on flag
                // alone keeps entries listed.
                iStrm = null;
            }
        }
        return suraList;
    }

    /**
     * Returns an initiliazed instance of RangeAccept component.
     *
     * @return the initialized component instance
     */
    public Form get_RangeAccept() {
        if (rangeForm == null) {
            rangeForm = new Form(null, new Item[]{get_FromVerse(), get_ToVerse()});
            rangeForm.addCommand(get_cmdRangeAddEditOk());
            rangeForm.addCommand(get_cmdRangeAddEditCancel());
            rangeForm.setCommandListener(this);
        }
        return rangeForm;
    }

    /**
     * Returns an initiliazed instance of FromVerse component.
     *
     * @return the initialized component instance
     */
    public TextField get_FromVerse() {
        if (fromVerseField == null) {
            // NUMERIC with at most three characters, enough for any verse number the range check
            // accepts.
            fromVerseField = new TextField("From Verse", "", 3, TextField.NUMERIC);
        }
        return fromVerseField;
    }

    /**
     * Returns an initiliazed instance of ToVerse component.
     *
     * @return the initialized component instance
     */
    public TextField get_ToVerse() {
        if (toVerseField == null) {
            toVerseField = new TextField("To Verse", null, 3, TextField.NUMERIC);
        }
        return toVerseField;
    }

    /**
     * Returns an initiliazed instance of cmdRangeAddEditOk component.
     *
     * @return the initialized component instance
     */
    public Command get_cmdRangeAddEditOk() {
        if (rangeEditOkCommand == null) {
            rangeEditOkCommand = new Command("Ok", Command.OK, 1);
        }
        return rangeEditOkCommand;
    }

    /**
     * Returns an initiliazed instance of lstMain component.
     *
     * @return the initialized component instance
     */
    public List get_lstMain() {
        if (mainList == null) {
            // Entry indexes match the case numbers in commandAction's main list branch.
            mainList = new List(null, Choice.IMPLICIT, new String[]{"Go to Sura ...", "Open Sura", "Bookmarks", "Settings...", "About", "Exit"}, new Image[]{null, null, null, null, null, null});
            mainList.addCommand(get_BackToVerse());
            mainList.setCommandListener(this);
            mainList.setSelectedFlags(new boolean[]{false, false, false, false, false, false});
            // When the first entry is removed, commandAction adds one to each index to reach the
            // same case.
            if (trialFlag != "0") {
                mainList.delete(0);
            }
        }
        return mainList;
    }

    /**
     * Returns an initiliazed instance of frmGotoSura component.
     *
     * @return the initialized component instance
     */
    public Form get_frmGotoSura() {
        if (gotoSuraForm == null) {
            gotoSuraForm = new Form(null, new Item[]{get_txtSuraNo()});
            gotoSuraForm.addCommand(get_cmdGotoOk());
            gotoSuraForm.setCommandListener(this);
            gotoSuraForm.addCommand(get_cmdBack());
        }
        return gotoSuraForm;
    }

    /**
     * Returns an initiliazed instance of cmdSuraOk component.
     *
     * @return the initialized component instance
     */
    public Command get_cmdSuraOk() {
        if (suraOkCommand == null) {
            suraOkCommand = new Command("Ok", Command.OK, 1);
        }
        return suraOkCommand;
    }

    /**
     * Returns an initiliazed instance of cmdGotoOk component.
     *
     * @return the initialized component instance
     */
    public Command get_cmdGotoOk() {
        if (gotoOkCommand == null) {
            gotoOkCommand = new Command("Ok", Command.OK, 1);
        }
        return gotoOkCommand;
    }

    /**
     * Returns an initiliazed instance of txtSuraNo component.
     *
     * @return the initialized component instance
     */
    public TextField get_txtSuraNo() {
        if (suraNoField == null) {
            // Three digits are enough for 1 to 114, which commandAction enforces.
            suraNoField = new TextField("Enter Sura No", null, 3, TextField.NUMERIC);
        }
        return suraNoField;
    }

    /**
     * Returns an initiliazed instance of cmdBack component.
     *
     * @return the initialized component instance
     */
    public Command get_cmdBack() {
        if (backCommand == null) {
            backCommand = new Command("Back", Command.BACK, 1);
        }
        return backCommand;
    }

    /**
     * Returns an initiliazed instance of EditRange component.
     *
     * @return the initialized component instance
     */
    public Command get_EditRange() {
        if (editRangeCommand == null) {
            editRangeCommand = new Command("Edit Range", Command.SCREEN, 1);
        }
        return editRangeCommand;
    }

    /**
     * Returns an initiliazed instance of frmWait component.
     *
     * @return the initialized component instance
     */
    public Form get_frmWait() {
        if (waitForm == null) {
            // Shown by loadSura while a sura's text is being read.
            waitForm = new Form("please wait", new Item[]{get_txtLoading()});
            waitForm.setTicker(get_tickerLoading());
        }
        return waitForm;
    }

    /**
     * Returns an initiliazed instance of tickerLoading component.
     *
     * @return the initialized component instance
     */
    public Ticker get_tickerLoading() {
        if (loadingTicker == null) {
            loadingTicker = new Ticker("Loading ...");
        }
        return loadingTicker;
    }

    /**
     * Returns an initiliazed instance of BackToVerse component.
     *
     * @return the initialized component instance
     */
    public Command get_BackToVerse() {
        if (backToVerseCommand == null) {
            backToVerseCommand = new Command("Back", Command.BACK, 1);
        }
        return backToVerseCommand;
    }

    /**
     * Returns an initiliazed instance of txtLoading component.
     *
     * @return the initialized component instance
     */
    public StringItem get_txtLoading() {
        if (loadingItem == null) {
            loadingItem = new StringItem("", "Loading  sura..\n");
        }
        return loadingItem;
    }

    /**
     * Returns an initiliazed instance of frmAlert component.
     *
     * @return the initialized component instance
     */
    public Alert get_frmAlert() {
        if (alert == null) {
            // One Alert is shared by every message; showAlert replaces its text each time.
            alert = new Alert(null, "<Enter Text>", null, AlertType.INFO);
            alert.setTimeout(2000);
        }
        return alert;
    }

    /**
     * Returns an initiliazed instance of frmSettings component.
     *
     * @return the initialized component instance
     */
    public Form get_frmSettings() {
        if (settingsForm == null) {
            // Item order sets the screen layout: display mode, size, face, then the other options.
            settingsForm = new Form(null, new Item[]{get_cmbDisplay(), get_chkSettingsFontSize(), get_chkSettingsFontFace(), get_chkSettingsOthers()});
            settingsForm.addCommand(get_cmdSuraOk());
            settingsForm.setCommandListener(this);

        }
        return settingsForm;
    }

    /**
     * Returns an initiliazed instance of chkSettingsFontSize component.
     *
     * @return the initialized component instance
     */
    public ChoiceGroup get_chkSettingsFontSize() {
        if (fontSizeGroup == null) {
            fontSizeGroup = new ChoiceGroup("Font size", Choice.EXCLUSIVE, new String[]{"Small", "Medium", "Large"}, new Image[]{null, null, null});

            // The selection is reset from settings each time the form is opened from the main
            // menu.
            fontSizeGroup.setSelectedFlags(new boolean[]{false, true, false});
        }
        return fontSizeGroup;
    }

    /**
     * Returns an initiliazed instance of chkSettingsFontFace component.
     *
     * @return the initialized component instance
     */
    public ChoiceGroup get_chkSettingsFontFace() {
        if (fontFaceGroup == null) {
            fontFaceGroup = new ChoiceGroup("Font Face", Choice.EXCLUSIVE, new String[]{"System", "Monospace", "Proportional"}, new Image[]{null, null, null});
            fontFaceGroup.setSelectedFlags(new boolean[]{false, false, false});
        }
        return fontFaceGroup;
    }

    /**
     * Returns an initiliazed instance of chkSettingsOthers component.
     *
     * @return the initialized component instance
     */
    public ChoiceGroup get_chkSettingsOthers() {
        if (otherSettingsGroup == null) {
            // Flag indexes 0, 1 and 2 map to settings.bold, rangeInfo and wrapFix when read and
            // written.
            otherSettingsGroup = new ChoiceGroup("Other Settings", Choice.MULTIPLE, new String[]{"Font Bold", "Display range info", "Arabic fix for s60 3rd edition"}, new Image[]{null, null, null});
            otherSettingsGroup.setSelectedFlags(new boolean[]{false, false, false});
        }
        return otherSettingsGroup;
    }

    /**
     * Returns an initiliazed instance of cmdSetBookmark component.
     *
     * @return the initialized component instance
     */
    public Command get_cmdSetBookmark() {
        if (setBookmarkCommand == null) {
            setBookmarkCommand = new Command("Set bookmark", Command.SCREEN, 1);
        }
        return setBookmarkCommand;
    }


    /**
     * Returns an initiliazed instance of cmbDisplay component.
     *
     * @return the initialized component instance
     */
    public ChoiceGroup get_cmbDisplay() {
        if (displayGroup == null) {
            // The selected index is stored unchanged as settings.displayMode.
            displayGroup = new ChoiceGroup("Display", Choice.POPUP, new String[]{"Arabic Only", "Translation Only", "Arabic and Translation"}, new Image[]{null, null, null});
            displayGroup.setSelectedFlags(new boolean[]{false, false, false});
        }
        return displayGroup;
    }

    /**
     * Returns an initiliazed instance of lstRange component.
     *
     * @return the initialized component instance
     */
    public List get_lstRange() {
        if (rangeList == null) {
            // Entries are appended by commandAction each time the list is opened.
            rangeList = new List(null, Choice.IMPLICIT, new String[0], new Image[0]);
            rangeList.addCommand(get_RangeOk());
            rangeList.addCommand(get_RangeBack());
            rangeList.setCommandListener(this);
            rangeList.setSelectedFlags(new boolean[0]);

            rangeList.setSelectCommand(get_RangeOk());
        }
        return rangeList;
    }

    /**
     * Returns an initiliazed instance of cmdRange component.
     *
     * @return the initialized component instance
     */
    public Command get_cmdRange() {
        if (rangeCommand == null) {
            rangeCommand = new Command("Range..", Command.SCREEN, 1);
        }
        return rangeCommand;
    }

    /**
     * Returns an initiliazed instance of RangeOk component.
     *
     * @return the initialized component instance
     */
    public Command get_RangeOk() {
        if (rangeListOkCommand == null) {
            rangeListOkCommand = new Command("Ok", Command.OK, 1);
        }
        return rangeListOkCommand;
    }

    /**
     * Returns an initiliazed instance of RangeBack component.
     *
     * @return the initialized component instance
     */
    public Command get_RangeBack() {
        if (rangeBackCommand == null) {
            rangeBackCommand = new Command("Back", Command.BACK, 1);
        }
        return rangeBackCommand;
    }

    /**
     * Returns an initiliazed instance of cmdRangeOn component.
     *
     * @return the initialized component instance
     */
    public Command get_cmdRangeOn() {
        if (rangeOnCommand == null) {
            rangeOnCommand = new Command("Range On", Command.SCREEN, 1);
        }
        return rangeOnCommand;
    }

    /**
     * Returns an initiliazed instance of cmdRangeAddEditCancel component.
     *
     * @return the initialized component instance
     */
    public Command get_cmdRangeAddEditCancel() {
        if (rangeCancelCommand == null) {
            rangeCancelCommand = new Command("Back", Command.BACK, 1);
        }
        return rangeCancelCommand;
    }

    /**
     * Returns an initiliazed instance of lstBookmarks component.
     *
     * @return the initialized component instance
     */
    public List get_lstBookmarks() {
        if (bookmarkList == null) {
            // Filled by loadBookmarks each time the list is opened from the main menu.
            bookmarkList = new List(null, Choice.IMPLICIT, new String[0], new Image[0]);
            bookmarkList.addCommand(get_LoadBookmark());
            bookmarkList.addCommand(get_backBookmark());
            bookmarkList.addCommand(get_RemoveBookmark());
            bookmarkList.addCommand(get_LoadRemoveBookmark());
            bookmarkList.setCommandListener(this);
            bookmarkList.setSelectedFlags(new boolean[0]);

            // Selecting an entry loads that bookmark.
            bookmarkList.setSelectCommand(get_LoadBookmark());
        }
        return bookmarkList;
    }

    /**
     * Returns an initiliazed instance of LoadBookmark component.
     *
     * @return the initialized component instance
     */
    public Command get_LoadBookmark() {
        if (loadBookmarkCommand == null) {
            loadBookmarkCommand = new Command("Load", Command.OK, 1);
        }
        return loadBookmarkCommand;
    }

    /**
     * Returns an initiliazed instance of backBookmark component.
     *
     * @return the initialized component instance
     */
    public Command get_backBookmark() {
        if (bookmarkBackCommand == null) {
            bookmarkBackCommand = new Command("Back", Command.BACK, 1);
        }
        return bookmarkBackCommand;
    }

    /**
     * Returns an initiliazed instance of RemoveBookmark component.
     *
     * @return the initialized component instance
     */
    public Command get_RemoveBookmark() {
        if (removeBookmarkCommand == null) {
            removeBookmarkCommand = new Command("Remove", Command.ITEM, 1);
        }
        return removeBookmarkCommand;
    }

    /**
     * Returns an initiliazed instance of frmAbout component.
     *
     * @return the initialized component instance
     */
    public Form get_frmAbout() {
        if (aboutForm == null) {
            aboutForm = new Form(null, new Item[]{get_txtAbout()});
            aboutForm.addCommand(get_okAbout());
            aboutForm.setCommandListener(this);
            // get_txtAbout has already built aboutItem, and its default label and text are
            // replaced with those from initApp.
            aboutItem.setText(settings.title);
            aboutItem.setLabel(settings.label);
        }
        return aboutForm;
    }

    /**
     * Returns an initiliazed instance of txtAbout component.
     *
     * @return the initialized component instance
     */
    public StringItem get_txtAbout() {
        if (aboutItem == null) {
            aboutItem = new StringItem("About TinyQuran", "\nDeveloped by : Sample Studio"
                    + "\nWebsite : http://www.samplestudio.example\n\n");
        }
        return aboutItem;
    }

    /**
     * Returns an initiliazed instance of okAbout component.
     *
     * @return the initialized component instance
     */
    public Command get_okAbout() {
        if (aboutOkCommand == null) {
            aboutOkCommand = new Command("Ok", Command.OK, 1);
        }
        return aboutOkCommand;
    }

    /**
     * Returns an initiliazed instance of txtTranslation component.
     *
     * @return the initialized component instance
     */
    public StringItem get_txtTranslation() {
        if (translationItem == null) {
            // Placeholders, replaced by showVerse before a verse is seen.
            translationItem = new StringItem("Trans", "Trans Text");
            translationItem.setLayout(Item.LAYOUT_EXPAND);
        }
        return translationItem;
    }

    /**
     * Returns an initiliazed instance of LoadRemoveBookmark component.
     *
     * @return the initialized component instance
     */
    public Command get_LoadRemoveBookmark() {
        if (loadRemoveBookmarkCommand == null) {
            loadRemoveBookmarkCommand = new Command("Load and Remove", Command.ITEM, 1);
        }
        return loadRemoveBookmarkCommand;
    }

    /**
     * Returns an initiliazed instance of frmReciteSettings component.
     *
     * @return the initialized component instance
     */
    public Form get_frmReciteSettings() {
        if (reciteForm == null) {
            // Read back in commandAction only when its OK is pressed; Back discards changes.
            reciteForm = new Form("Volume and Recite options", new Item[]{get_sliVolume(), get_cmbAfterVerse(), get_cmbAfterRange()});
            reciteForm.addCommand(get_cmdControlsBack());
            reciteForm.addCommand(get_cmdControlsOk());
            reciteForm.setCommandListener(this);
        }
        return reciteForm;
    }

    /**
     * Returns an initiliazed instance of sliVolume component.
     *
     * @return the initialized component instance
     */
    public Gauge get_sliVolume() {
        if (volumeGauge == null) {
            // Interactive, with a maximum of 100; the shown value is reset to settings.volume each
            // time the form opens.
            volumeGauge = new Gauge("Volume", true, 100, 50);
            volumeGauge.setLayout(Item.LAYOUT_EXPAND);
        }
        return volumeGauge;
    }

    /**
     * Returns an initiliazed instance of cmdControlsBack component.
     *
     * @return the initialized component instance
     */
    public Command get_cmdControlsBack() {
        if (reciteBackCommand == null) {
            reciteBackCommand = new Command("Back", Command.BACK, 1);
        }
        return reciteBackCommand;
    }

    /**
     * Returns an initiliazed instance of cmdControlsOk component.
     *
     * @return the initialized component instance
     */
    public Command get_cmdControlsOk() {
        if (reciteOkCommand == null) {
            reciteOkCommand = new Command("Ok", Command.OK, 1);
        }
        return reciteOkCommand;
    }

    /**
     * Returns an initiliazed instance of cmdReciteSettings component.
     *
     * @return the initialized component instance
     */
    public Command get_cmdReciteSettings() {
        if (reciteSettingsCommand == null) {
            reciteSettingsCommand = new Command("Vol & recite options", Command.SCREEN, 1);
        }
        return reciteSettingsCommand;
    }

    /**
     * Returns an initiliazed instance of cmdRecite component.
     *
     * @return the initialized component instance
     */
    public Command get_cmdRecite() {
        if (reciteCommand == null) {
            // Toggles recitation; commandAction decides stop or start from playing.
            reciteCommand = new Command("Recite/Stop", Command.OK, 1);
        }
        return reciteCommand;
    }

    /**
     * Returns an initiliazed instance of cmbAfterVerse component.
     *
     * @return the initialized component instance
     */
    public ChoiceGroup get_cmbAfterVerse() {
        if (afterVerseGroup == null) {
            // Index stored as settings.afterVerse: 0 next, 1 same, 2 stop.
            afterVerseGroup = new ChoiceGroup("On verse complete", Choice.EXCLUSIVE, new String[]{"Recite next verse", "Recite same verse", "Stop reciting"}, new Image[]{null, null, null});
            afterVerseGroup.setSelectedFlags(new boolean[]{false, false, false});
        }
        return afterVerseGroup;
    }

    /**
     * Returns an initiliazed instance of cmbAfterRange component.
     *
     * @return the initialized component instance
     */
    public ChoiceGroup get_cmbAfterRange() {
        if (afterRangeGroup == null) {
            // Index stored as settings.afterRange: 0 repeat, 1 stop.
            afterRangeGroup = new ChoiceGroup("On Range/Sura complete", Choice.EXCLUSIVE, new String[]{"Repeat range/sura", "Stop reciting"}, new Image[]{null, null});
            afterRangeGroup.setSelectedFlags(new boolean[]{false, false});
        }
        return afterRangeGroup;
    }

    /**
     * Clip for the verse being recited, or null after stopPlayer; playerUpdate only acts on events
     * from this instance.
     */
    private Player player;
    private VolumeControl volumeControl;
    
    public void playerUpdate(Player p, String event, Object data) {
        // A player that was stopped or replaced may still report its end later, on the host's
        // own thread; only the current player's end moves recitation on.
        if (ignoringUpdates || p != player)
            return;
        // After afterVerse 0 the next verse plays, unless afterRange is 1 and the last verse of
        // the range or sura has just ended. After 1, verseIndex is unchanged, so showVerse plays
        // the same verse again. After 2, recitation stops. Example: range 4..9 at verseIndex 9
        // stops with afterRange 1 and wraps to verse index 4 with afterRange 0.
        if (event == PlayerListener.END_OF_MEDIA) {
            try {
                // Set while showVerse replaces the player, so events from the old clip are
                // dropped.
                ignoringUpdates = true;
                if (settings.afterVerse == 0) {
                    if ((settings.afterRange == 1)
                            && (((rangeActive) && (verseIndex == rangeEnd))
                            || ((!rangeActive) && (verseIndex == verseTexts.length - 1)))) {
                        ignoringUpdates = false;
                        this.playing = false;
                        // suraFinished lets the next verse the user moves to start recitation
                        // again.
                        suraFinished = true;
                        return;
                    }
                    advanceVerse();
                } else if (settings.afterVerse == 2) {
                    this.playing = false;
                    suraFinished = true;
                    ignoringUpdates = false;
                    return;
                }
                showVerse();
                ignoringUpdates = false;
            } catch (Exception e) {
                ignoringUpdates = false;
            }
        }
    }

    /**
     * Steps forward and wraps: with range 4..9 at 9 it returns to 4; without a range, with 7
     * verses at index 6 it returns to 0.
     */
    private void advanceVerse() {
        if (rangeActive) {
            if (verseIndex < rangeEnd) {
                verseIndex++;
            } else {
                verseIndex = rangeStart;
            }
        } else {
            if (verseIndex < verseTexts.length - 1) {
                verseIndex++;
            } else {
                verseIndex = 0;
            }
        }
    }

    /**
     * Each step has its own try, so a failed stop still deallocates and closes. With player null
     * every call throws and is caught, so this can run when nothing plays. Clearing player also
     * makes playerUpdate ignore this player's later events.
     */
    public final void stopPlayer() {
        try {
            player.stop();
        } catch (Exception e) {
        }
        try {
            player.deallocate();
        } catch (Exception e) {
        }
        try {
            player.close();
        } catch (Exception e) {
        }
        player = null;
        return;
    }

    private void playVerse() {
        try {
            stopPlayer();
            // Both parts are padded to three digits: sura "2" at verseIndex 6 gives
            // "/audio/036/002007.mp3".
            String fileSura = TextUtil.padNumber(suraNumber, 3);
            String fileAyah = TextUtil.padNumber(Integer.toString(verseIndex + 1), 3);

            InputStream iStrm = getClass().getResourceAsStream("/audio/036/" + fileSura + fileAyah + ".mp3");
            // Garbage collection is requested after the old player has been released and before a
            // new one is created.
            System.gc();
            // Each stage has its own try. If the clip is missing, player stays null, the listener
            // call below throws into the outer catch, and playing and suraFinished keep their
            // earlier values.
            try {
                player = javax.microedition.media.Manager.createPlayer(iStrm, "audio/mpeg");
            } catch (Exception e) {
            }
            try {
                player.realize();
            } catch (Exception ex) {
            }
            try {
                player.prefetch();
            } catch (Exception ex) {
            }
            try {
                player.start();
            } catch (Exception ex) {
            }
            // The listener is registered only on a player that exists, and only after start.
            player.addPlayerListener(this);
            playing = true;
            suraFinished = false;
            // Volume is set per player, so each new clip gets the saved level.
            applyVolume();
        } catch (Exception e) {
        }
    }

    /**
     * Looks up the player's volume control and sets it to settings.volume, from 0 to 100; with no
     * player or no such control nothing changes.
     */
    private void applyVolume() {
        if (player == null)
            return;
        volumeControl = (VolumeControl) player.getControl("VolumeControl");
        if (volumeControl != null) {
            volumeControl.setLevel(settings.volume);
        }
    }
}
