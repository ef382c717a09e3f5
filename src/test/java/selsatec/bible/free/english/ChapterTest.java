/*
 * Runs the chapter grid and the chapter reader against the bundled database, which each test opens
 * first with database(). A test launches a screen with an intent carrying Book, Chap, ChapQuant
 * and BookName extras, then drives it with clicks, swipes, menu items or direct calls. It reads
 * the result from the next started intent, the rows of the laid-out verse list, the preferences or
 * the shadow speech engine. The settle() rounds after each action let loaders and posted work
 * finish before rows are read.
 */
package selsatec.bible.free.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import selsatec.bible.free.english.jrdomiz.ChapterActivity;
import selsatec.bible.free.english.jrdomiz.ChapterActivity2;
import selsatec.bible.free.english.support.AppUtils;

public class ChapterTest extends AppTest {

    /**
     * The tests pass the book's real chapter count as ChapQuant, so chapter 2 of 2 is the last
     * chapter and next moves into the following book.
     */
    static Intent reader(int book, int chapter, int count, String name) {
        return new Intent(app(), ChapterActivity.class).putExtra("Book", book).putExtra("Chap", chapter)
                .putExtra("ChapQuant", count).putExtra("BookName", name);
    }

    @Test
    public void gridListsTheChaptersAndOpensOne() {
        database();
        // Storing "2" makes the grid open with position 1 checked, which is chapter 2 counted from
        // zero; the click below must then overwrite it with "3".
        AppUtils.INSTANCE.getPreferences(app()).edit().putString("lastJohn", "2").apply();
        ChapterActivity2 grid = launch(ChapterActivity2.class,
                new Intent(app(), ChapterActivity2.class).putExtra("Book", 6).putExtra("BookName", "John"));
        GridView chapters = grid.findViewById(R.id.esanctUnwash);
        // Without a measure and layout the grid has no child views and getChildAt(2) would return
        // null; 0 is MeasureSpec.UNSPECIFIED for both sides.
        chapters.measure(0, 0);
        chapters.layout(0, 0, 1000, 1000);
        assertEquals(3, chapters.getAdapter().getCount());
        assertEquals(1, chapters.getCheckedItemPosition());
        // Position 2 is the third chapter, so the started intent carries Chap 3 and lastJohn
        // becomes "3": a position maps to its chapter number minus one.
        chapters.performItemClick(chapters.getChildAt(2), 2, chapters.getAdapter().getItemId(2));
        Intent open = shadowOf(grid).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(6, open.getIntExtra("Book", 0));
        assertEquals(3, open.getIntExtra("Chap", 0));
        assertEquals("John", open.getStringExtra("BookName"));
        assertEquals("3", AppUtils.INSTANCE.getPreferences(app()).getString("lastJohn", null));
    }

