/*
 * Shows one chapter at a time. showChapter stores the chapter's text, and layoutPages splits it
 * with splitPages, then picks the page that holds a given text offset. pageChanged saves that
 * page's offsets, reports its 1-based number and redraws. openChapter, together with
 * pendingChapter and pendingPos, lets a chapter that had to be loaded open later at the spot first
 * asked for. Until an init method runs, no chapter or page exists, paging returns false and
 * nothing is drawn.
 */
package com.nordelor.changreader.ui.view.readview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.nordelor.changreader.R;
import com.nordelor.changreader.bean.BookReadContent;
import com.nordelor.changreader.listener.ReaderListener;
import com.nordelor.changreader.utils.BookContentCache;
import com.nordelor.changreader.utils.ReaderSettings;
import com.nordelor.changreader.utils.ScreenUtils;
import com.nordelor.changreader.utils.ThemeBitmapUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The reader's page view. It lays the text of one chapter out into pages that fit the view, draws
 * the current page with the chapter title, page number, battery and time, and saves the read
 * position as pages turn. Chapters are 1-based and their text comes from BookContentCache; a
 * chapter that is not cached is asked for with onLoadChapterFailure, and the caller comes back
 * through jumpToChapter or showStatus. Subclasses turn the pages from touches.
 */
public abstract class BaseReadView extends View {

    /**
     * Two ideographic spaces put before every paragraph. splitPages subtracts its length when it
     * maps line positions back to text offsets, so the indent never counts as text.
     */
    private static final String INDENT = "\u3000\u3000";
    /**
     * The theme number that applyTheme treats as night, which selects the night text colour. Every
     * other number gets the day colour.
     */
    private static final int NIGHT_THEME = 5;

    /** false until the first init. */
    public boolean isPrepared = false;

    /**
     * Told of chapter changes, page changes and chapters missing from the cache.
     */
    protected final ReaderListener listener;
    protected boolean isShowingMenu;
    protected boolean isShowingAD;
    protected boolean isSpeechBook;

    private final String bookId;
    private final List<BookReadContent.BookRead.Chapter> chapters;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint statusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Space in px kept on every side, with the text area and the status rows drawn inside it.
     */
    private final int margin;

    // The chapter shown (0 while none is), its text, its pages and the current page.
    private int curChapter;
    private String content = "";
    private List<Page> pages = new ArrayList<>();
    private int curPage;
    // The chapter last asked for with onLoadChapterFailure, and where it opens once it arrives
    // (-1: last page).
    private int pendingChapter;
    private int pendingPos;
    /**
     * Level in percent, which sets how much of the drawn battery is filled. It stays 100 until
     * setBattery is called.
     */
    private int battery = 100;
    private String time;

    /** The lines of one page and the text offsets of its first and last character. */
    private static class Page {
        int start;
        int end;
        List<String> lines = new ArrayList<>();
    }

    public BaseReadView(Context context, String bookId, List<BookReadContent.BookRead.Chapter> chapters,
                        ReaderListener listener) {
        super(context);
        this.bookId = bookId;
        this.chapters = chapters;
        this.listener = listener;
        margin = getResources().getDimensionPixelSize(R.dimen.read_margin);
        statusPaint.setTextSize(getResources().getDimension(R.dimen.read_status_text_size));
        textPaint.setTextSize(ReaderSettings.getInstance().getFontSize());
        // Formats the clock as "HH:mm", for example 09:05, until setTime replaces it.
        time = new SimpleDateFormat("HH:mm").format(new Date());
    }

    /**
     * Opens the book at its saved read position (chapter 1 when none is saved).
     */
    public void init(int theme) {
        // prepare runs first so the colours and background are set before the first page is laid
        // out and drawn.
        prepare(theme);
        int[] position = ReaderSettings.getInstance().getReadPosition(bookId);
        // position[0] is the saved chapter and position[1] the offset it opens at, and
        // savedChapter clamps the chapter into range.
        openChapter(savedChapter(position), position[1]);
    }

