/*
 * Checks the book reader for book `b1002`, opened from its detail screen: page and chapter turns
 * by tap, touch and volume keys, and the font, brightness and night settings. It also covers the
 * chapter list round trip, reopening at the saved position, the book's two ends, and the shelf
 * offer on back. Progress is read through `position()`, the saved reading position. The tests rely
 * on it being stored as `[chapter, start]` after every turn. `key` sends a down and up pair and
 * then settles, so each key press has taken effect before the next assertion.
 */
package com.nordelor.changreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordelor.changreader.ui.activity.BookReadActivity;
import com.nordelor.changreader.ui.activity.ChapterListActivity;
import com.nordelor.changreader.ui.view.readview.BaseReadView;
import com.nordelor.changreader.utils.BookContentCache;
import com.nordelor.changreader.utils.BookDbUtils;
import com.nordelor.changreader.utils.ReaderSettings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class ReaderJobsTest extends ReaderScreens {

    @Test
    public void readerTurnsPagesAndChaptersAndOffersTheShelfOnBack() throws Exception {
        BookReadActivity reader = open().get();
        BaseReadView page = page(reader);
        // The book opens on chapter 1 at its first page.
        assertTrue(page.getCurPageLineStr().startsWith("\u3000\u3000青岚山终年云雾缭绕"));
        prefetched("b1002");
        // `prefetched` loads the book's chapters. Nothing is cached for a chapter 4, which the
        // book does not have.
        assertNull(BookContentCache.getInstance().get("b1002", 4));

        // A tap at 90% of the width turns forward within chapter 1, so the chapter stays 1 and the
        // start offset moves past 0.
        tap(page, 0.9f);
        assertEquals(1, position()[0]);
        assertNotEquals(0, position()[1]);
        // A touch toward the top right crosses into chapter 2 at offset 0. The touch toward the
        // lower left then goes back into chapter 1.
        touch(page, 250, 50);
        assertAt(2, 0);
        assertTrue(page.getCurPageLineStr().startsWith("\u3000\u3000从那以后"));
        touch(page, 50, 250);
        assertEquals(1, position()[0]);
        // Volume keys only turn pages once this preference is on. Down goes forward, up goes back.
        PreferenceManager.getDefaultSharedPreferences(reader).edit()
                .putBoolean(reader.getString(R.string.pref_volume_flip_key), true).commit();
        key(reader, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(2, position()[0]);
        key(reader, KeyEvent.KEYCODE_VOLUME_UP);
        // A tap at 10% of the width goes back, landing on chapter 1 at offset 0.
        tap(page, 0.1f);
        assertAt(1, 0);

        String before = page.getCurPageLineStr();
        menu(reader, R.drawable.read_menu_font_icon);
        reader.findViewById(R.id.read_setting_high).performClick();
        int larger = ReaderSettings.getInstance().getFontSize();
        assertEquals(String.valueOf(larger), ((TextView) reader.findViewById(R.id.read_font_size)).getText().toString());
        assertTrue(larger > reader.getResources().getDimensionPixelSize(R.dimen.read_body_text_default_size));
        // A larger font fits fewer characters, so the same position shows a shorter page text.
        assertTrue(page.getCurPageLineStr().length() < before.length());
        item(reader, R.drawable.read_menu_screen_icon).performClick();
        SeekBar light = (SeekBar) reader.findViewById(R.id.read_light_progress);
        assertTrue(light.isShown());
        reader.findViewById(R.id.read_setting_high).performClick();
        assertFalse(ReaderSettings.getInstance().isSystemBrightness());
        int brightness = ReaderSettings.getInstance().getScreenBrightness();
        // The stored brightness is the bar's percent scaled to 0–255 and truncated, e.g. progress
        // 50 gives 127. The window then gets 127/255, about 0.498.
        assertEquals((int) (light.getProgress() / 100f * 255), brightness);
        assertEquals(brightness / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);
        tap(page, 0.5f);
        menu(reader, R.drawable.read_menu_night_icon);
        assertTrue(ReaderSettings.getInstance().isNightMode());
        // Night mode is stored as read theme 5.
        assertEquals(5, ReaderSettings.getInstance().getReadTheme());

        // Back on a book not on the shelf offers to add it. Accepting adds it and finishes the
        // reader.
        key(reader, KeyEvent.KEYCODE_BACK);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(reader.getString(R.string.add_book_shelf_dialog_msg),
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(BookDbUtils.isInShelf("b1002"));
        assertTrue(reader.isFinishing());
    }

    @Test
    public void chapterListHighlightsTheChapterAndTheReaderOpensThePickedOne() throws Exception {
        BookReadActivity reader = open().get();
        prefetched("b1002");
        // Two page turns reach chapter 2, the row the chapter list must highlight.
        page(reader).nextPage();
        page(reader).nextPage();
        menu(reader, R.drawable.read_menu_chapter_icon);
        ShadowActivity.IntentForResult asked = shadowOf(reader).getNextStartedActivityForResult();
        assertEquals(ChapterListActivity.class.getName(), asked.intent.getComponent().getClassName());

        ChapterListActivity list = Robolectric.buildActivity(ChapterListActivity.class, asked.intent).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.chapter_list);
        assertEquals(3, rows.getAdapter().getCount());
        int selected = ContextCompat.getColor(list, R.color.selected_text_color);
        assertEquals("第二章 夜雨听剑", row(rows, 1).getText().toString());
        assertEquals(selected, row(rows, 1).getCurrentTextColor());
        assertNotEquals(selected, row(rows, 0).getCurrentTextColor());

        // Picking row 2 finishes the list with RESULT_OK. Handing that result back moves the
        // reader to chapter 3 at offset 0.
        rows.performItemClick(row(rows, 2), 2, 2);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent result = shadowOf(list).getResultIntent();
        shadowOf(reader).receiveResult(asked.intent, Activity.RESULT_OK, result);
        settle();
        assertAt(3, 0);
        assertTrue(page(reader).getCurPageLineStr().startsWith("\u3000\u3000三年很快过去了"));
    }

    @Test
    public void reopeningTheBookLoadsItsSavedChapterAndLandsOnTheSavedPage() throws Exception {
        ActivityController<BookReadActivity> first = open();
        prefetched("b1002");
        // Three forward taps end in chapter 2. That position is saved when the activity is torn
        // down.
        for (int i = 0; i < 3; i++) {
            tap(page(first.get()), 0.9f);
        }
        String reading = page(first.get()).getCurPageLineStr();
        int[] saved = position();
        assertEquals(2, saved[0]);
        first.pause().stop().destroy();
        // Clearing the content cache makes the reopened reader load the chapter again, not reuse
        // memory.
        BookContentCache.getInstance().clearCache();

        BookReadActivity again = open().get();
        assertEquals(reading, page(again).getCurPageLineStr());
        assertArrayEquals(saved, position());

        serverUnreachable();
        // With the server unreachable, the reader opened by the same intent must still reach the
        // saved page from stored content.
        BookReadActivity offline = Robolectric.buildActivity(BookReadActivity.class, first.getIntent()).setup().get();
        assertTrue(settleUntil(() -> reading.equals(page(offline).getCurPageLineStr())));
    }

    @Test
    public void pagesCrossChaptersAndStopAtTheBooksEnds() throws Exception {
        BaseReadView page = page(open().get());
        prefetched("b1002");
        // The first page of the book has no previous page.
        assertFalse(page.prePage());
        int turns = 0;
        while (page.nextPage()) {
            turns++;
            settle();
        }
        assertEquals(3, position()[0]);
        // Five forward turns reach the last page of chapter 3. The same number back returns to
        // chapter 1 at offset 0.
        assertEquals(5, turns);
        assertTrue(page.getCurPageLineStr().endsWith("九百九十九级石阶。"));
        for (int i = 0; i < turns; i++) {
            assertTrue(page.prePage());
        }
        assertFalse(page.prePage());
        assertAt(1, 0);
    }

    @Test
    public void backLeavesAShelvedBookAndCancelKeepsTheShelf() throws Exception {
        BookReadActivity reader = open().get();
        // The dialog is shown before finishing. Cancel finishes without adding the book to the
        // shelf.
        key(reader, KeyEvent.KEYCODE_BACK);
        assertFalse(reader.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(reader.isFinishing());
        assertFalse(BookDbUtils.isInShelf("b1002"));

        ShadowDialog.reset();
        // Adding the book from its detail screen means back finishes at once, with no dialog.
        detail("b1002", "31002").get().findViewById(R.id.activity_book_detail_add_shelf_bt).performClick();
        settle();
        BookReadActivity shelved = open().get();
        key(shelved, KeyEvent.KEYCODE_BACK);
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(shelved.isFinishing());

        // Opened by id, as the shelf opens a book, with the book no longer on the shelf.
        BookReadActivity byId = Robolectric.buildActivity(BookReadActivity.class, new Intent(shelved, BookReadActivity.class)
                .putExtra("book_id", "b1003").putExtra("book_title", "江城小医馆").putExtra("bId", "31003")).setup().get();
        key(byId, KeyEvent.KEYCODE_BACK);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(byId.isFinishing());
    }

    private static ActivityController<BookReadActivity> open() throws Exception {
        return readFrom(detail("b1002", "31002").get(), R.id.activity_book_detail_read_bt);
    }

    private static void assertAt(int chapter, int start) {
        assertEquals(chapter, position()[0]);
        assertEquals(start, position()[1]);
    }

    private static int[] position() {
        // Returns the saved position of `b1002` as `[chapter, start]`.
        return ReaderSettings.getInstance().getReadPosition("b1002");
    }

    private static TextView row(ListView rows, int position) {
        // Builds a fresh row view from the adapter, so the text color reflects the adapter's
        // highlight rule, not on-screen state.
        return (TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.chapter_title);
    }

    private static void key(Activity activity, int code) {
        // Both down and up are sent, since a handler may act on either event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        settle();
    }
}