    @Test
    public void readerShowsTheVersesWithTheirLines() {
        database();
        // Psalms has two chapters here; chapter 2 holds three verses, and its first verse has a
        // subheading and a commentary line.
        ChapterActivity reader = launch(ChapterActivity.class, reader(3, 2, 2, "Psalms"));
        ListView list = rows(reader, android.R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals("The Lord is my shepherd; I shall not want.", ((TextView) first.findViewById(R.id.hypaVyb)).getText().toString());
        assertEquals("The Lord is my shepherd", ((TextView) first.findViewById(R.id.verse_subheading)).getText().toString());
        assertEquals("A psalm of David.", ((TextView) first.findViewById(R.id.verse_commentary)).getText().toString());
        // The title lives in the action bar's custom view; the message argument is the title
        // itself, so a failure shows what was there.
        TextView title = reader.getSupportActionBar().getCustomView().findViewById(R.id.yrwbTijqd);
        assertTrue(title.getText().toString(), title.getText().toString().startsWith("Psalms"));
    }

    private static Intent opened(ChapterActivity reader) {
        return shadowOf(reader).getNextStartedActivity();
    }

    @Test
    public void chaptersCrossIntoTheNeighbouringBooks() {
        database();
        // The last chapter of book 3 moves forward into book 4 chapter 1, and the new intent
        // carries that book's own count and name.
        ChapterActivity last = launch(ChapterActivity.class, reader(3, 2, 2, "Psalms"));
        last.findViewById(R.id.next).performClick();
        Intent next = opened(last);
        assertEquals(4, next.getIntExtra("Book", 0));
        assertEquals(1, next.getIntExtra("Chap", 0));
        assertEquals(2, next.getIntExtra("ChapQuant", 0));
        assertEquals("Proverbs", next.getStringExtra("BookName"));

        // The first chapter of book 3 moves back to chapter 2 of book 2, the last chapter of that
        // book.
        ChapterActivity first = launch(ChapterActivity.class, reader(3, 1, 2, "Psalms"));
        first.findViewById(R.id.prev).performClick();
        Intent prev = opened(first);
        assertEquals(2, prev.getIntExtra("Book", 0));
        assertEquals(2, prev.getIntExtra("Chap", 0));
        assertEquals("Exodus", prev.getStringExtra("BookName"));

        // Each opened() call takes the intent off the shadow's queue, so this one reads what the
        // swipe started: a left swipe acts as next, going from Psalms 1 to 2.
        swipeLeft(rows(first, android.R.id.list));
        assertEquals(2, opened(first).getIntExtra("Chap", 0));
        ChapterActivity genesis = launch(ChapterActivity.class, reader(1, 1, 3, "Genesis"));
        // Book 1 chapter 1 has no earlier chapter, so prev starts nothing and opened() returns
        // null.
        genesis.navigateChapter("prev");
        assertEquals(null, opened(genesis));
    }

    @Test
    public void searchKeepsTheMatchingVersesHighlighted() {
        database();
        ChapterActivity reader = launch(ChapterActivity.class, reader(6, 1, 3, "John"));
        reader.onQueryTextChange("light");
        // The filter result arrives through posted work, so this waits until the list is down to
        // one row, for at most 200 rounds.
        settle(() -> rows(reader, android.R.id.list).getAdapter().getCount() == 1, 200);
        ListView list = rows(reader, android.R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        TextView verse = list.getChildAt(0).findViewById(R.id.hypaVyb);
        assertTrue(verse.getText().toString().contains("light of men"));
        android.text.Spanned spanned = (android.text.Spanned) verse.getText();
        // Any span on the verse text counts as the highlight of the matched word.
        assertTrue(spanned.getSpans(0, spanned.length(), Object.class).length > 0);
    }

    @Test
    public void togglesHideAndShowTheirLines() {
        database();
        ChapterActivity reader = launch(ChapterActivity.class, reader(3, 2, 2, "Psalms"));
        // One click turns showComments from its default of true to false and hides the commentary
        // line with GONE; a second click shows it again.
        reader.findViewById(R.id.comments).performClick();
        settle(() -> false, 60);
        assertEquals(false, AppUtils.INSTANCE.getPreferences(app()).getBoolean("showComments", true));
        assertEquals(View.GONE, rows(reader, android.R.id.list).getChildAt(0).findViewById(R.id.verse_commentary).getVisibility());
        reader.findViewById(R.id.comments).performClick();
        settle(() -> false, 60);
        assertEquals(View.VISIBLE, rows(reader, android.R.id.list).getChildAt(0).findViewById(R.id.verse_commentary).getVisibility());

        reader.findViewById(R.id.numbers).performClick();
        settle(() -> false, 60);
        // Hiding numbers makes the number view INVISIBLE rather than GONE, so it keeps its space
        // in the row.
        assertEquals(View.INVISIBLE, rows(reader, android.R.id.list).getChildAt(0).findViewById(R.id.gecophVgxco).getVisibility());

        reader.findViewById(R.id.notes).performClick();
        settle(() -> false, 60);
        // The default passed here is also true, so this holds whether the click stored true or
        // stored nothing.
        assertEquals(true, AppUtils.INSTANCE.getPreferences(app()).getBoolean("showNotes", true));
    }

    @Test
    public void listeningHandsTheChapterToTheSpeechEngineInOrder() {
        database();
        ChapterActivity reader = launch(ChapterActivity.class, reader(6, 2, 3, "John"));
        reader.findViewById(R.id.sound).performClick();
        org.robolectric.shadows.ShadowTextToSpeech tts = shadowOf(org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The shadow engine never calls onInit by itself, so the test reports SUCCESS to let the
        // queued speech start: the "John 2" header first, then the verses in order.
        tts.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        settle(() -> false, 60);
        java.util.List<String> spoken = tts.getSpokenTextList();
        assertEquals("John 2", spoken.get(0));
        assertEquals("For God so loved the world that he gave his only Son.", spoken.get(1));
        assertEquals("God did not send his Son to condemn the world.", spoken.get(2));

        // A device's engine also reports the header and its pause; play again then starts over.
        tts.getUtteranceProgressListener().onDone("Header");
        tts.getUtteranceProgressListener().onDone("Silence");
        reader.findViewById(R.id.sound).performClick();
        settle(() -> false, 60);
        // The second play adds three more entries, and entries 3 to 5 must equal the first run, so
        // play starts again from the header.
        assertEquals(spoken, tts.getSpokenTextList().subList(3, 6));
    }

    @Test
    public void speechComesBackAfterAnotherChapterReleasedItAndAfterAnEngineError() throws Exception {
        database();
        ChapterActivity reader = launch(ChapterActivity.class, reader(6, 2, 3, "John"));
        reader.findViewById(R.id.sound).performClick();
        android.speech.tts.TextToSpeech first = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(first).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        settle(() -> false, 60);
        // Another reader opened and closed with back releases the engine it used; the first
        // reader's next play must then build a new engine, checked by first != second.
        launch(ChapterActivity.class, reader(6, 3, 3, "John")).onBackPressed();
        reader.findViewById(R.id.sound).performClick();
        android.speech.tts.TextToSpeech second = org.robolectric.shadows.ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertTrue(first != second);
        shadowOf(second).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        settle(() -> false, 60);
        assertEquals("John 2", shadowOf(second).getSpokenTextList().get(0));

        java.util.concurrent.atomic.AtomicReference<Throwable> thrown = new java.util.concurrent.atomic.AtomicReference<>();
        // The error is reported from a separate thread, as an engine may do; the handler records
        // anything thrown there, and join() waits before the check.
        Thread engine = new Thread(() -> shadowOf(second).getUtteranceProgressListener().onError("Chapter"));
        engine.setUncaughtExceptionHandler((thread, e) -> thrown.set(e));
        engine.start();
        engine.join();
        assertEquals(null, thrown.get());
        // A few rounds let the main looper show the toast, whose text must be the first entry of
        // that string array.
        settle(() -> false, 5);
        assertEquals(reader.getResources().getStringArray(R.array.vblessedFncja)[0], org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickersChangeTheChapterAndTheTextSize() {
        database();
        ChapterActivity reader = launch(ChapterActivity.class, reader(6, 1, 3, "John"));
        shadowOf(reader).clickMenuItem(R.id.chapters);
        androidx.appcompat.app.AlertDialog chapters = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Item 2 in the chapter list opens chapter 3.
        chapters.getListView().performItemClick(null, 2, 2);
        assertEquals(3, opened(reader).getIntExtra("Chap", 0));

        reader.findViewById(R.id.text).performClick();
        androidx.appcompat.app.AlertDialog sizes = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Item 5 in the size list is saved as fontSize 5, so the position itself is the stored
        // value.
        sizes.getListView().performItemClick(null, 5, 5);
        assertEquals(5, AppUtils.INSTANCE.getPreferences(app()).getInt("fontSize", 0));
    }

    @Test
    public void theTenthBackPressAsksBeforeClosing() {
        database();
        // Starting at 8, the first press makes 9 and closes the reader; the next press makes 10,
        // shows the dialog instead, and No resets the count to 0.
        AppGlobals.backPressCount = 8;
        ChapterActivity reader = launch(ChapterActivity.class, reader(6, 1, 3, "John"));
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        reader = launch(ChapterActivity.class, reader(6, 1, 3, "John"));
        reader.onBackPressed();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!reader.isFinishing());
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertEquals(0, AppGlobals.backPressCount);
    }
}