    public void init(int theme, int chapter) {
        prepare(theme);
        // Offset 0 opens the chapter at its first page.
        openChapter(chapter, 0);
    }

    /**
     * Like init, for a chapter whose text the server sent as a status: fromLastUpdate opens that
     * chapter; otherwise the saved position opens, with the text if it is in this chapter.
     */
    public void initWithStatus(int theme, int chapter, String text, boolean fromLastUpdate) {
        prepare(theme);
        int[] position = ReaderSettings.getInstance().getReadPosition(bookId);
        if (fromLastUpdate) {
            showChapter(chapter, text, 0);
        } else if (savedChapter(position) == chapter) {
            showChapter(chapter, text, position[1]);
        } else {
            // Status text for any other chapter is ignored, and the saved chapter opens from the
            // cache. That may ask for the chapter through onLoadChapterFailure.
            openChapter(savedChapter(position), position[1]);
        }
    }

    /**
     * Shows the chapter with the given text instead of cached text.
     */
    public void showStatus(String text, int chapter) {
        // If this is the chapter last asked for, it opens where that request wanted, for example
        // the last page after paging back. Any other chapter opens at its first page.
        showChapter(chapter, text, chapter == pendingChapter ? pendingPos : 0);
    }

    public void jumpToChapter(int chapter) {
        // Chooses the offset the same way as showStatus, but reads the text from the cache, so a
        // chapter that is still missing is asked for again.
        openChapter(chapter, chapter == pendingChapter ? pendingPos : 0);
    }

    /**
     * Moves one page on, into the next chapter after the last page. Returns false when the page
     * does not move: at the end of the last chapter, or while the next chapter is being loaded.
     */
    public boolean nextPage() {
        // pages is empty only before the first chapter is shown, because splitPages always returns
        // at least one page.
        if (pages.isEmpty()) {
            return false;
        }
        if (curPage < pages.size() - 1) {
            curPage++;
            pageChanged();
            return true;
        }
        // Stops at the last chapter: with 30 chapters, the last page of chapter 30 returns false.
        // A next chapter that is not cached is asked for, and the page stays until it is
        // delivered.
        return curChapter < chapters.size() && openChapter(curChapter + 1, 0);
    }

    /**
     * Moves one page back, to the last page of the previous chapter before the first page.
     */
    public boolean prePage() {
        if (pages.isEmpty()) {
            return false;
        }
        if (curPage > 0) {
            curPage--;
            pageChanged();
            return true;
        }
        // Offset -1 makes layoutPages keep the last page, so paging back lands at the end of the
        // previous chapter. If that chapter must be loaded first, -1 waits in pendingPos.
        return curChapter > 1 && openChapter(curChapter - 1, -1);
    }

    /**
     * The text of the current page.
     */
    public String getCurPageLineStr() {
        StringBuilder builder = new StringBuilder();
        if (!pages.isEmpty()) {
            for (String line : pages.get(curPage).lines) {
                builder.append(line);
            }
        }
        return builder.toString();
    }

    /**
     * Lays the chapter out again with the body text size in px, keeping the page being read.
     */
    public void setFontSize(int size) {
        textPaint.setTextSize(size);
        if (!pages.isEmpty()) {
            // Keeps the start offset of the current page, so after the relayout the page holding
            // that character is shown even though page numbers shift.
            layoutPages(pages.get(curPage).start);
        }
    }

    /**
     * Switches to the night colours or back to the saved reading theme, and saves the mode.
     */
    public void setNightMode(boolean isNight) {
        ReaderSettings.getInstance().setNightMode(isNight);
        // Applies whatever theme is read back after the mode is saved, and applyTheme gives only
        // NIGHT_THEME the night colour.
        applyTheme(ReaderSettings.getInstance().getReadTheme());
    }

