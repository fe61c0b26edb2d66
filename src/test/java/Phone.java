import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.impl.ui.CommandManager;

/**
 * Runs MobileReciter in MicroEmulator's Headless with the in-memory record store, and presses
 * its keys as the phone does. The display changes screens on its own thread, so checks wait.
 */
class Phone {
    MobileReciter app;

    Phone() {
        Headless.main(new String[]{"--appclassloader", "system", "MobileReciter"});
        app = (MobileReciter) MIDletBridge.getCurrentMIDlet();
        waitShown(app.get_lstMain());
    }

    /** Exit, then start the MIDlet again in the same emulator, on the same record stores. */
    void restart() {
        menu("Exit");
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        app = (MobileReciter) MIDletBridge.getCurrentMIDlet();
        waitShown(app.get_lstMain());
    }

    /** Selects entry in list and presses command on it. */
    void choose(List list, String entry, Command command) {
        select(list, entry);
        key(command, list);
    }

    private static void select(List list, String entry) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                list.setSelectedIndex(i, true);
                return;
            }
        }
        fail("no entry " + entry);
    }

    /**
     * Runs a key press on the display's event thread, as the phone does, and waits for it: screens
     * it sets change after it returns.
     */
    void onKeys(Runnable press) {
        boolean[] done = new boolean[1];
        app.getDisplay().callSerially(() -> {
            try {
                press.run();
            } finally {
                done[0] = true;
            }
        });
        assertTrue("key not handled", waitUntil(() -> done[0]));
    }

    void key(Command command, Displayable screen) {
        onKeys(() -> app.commandAction(command, screen));
    }

    void menu(String entry) {
        choose(app.get_lstMain(), entry, List.SELECT_COMMAND);
    }

    void open(String entry) {
        menu("Open Sura");
        choose(app.get_lstSura(), entry, app.get_cmdSuraOk());
    }

    /** Opens the first sura since the start, where opening starts reciting, and stops it. */
    void openSilent(String entry) {
        open(entry);
        verseKey(app.get_cmdRecite());
    }

    void verseKey(Command command) {
        key(command, app.get_frmVerseDisplay());
    }

    String label() {
        return app.get_txtVerse().getLabel();
    }

    Displayable waitShown(Displayable expected) {
        assertTrue("expected " + expected + ", shown " + app.getDisplay().getCurrent(),
                waitUntil(() -> app.getDisplay().getCurrent() == expected));
        return expected;
    }

    /** Waits for the alert and returns its message. */
    String alert() {
        waitShown(app.get_frmAlert());
        return app.get_frmAlert().getString();
    }

    /** Waits, as recitation moves on, until the verse label reads expected. */
    void waitLabel(String expected) {
        waitUntil(() -> expected.equals(label()));
        assertEquals(expected, label());
    }

    /**
     * Picks a command from the host's Menu over the verse form, as the phone's keys do: the menu
     * is the current screen while the command runs, then goes back to the form.
     */
    void verseMenu(String label) {
        waitShown(app.get_frmVerseDisplay());
        onKeys(() -> CommandManager.getInstance().commandAction(CommandManager.CMD_MENU));
        waitUntil(() -> app.getDisplay().getCurrent() != app.get_frmVerseDisplay());
        List menu = (List) app.getDisplay().getCurrent();
        select(menu, label);
        CommandListener host = (CommandListener) hidden(menu, "getCommandListener");
        onKeys(() -> host.commandAction(List.SELECT_COMMAND, menu));
    }

    /** The commands on a screen: MicroEmulator keeps them, MIDP shows no getter. */
    static Vector commands(Displayable screen) {
        return (Vector) hidden(screen, "getCommands");
    }

    private static Object hidden(Displayable screen, String getter) {
        try {
            Method method = Displayable.class.getDeclaredMethod(getter);
            method.setAccessible(true);
            return method.invoke(screen);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Polls condition for up to five seconds and returns its last value. */
    static boolean waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            sleep(50);
        }
        return condition.getAsBoolean();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