    public void setBattery(int level) {
        battery = level;
        invalidate();
    }

    public void setTime(String time) {
        this.time = time;
        invalidate();
    }

    public void setIsShowingMenu(boolean isShowingMenu) {
        this.isShowingMenu = isShowingMenu;
    }

    public void setIsShowingAD(boolean isShowingAD) {
        this.isShowingAD = isShowingAD;
    }

    public void setIsSpeechBook(boolean isSpeechBook) {
        this.isSpeechBook = isSpeechBook;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!pages.isEmpty()) {
            // Pages laid out before the view had a size used the screen size. The first real size,
            // and any later change, lays them out again around the same offset.
            layoutPages(pages.get(curPage).start);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float statusSize = statusPaint.getTextSize();
        if (curChapter > 0 && curChapter <= chapters.size()) {
            // Chapters are 1-based, so chapter n's title is at index n - 1, and 0 means no chapter
            // is shown yet.
            canvas.drawText(chapters.get(curChapter - 1).title, margin, margin + statusSize, statusPaint);
        }
        if (pages.isEmpty()) {
            return;
        }
        // The first body baseline sits two status text heights below the top margin plus one body
        // text height, clear of the title row.
        float y = margin + statusSize * 2 + textPaint.getTextSize();
        for (String line : pages.get(curPage).lines) {
            canvas.drawText(line, margin, y, textPaint);
            y += lineHeight();
        }
        // Battery outline filled to its level, then the time, and the page number on the right.
        float bottom = getHeight() - margin;
        float batteryWidth = statusSize * 2;
        statusPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(margin, bottom - statusSize, margin + batteryWidth, bottom, statusPaint);
        // Switching back to FILL makes the level bar solid, and also the time, page number and
        // next title drawn with this paint.
        statusPaint.setStyle(Paint.Style.FILL);
        // The fill width scales with the level. At battery 40 with a 20 px status size, the
        // outline is 40 px wide and the fill 16 px.
        canvas.drawRect(margin, bottom - statusSize, margin + batteryWidth * battery / 100f, bottom, statusPaint);
        canvas.drawText(time, margin + batteryWidth + statusSize / 2, bottom, statusPaint);
        // Shows the 1-based page over the page count, for example 3/12, placed flush right by
        // measuring its width.
        String number = (curPage + 1) + "/" + pages.size();
        canvas.drawText(number, getWidth() - margin - statusPaint.measureText(number), bottom, statusPaint);
    }

    private void prepare(int theme) {
        isPrepared = true;
        applyTheme(theme);
    }

    private void applyTheme(int theme) {
        int color = getResources().getColor(theme == NIGHT_THEME ? R.color.read_text_night : R.color.read_text_day);
        textPaint.setColor(color);
        statusPaint.setColor(color);
        // The background for this theme number comes from ThemeBitmapUtil, and the text colour is
        // set here.
        ThemeBitmapUtil.setBackground(theme, this);
        invalidate();
    }

    private int savedChapter(int[] position) {
        // Clamps the saved chapter into 1 through chapters.size(). A saved 0 becomes 1, and 40 in
        // a 30-chapter book becomes 30.
        return Math.max(1, Math.min(position[0], chapters.size()));
    }

    /**
     * Shows the chapter from the cache at the page holding text offset pos (-1: the last page),
     * or asks for it with onLoadChapterFailure and returns false when it is not cached.
     */
    private boolean openChapter(int chapter, int pos) {
        String text = BookContentCache.getInstance().get(bookId, chapter);
        if (text == null) {
            // Remembered so that the delivery of this chapter through jumpToChapter or showStatus
            // opens at the same offset.
            pendingChapter = chapter;
            pendingPos = pos;
            listener.onLoadChapterFailure(chapter);
            return false;
        }
        showChapter(chapter, text, pos);
        return true;
    }

    private void showChapter(int chapter, String text, int pos) {
        // Clears the request, so after a chapter is shown a later delivery opens at offset 0 until
        // a new request is made.
        pendingChapter = 0;
        curChapter = chapter;
        // Null text becomes one empty page, which shows no lines.
        content = text == null ? "" : text;
        // Reported before layout, so the listener hears of the chapter before onPageChanged.
        listener.onChapterChanged(chapter);
        layoutPages(pos);
    }

    private void layoutPages(int pos) {
        pages = splitPages(content);
        curPage = pages.size() - 1;
        // Walks back from the last page to the first page that starts at or before pos. With page
        // starts 0, 300 and 620 and pos 450, page index 1 is chosen. With pos -1 the last page
        // stays.
        while (pos >= 0 && curPage > 0 && pages.get(curPage).start > pos) {
            curPage--;
        }
        pageChanged();
    }

    private void pageChanged() {
        Page page = pages.get(curPage);
        // Saves the chapter and the page's start and end offsets on every page turn and relayout.
        ReaderSettings.getInstance().saveReadPosition(bookId, curChapter, page.start, page.end);
        // Reports the page 1-based, so the first of 12 pages arrives as 1 and 12.
        listener.onPageChanged(curPage + 1, pages.size());
        invalidate();
    }

    private int lineHeight() {
        // A line and half a line of spacing.
        return (int) (textPaint.getTextSize() * 1.5f);
    }

    /**
     * Breaks each paragraph (one text line, trimmed and indented) into lines of the view's width
     * and fills pages of the view's height. The screen size stands in before the view is laid out.
     * There is always at least one page.
     */
    private List<Page> splitPages(String text) {
        int statusSize = (int) statusPaint.getTextSize();
        int width = (getWidth() > 0 ? getWidth() : ScreenUtils.getScreenWidth()) - 2 * margin;
        // Four status text heights are kept for the title above and the status row below.
        int height = (getHeight() > 0 ? getHeight() : ScreenUtils.getScreenHeight()) - 2 * margin - 4 * statusSize;
        // At least one line per page. For example, 1200 px of height with 40 px text and 60 px
        // lines gives 20 lines.
        int linesPerPage = Math.max(1, height / lineHeight());
        List<Page> result = new ArrayList<>();
        Page page = new Page();
        result.add(page);
        int start = 0;
        while (start < text.length()) {
            // Each paragraph runs up to the next newline, or to the end of the text for the last
            // one.
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            int s = start;
            int e = end;
            // Trims the paragraph in place, so s and e stay offsets into the whole text for the
            // page offsets.
            while (s < e && Character.isWhitespace(text.charAt(s))) {
                s++;
            }
            while (e > s && Character.isWhitespace(text.charAt(e - 1))) {
                e--;
            }
            String paragraph = INDENT + text.substring(s, e);
            // The s < e test skips blank and whitespace-only lines, so they add no lines and leave
            // no gap.
            for (int i = 0; s < e && i < paragraph.length(); ) {
                // breakText counts how many characters from i fit in the width. At least one is
                // taken, so a glyph wider than the line cannot stop the loop.
                int count = Math.max(1, textPaint.breakText(paragraph, i, paragraph.length(), true, width, null));
                // A new page starts only when a line must go on it, so no empty trailing page is
                // made.
                if (page.lines.size() == linesPerPage) {
                    page = new Page();
                    result.add(page);
                }
                if (page.lines.isEmpty()) {
                    // Maps a paragraph index to a text offset by dropping the indent. With s 10, a
                    // line starting at i 5 starts at offset 13, and i 0 maps to s itself.
                    page.start = s + Math.max(0, i - INDENT.length());
                }
                page.lines.add(paragraph.substring(i, i + count));
                i += count;
                page.end = s + Math.max(0, i - INDENT.length());
            }
            // Skips past the newline, so text ending in a newline ends the loop without an extra
            // paragraph.
            start = end + 1;
        }
        return result;
    }
}
