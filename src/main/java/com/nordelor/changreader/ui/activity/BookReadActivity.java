/*
 * Shows a book for reading and drives its reading tools. initData reads the book id and flags from
 * the launch intent. initPresenter asks BookReadPresenter for the chapter list and chapter text,
 * which go to a SwipeReadView that calls back through ReaderListener on chapter changes, page
 * changes and taps. A floating menu opens panels for brightness and font size, a night toggle,
 * whole-book caching, a chapter list and read-aloud. Read-aloud splits the current page into
 * sentences and speaks them one at a time, advances on events posted to this activity, and pauses
 * during phone calls. initData must run before initViews, because the views, the presenter and the
 * first chapter request all use the id and flags it sets.
 */
package com.nordelor.changreader.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nordelor.changreader.R;
import com.nordelor.changreader.api.AdApi;
import com.nordelor.changreader.api.BookApi;
import com.nordelor.changreader.api.BookInfoApi;
import com.nordelor.changreader.api.ClientFactory;
import com.nordelor.changreader.adapter.SpeakerListAdapter;
import com.nordelor.changreader.application.ChangReaderApplication;
import com.nordelor.changreader.config.AppPaths;
import com.nordelor.changreader.bean.BookDetail;
import com.nordelor.changreader.bean.BookReadContent;
import com.nordelor.changreader.contract.ReadContentContract;
import com.nordelor.changreader.event.CodeEvent;
import com.nordelor.changreader.event.EventPoster;
import com.nordelor.changreader.event.FlaggedStringPair;
import com.nordelor.changreader.event.StringPair;
import com.nordelor.changreader.listener.ReaderListener;
import com.nordelor.changreader.presenter.BookReadPresenter;
import com.nordelor.changreader.service.DownloadRequest;
import com.nordelor.changreader.service.DownloadSpeechLibService;
import com.nordelor.changreader.tts.OfflineResources;
import com.nordelor.changreader.tts.TtsConfig;
import com.nordelor.changreader.tts.TtsParams;
import com.nordelor.changreader.tts.TtsSynthesizer;
import com.nordelor.changreader.ui.view.readview.BaseReadView;
import com.nordelor.changreader.ui.view.readview.SwipeReadView;
import com.nordelor.changreader.utils.BookContentCache;
import com.nordelor.changreader.utils.BookDbUtils;
import com.nordelor.changreader.utils.ChapterListCache;
import com.nordelor.changreader.utils.LogUtils;
import com.nordelor.changreader.utils.NetworkUtils;
import com.nordelor.changreader.utils.NotificationUtils;
import com.nordelor.changreader.utils.ReaderSettings;
import com.nordelor.changreader.utils.SDKUtils;
import com.nordelor.changreader.utils.ScreenUtils;
import com.nordelor.changreader.utils.StatusBarUtils;
import com.nordelor.changreader.utils.ThemeBitmapUtil;
import com.nordelor.changreader.utils.ToastUtils;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionButton;
import com.oguzdev.circularfloatingactionmenu.library.FloatingActionMenu;
import com.oguzdev.circularfloatingactionmenu.library.SubActionButton;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookReadActivity extends BaseActivity implements ReadContentContract.View, ReaderListener {


    private FrameLayout contentContainer;

    private BaseReadView readView;
    private String bookId;
    private String bId;
    private String bookTitle;
    private BookDetail detailData;
    private BookReadPresenter readPresenter;

    private FloatingActionButton menuButton;
    private FloatingActionMenu floatingMenu;
    private ImageView[] subMenuIcons;
    private View adView;

    private Animation slideInAnim;
    private Animation slideOutAnim;
    /**
     * Theme index handed to the read view; initData replaces it with the saved theme, and
     * applyTheme sets it to 5 while night mode is on.
     */
    private int readTheme = 3;
    /**
     * Shared with the read view from initViews on; showChapters refills this same list with clear
     * and addAll rather than assigning a new one, so the reference the view was given stays
     * current.
     */
    private List<BookReadContent.BookRead.Chapter> chapters = new ArrayList<>();
    /**
     * 1-based chapter number: chapter n is chapters.get(n - 1), and onActivityResult adds 1 to the
     * 0-based position returned by the chapter list.
     */
    private int chapterIndex = 1;
    /**
     * True when the reader was opened for the newest chapter; showChapters then jumps to the last
     * chapter, and the flag is cleared once the view has been initialised at that chapter.
     */
    private boolean fromLastUpdate = false;
    /**
     * Gate for showReadingPosition and showReadStatus, so only the first chapter result after a
     * reset moves the reader.
     */
    private boolean chapterShown = false;
    private int chapterRetryIndex = 0;

    //亮度设置控件
    private View settingPanel;
    private SeekBar lightSeekBar;
    private TextView fontSizeView;

    private ImageView settingLowIcon;
    private ImageView settingHighIcon;
    private TextView resetDefaultView;

    //语音设置相关控件
    private View listenSettingPanel;
    private SeekBar speechSpeedBar;
    private GridView speakerGrid;
    private SpeakerListAdapter speakerAdapter;
    private TextView quitSpeechView;

    //语音朗读相关字段
    private boolean speechMode;
    /**
     * Set while a speech-data download is pending for this reader; the download-finished and
     * download-failed events are only acted on while it is true.
     */
    private boolean speechDownloading;
    /**
     * Sentences of the page being read aloud, with speechLineIndex pointing at the one being
     * spoken; the code 15 handler advances the index and reloads this list on a page turn.
     */
    private List<String> speechLines = new ArrayList<>();
    private int speechLineIndex = 0;
    /**
     * Created lazily by startSpeech and nulled by releaseSpeech; stopSpeech keeps it, so a later
     * start reuses the same player.
     */
    private TtsSynthesizer speechPlayer;
    private PhoneStateListener phoneListener;


    /**
     * Main-thread handler for the delayed UI steps (menu open, help hide, speech panel hide);
     * onDestroy removes every runnable still pending on it.
     */
    private Handler uiHandler = new Handler();

    /**
     * Each start variant puts its data in intent extras that initData reads back; a BookDetail
     * supplies the id, title and bId itself and overrides the separate id extras.
     */
    public static void start(Context context, BookDetail detailData) {
        context.startActivity(new Intent(context, BookReadActivity.class).putExtra("book_detail", detailData));
    }

    public static void startById(Context context, String bookId, String bookTitle, String bId) {
        context.startActivity(new Intent(context, BookReadActivity.class).putExtra("book_id", bookId)
                .putExtra("book_title", bookTitle).putExtra("bId",bId));
    }

    /**
     * The last_update extra opens the reader at the final chapter of the freshly fetched list
     * instead of at the saved position.
     */
    public static void startWithUpdate(Context context, BookDetail detailData, boolean fromLastUpdate) {
        context.startActivity(new Intent(context, BookReadActivity.class).putExtra("book_detail", detailData)
                .putExtra("last_update", fromLastUpdate));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_book_read;
    }

    @Override
    public void initToolbar() {

    }

    @Override
    public void initViews() {
        // Keeps the screen on while reading and dims the system bars; a custom brightness is
        // applied only when the reader isn't set to follow the system brightness.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        if(!ReaderSettings.getInstance().isSystemBrightness()){
            setScreenBrightness(ReaderSettings.getInstance().getScreenBrightness());
        }

        contentContainer = (FrameLayout) findViewById(R.id.activity_book_read_content);
        progressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        // The view is built before any chapters arrive, with the still-empty list, and is only
        // initialised later by showReadingPosition or showReadStatus.
        readView = new SwipeReadView(this, bookId, chapters, this);
        contentContainer.removeAllViews();
        contentContainer.addView(readView);

        initFloatingMenu();

        //监听电池和时间的变化
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(batteryReceiver, filter);

        // Registered here and unregistered in onDestroy; the @Subscribe handlers below receive
        // speech and message events in between.
        EventPoster.register(this);
        initPresenter();
    }

    private void initPresenter() {
        //初始化P层逻辑
        BookApi bookApi = BookApi.getInstance(ClientFactory.createDefaultClient());
        // The book API uses the default client, while the ad and book-info APIs share the
        // alternate client.
        AdApi adApi = AdApi.create(ClientFactory.createAlternateClient());
        BookInfoApi bookInfoApi = BookInfoApi.getInstance(ClientFactory.createAlternateClient(), "https://reader-api.example");

        readPresenter = new BookReadPresenter(bookApi, adApi, bookInfoApi);
        readPresenter.attachView(this);

        //初始化一些数据
        if (fromLastUpdate) {
            readPresenter.loadChapterList(bookId, bId);
        } else {
            readPresenter.loadChapterListCached(bookId, bId);
        }
        showProgress();
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // The id extras are read first so that startById works; a BookDetail, when present, then
        // overwrites all three values.
        bookId = intent.getStringExtra("book_id");
        bId = intent.getStringExtra("bId");
        bookTitle = intent.getStringExtra("book_title");
        detailData = (BookDetail) intent.getSerializableExtra("book_detail");
        if (detailData != null) {
            bookId = detailData._id;
            bookTitle = detailData.title;
            bId = detailData.bId;
        }
        fromLastUpdate = intent.getBooleanExtra("last_update", false);
        readTheme = ReaderSettings.getInstance().getReadTheme();

        //初始化一些动画
        slideInAnim = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
        slideOutAnim = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
    }

    @Override
    public void showError(String msg) {
        // A failure only clears the loading state and the ad view; unlike showMessage, no text is
        // shown.
        hideProgress();
        hideAdView();
    }

    @Override
    public void showMessage(String msg) {
        hideProgress();
        hideAdView();
        ToastUtils.show(this, msg);
    }

    @Override
    public void complete() {
    }

    @Override
    public void showChapters(List<BookReadContent.BookRead.Chapter> chapters) {
        // A null or empty list keeps any chapters already held, and the no-chapters toast appears
        // only when none have ever been loaded; the progress bar is hidden either way.
        if (chapters != null && chapters.size() > 0) {
            this.chapters.clear();
            this.chapters.addAll(chapters);
            ChapterListCache.put(chapters);
            // Picks the chapter to open. For last_update it is the last chapter. Before the view
            // is first prepared it is the saved position, clamped to the list, so a saved 30 with
            // 25 chapters opens 25. In any other case the chapterIndex already held is kept.
            if (fromLastUpdate) {
                this.chapterIndex = this.chapters.size();
            } else if (!readView.isPrepared) {
                // The view opens at the saved read position, so that chapter is the one to load.
                this.chapterIndex = Math.min(ReaderSettings.getInstance().getReadPosition(bookId)[0], this.chapters.size());
            }
            loadCurrentChapter();
        } else {
            if (this.chapters.isEmpty()) {
                ToastUtils.show(this, "没有找到该书章节信息");
                hideProgress();
            } else {
                hideProgress();
            }
        }
    }

    /**
     * Shows the chapter at once when its text is cached; otherwise it asks the presenter for it,
     * passing the chapter's own bId and its hasContent flag. chapterIndex must lie between 1 and
     * the chapter count, because it is used as index - 1.
     */
    public void loadCurrentChapter() {
        if (BookContentCache.getInstance().get(this.bookId, this.chapterIndex) != null) {
            showReadingPosition(this.chapterIndex);
        } else {
            readPresenter.loadChapterContent(this.bookId, this.bId, this.chapters.get(this.chapterIndex - 1).bId, this.chapterIndex,hasContent(chapterIndex));
        }
    }

    @Override
    public synchronized void showReadingPosition(int chapter) {
        // Only the first call after a reset acts. chapterShown is cleared again only by
        // onLoadChapterFailure and onActivityResult, so results for prefetched chapters don't move
        // the reader.
        if (!chapterShown) {
            chapterShown = true;
            this.chapterIndex = chapter;
            // Before the first layout the view is initialised; afterwards it only jumps to the
            // chapter. For last_update the chapter is passed to init and the flag is cleared, so
            // later results take the plain path.
            if (!readView.isPrepared) {
                if (fromLastUpdate) {
                    fromLastUpdate = false;
                    readView.init(readTheme, chapter);
                } else {
                    readView.init(readTheme);
                }
            } else {
                readView.jumpToChapter(this.chapterIndex);
            }
            hideProgress();
            showReadHelp();
        }
    }

    @Override
    public void showReadStatus(int chapter, String content) {
        // Same gate and flow as showReadingPosition, but the view is given a status text to show
        // for the chapter; fromLastUpdate is passed through on first init and then cleared.
        if (!chapterShown) {
            chapterShown = true;
            this.chapterIndex = chapter;
            if (!readView.isPrepared) {
                readView.initWithStatus(readTheme, chapter, content, fromLastUpdate);
                fromLastUpdate = false;
            } else {
                readView.showStatus(content, chapter);
            }
            hideProgress();
            showReadHelp();
        }
    }

    /**
     * Takes a 1-based chapter number; only a flag value of exactly 1 counts as having content.
     */
    private boolean hasContent(int chapter) {
        return chapters.get(chapter - 1).hasContent == 1;
    }

    @Override
    public void onChapterChanged(int index) {
        LogUtils.info(tag, "onChapterChanged:" + index);
        this.chapterIndex = index;
        // Prefetches the previous chapter and up to three chapters after the current one, skipping
        // the current one and any that are already cached. At chapter 5 of 20 it requests 4, 6, 7
        // and 8. At chapter 1 the i > 0 test drops 0, and at chapter 20 of 20 only 19 stays inside
        // the bound.
        for (int i = index - 1; i <= index + 3 && i <= chapters.size(); i++) {
            if (i > 0 && i != index && BookContentCache.getInstance().get(bookId, i) == null) {
                readPresenter.loadChapterText(bookId, bId, chapters.get(i - 1).bId, i, hasContent(i));
            }
        }
    }

    @Override
    public void onPageChanged(int position, int total) {
        LogUtils.info(tag, "onPageChanged:" + position + "-" + total);
    }

    @Override
    public void onLoadChapterFailure(int chapter) {
        LogUtils.info(tag, "onLoadChapterFailure:" + chapter);
        // Re-opens the gate so the retried chapter can be shown; an out-of-range number only
        // resets the gate and sends no new request.
        chapterShown = false;
        if (chapter > 0 && chapter <= this.chapters.size()) {
            showProgress();
            readPresenter.loadChapterContent(bookId, bId, chapters.get(chapter - 1).bId, chapter, hasContent(chapter));
        }
    }

    @Override
    public void onCenterClick() {
        // The visibility of the menu button stands for the menu's state, so a centre tap toggles
        // it.
        if(isViewVisible(menuButton)){
            setMenuVisible(false);
        }else{
            setMenuVisible(true);
        }
    }

    @Override
    public void onSpeechTap() {
        // Outside speech mode the tap does nothing here. In speech mode it toggles the speech
        // panel, pausing while the panel is open and resuming when it closes.
        if (speechMode) {
            if (listenSettingPanel != null && isViewVisible(listenSettingPanel)) {
                resumeSpeech();
                hideSpeechPanel();
            } else {
                pauseSpeech();
                showSpeechPanel();
            }
        }
    }

    @Override
    public void onReset() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Volume keys are swallowed on press while page flipping is on and nothing is being
            // read aloud, so the system volume stays put; the page turns in onKeyUp.
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (ReaderSettings.getInstance().isVolumeFlipEnabled() && !speechMode) {
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_UP: {
                if (ReaderSettings.getInstance().isVolumeFlipEnabled() && !speechMode) {
                    return true;
                }
                break;
            }
            // Back closes layers in order. First the floating menu closes. Then the speech panel
            // closes and speech resumes, or, with the panel closed, speech itself stops. Last, for
            // a book not on the shelf, the add-to-shelf dialog appears. The default back handling
            // runs only when none of these applies.
            case KeyEvent.KEYCODE_BACK:{
                if(isViewVisible(menuButton)){
                    setMenuVisible(false);
                    return true;
                }

                if(speechMode){
                    if (listenSettingPanel != null && isViewVisible(listenSettingPanel)) {
                        resumeSpeech();
                        hideSpeechPanel();
                        return true;
                    } else {
                        stopSpeech();
                        return true;
                    }
                }else if(!TextUtils.isEmpty(bookId) && !BookDbUtils.isInShelf(bookId)){
                    showAddShelfDialog(detailData);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode){
            // Down turns forward and up turns back. With no break, a VOLUME_DOWN that isn't
            // handled falls into the VOLUME_UP case, whose test is the same and fails too, so it
            // reaches super.
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (!speechMode && ReaderSettings.getInstance().isVolumeFlipEnabled()) {
                    readView.nextPage();
                    return true;
                }
            }
            case KeyEvent.KEYCODE_VOLUME_UP:{
                if (!speechMode && ReaderSettings.getInstance().isVolumeFlipEnabled()) {
                    readView.prePage();
                    return true;
                }
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            // 100 is the request code that initFloatingMenu passes to ChapterListActivity. The
            // returned position is 0-based, so position 4 opens chapter 5. Clearing chapterShown
            // lets the chosen chapter be shown even though one is already on screen.
            case 100:
                if(resultCode == RESULT_OK){
                    chapterIndex = data.getIntExtra("position", 1) + 1;
                    chapterShown = false;
                    loadCurrentChapter();

                }
        }
    }

    /**
     * true clears FLAG_FULLSCREEN and paints the status bar black, which brings the bars back
     * while the menu is up; false sets the flag again and returns to low-profile bars.
     */
    public void setFullScreen(boolean isEnable) {
        if (isEnable) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags &=~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            StatusBarUtils.setColor(this, Color.BLACK);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } else {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attrs);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }

    /**
     * Either button finishes the reader. OK also adds the book to the shelf when a detail is held,
     * and posts the book id and title.
     */
    private void showAddShelfDialog(final BookDetail detailData) {
        new AlertDialog.Builder(context).setTitle(getString(R.string.add_book_shelf_dialog_title))
                .setMessage(getString(R.string.add_book_shelf_dialog_msg))
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Opened by id, the reader has no detail to add, as in startCacheBook.
                        if (detailData != null) {
                            BookDbUtils.addToShelf(detailData);
                        }
                        EventPoster.post(new StringPair(bookId, bookTitle));
                        finish();
                    }
                }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).create().show();
    }

    /**
     * Only acts once adView has been set; the read view's ad flag is cleared along with it.
     */
    private void hideAdView() {
        if (adView != null) {
            adView.setVisibility(View.GONE);
            readView.setIsShowingAD(false);
        }
    }

    /**
     * Shows the help overlay only on the very first read; the flag is cleared before inflating, so
     * later chapter loads won't show it again.
     */
    private void showReadHelp() {
        if (ReaderSettings.getInstance().isFirstRead()) {
            ReaderSettings.getInstance().setFirstRead(false);
            ViewStub stub = (ViewStub) findViewById(R.id.read_help_img_stub);
            // findViewById finds the stub only until it has been inflated, so this check keeps a
            // second call from inflating it again.
            if (stub != null) {
                stub.inflate();
            }
            final ImageView helpImage = (ImageView) findViewById(R.id.read_help_img);
            helpImage.setVisibility(View.VISIBLE);
            helpImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the overlay 100 ms after the tap; onDestroy drops the runnable if the
                    // activity ends first.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            helpImage.setVisibility(View.GONE);
                        }
                    }, 100);
                }
            });
        }
    }

    /**
     * Font size and brightness share one panel. Its stub is inflated and its views are looked up
     * only the first time; each caller then reconfigures the shared icons and the reset toggle.
     */
    private void showSettingPanel(){
        ViewStub stub = (ViewStub) findViewById(R.id.read_setting_screen_progress_stub);
        if (stub != null) {
            stub.inflate();
        }

        if(settingPanel == null){
            settingPanel = findViewById(R.id.read_setting_progress);
            settingLowIcon = (ImageView) findViewById(R.id.read_setting_low);
            lightSeekBar = (SeekBar) findViewById(R.id.read_light_progress);
            fontSizeView = (TextView) findViewById(R.id.read_font_size);
            settingHighIcon = (ImageView) findViewById(R.id.read_setting_high);
            resetDefaultView = (TextView) findViewById(R.id.default_check);
        }
        settingPanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in));
        settingPanel.setVisibility(View.VISIBLE);
    }

    private void hideSettingPanel(){
        if(settingPanel != null && isViewVisible(settingPanel)){
            settingPanel.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out));
            settingPanel.setVisibility(View.GONE);
        }
    }

    private void showFontSizePanel(){
        showSettingPanel();
        // A fresh listener in mode 0 replaces any brightness listener on the shared views, so
        // clicks act on font size while this panel is shown.
        SettingClickListener listener = new SettingClickListener(0);
        settingLowIcon.setImageResource(R.drawable.read_size_low_icon);
        settingLowIcon.setOnClickListener(listener);
        settingHighIcon.setImageResource(R.drawable.read_size_high_icon);
        settingHighIcon.setOnClickListener(listener);

        lightSeekBar.setVisibility(View.GONE);
        fontSizeView.setVisibility(View.VISIBLE);
        fontSizeView.setText(String.valueOf(ReaderSettings.getInstance().getFontSize()));
        resetDefaultView.setSelected(ReaderSettings.getInstance().isUseDefaultFontSize());
        resetDefaultView.setText(R.string.font_size_reset_default);
        resetDefaultView.setOnClickListener(listener);
    }

    private void showBrightnessPanel(){
        showSettingPanel();
        SettingClickListener listener = new SettingClickListener(1);
        settingLowIcon.setImageResource(R.drawable.read_screen_light_low_icon);
        settingLowIcon.setOnClickListener(listener);
        settingHighIcon.setImageResource(R.drawable.read_screen_light_high_icon);
        settingHighIcon.setOnClickListener(listener);
        fontSizeView.setVisibility(View.GONE);

        lightSeekBar.setVisibility(View.VISIBLE);
        lightSeekBar.setOnSeekBarChangeListener(new SettingSeekBarListener());
        // Maps the stored 0-255 brightness to a seek-bar percent: 128 becomes 128/255*100 = 50.19,
        // cut to 50. Setting progress from code reports fromUser as false, so the seek listener
        // ignores this call.
        int progress = (int) ((float)ReaderSettings.getInstance().getScreenBrightness()/255*100);
        lightSeekBar.setProgress(progress);

        resetDefaultView.setSelected(ReaderSettings.getInstance().isSystemBrightness());
        resetDefaultView.setText(R.string.screen_brightness_with_system);
        resetDefaultView.setOnClickListener(listener);
    }

    /**
     * Handles the low icon, the high icon and the reset toggle of the shared panel; mode 0 means
     * font size and any other value means brightness, as set by the panel that created the
     * listener.
     */
    private class SettingClickListener implements View.OnClickListener {
        private int mode; //0-字体大小，1-屏幕亮度

        public SettingClickListener(int mode) {
            this.mode = mode;
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == settingLowIcon.getId()) {
                resetDefaultView.setSelected(false);
                if(mode == 0){
                    ReaderSettings.getInstance().setUseDefaultFontSize(false);
                    decreaseFontSize();
                }else {
                    // Brightness steps down by 10 percent, stops at 0, and is converted back to
                    // 0-255 with a floor of 5, so the screen never goes black: progress 5 becomes
                    // 0, brightness 0, then 5. setProgress from code isn't a user change, so the
                    // value is applied here rather than by the seek listener. At 0 nothing
                    // happens.
                    int progress = lightSeekBar.getProgress();
                    if (progress > 0) {
                        progress -= 10;
                        if (progress <= 0) {
                            progress = 0;
                        }

                        lightSeekBar.setProgress(progress);
                        ReaderSettings.getInstance().setSystemBrightness(false);
                        int brightness = (int)((float)progress/100*255);
                        if(brightness <= 5){
                            brightness = 5;
                        }
                        setScreenBrightness(brightness);
                    }
                }
            } else if (id == settingHighIcon.getId()) {
                resetDefaultView.setSelected(false);
                if(mode == 0){
                    ReaderSettings.getInstance().setUseDefaultFontSize(false);
                    increaseFontSize();
                }else {
                    // Steps up by 10 up to the bar's maximum; with a maximum of 100, progress 95
                    // becomes 100 and brightness 100/100*255 = 255. No floor is needed because
                    // progress only grows here.
                    int progress = lightSeekBar.getProgress();
                    if (progress < lightSeekBar.getMax()) {
                        progress += 10;
                        if (progress >= lightSeekBar.getMax()) {
                            progress = lightSeekBar.getMax();
                        }

                        lightSeekBar.setProgress(progress);
                        ReaderSettings.getInstance().setSystemBrightness(false);
                        int brightness = (int)((float)progress/100*255);
                        setScreenBrightness(brightness);
                    }
                }
            }else if(id == resetDefaultView.getId()){
                if(mode == 0){
                    // Toggles the default-size flag; when the flag is turned on, whatever
                    // getFontSize returns at that point is applied to the view and the label.
                    if (ReaderSettings.getInstance().isUseDefaultFontSize()) {
                        ReaderSettings.getInstance().setUseDefaultFontSize(false);
                        resetDefaultView.setSelected(false);
                    } else {
                        ReaderSettings.getInstance().setUseDefaultFontSize(true);
                        resetDefaultView.setSelected(true);
                        applyFontSize(ReaderSettings.getInstance().getFontSize());
                    }
                }else{
                    // Turning system brightness off reapplies the saved custom value. Turning it
                    // on calls setScreenBrightness with the flag already set, so the value passed
                    // is ignored and the window override is removed.
                    if(ReaderSettings.getInstance().isSystemBrightness()){
                        ReaderSettings.getInstance().setSystemBrightness(false);
                        resetDefaultView.setSelected(false);
                        setScreenBrightness(ReaderSettings.getInstance().getScreenBrightness());
                    }else{
                        ReaderSettings.getInstance().setSystemBrightness(true);
                        resetDefaultView.setSelected(true);
                        setScreenBrightness(ScreenUtils.getSystemBrightness());
                    }
                }
            }
        }
    }

    private class SettingSeekBarListener implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Both seek bars share this listener and are told apart by id; only user drags act, so
            // the setProgress calls made from code don't reapply anything.
            if(lightSeekBar != null && seekBar.getId() == lightSeekBar.getId() && fromUser) {
                resetDefaultView.setSelected(false);
                ReaderSettings.getInstance().setSystemBrightness(false);
                // Same percent-to-brightness mapping and floor of 5 as the low icon: 40 percent
                // gives 40/100*255 = 102.
                int brightness = (int)((float)progress/100*255);
                if(brightness <= 5){
                    brightness = 5;
                }
                setScreenBrightness(brightness);
            }else if(speechSpeedBar != null && seekBar.getId() == speechSpeedBar.getId() && fromUser){
                // This follows the same order as a speaker change: drop the paused utterance, pause,
                // apply the speed, restart the current sentence, then save the speed.
                dropSpeech();
                pauseSpeech();
                applySpeechParams(TtsParams.speedParams(progress));
                speakLine(speechLineIndex);
                ReaderSettings.getInstance().setSpeechSpeed(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * Writes the window brightness as a 0-1 fraction (128 gives about 0.50) and saves the value,
     * or clears the override when following the system. Callers that mean a custom value must
     * clear the system flag first, as the listeners above do.
     */
    private void setScreenBrightness(int brightness) {
        //特别说明,此处的设置只对当前Activity生效
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if(!ReaderSettings.getInstance().isSystemBrightness()){
            lp.screenBrightness = brightness/255.0f;
            window.setAttributes(lp);

            //同时对全局的阅读产生影响
            ReaderSettings.getInstance().setScreenBrightness(brightness);
        }else{
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
            window.setAttributes(lp);
        }
    }

    /**
     * Adds one step and clamps at the maximum: with size 20, step 2 and maximum 21, the result is
     * 21 rather than 22.
     */
    private void increaseFontSize(){
        int currFontSize = ReaderSettings.getInstance().getFontSize() + ReaderSettings.getInstance().getFontSizeStep();
        if(currFontSize > ReaderSettings.getInstance().getMaxFontSize()){
            currFontSize = ReaderSettings.getInstance().getMaxFontSize();
        }
        applyFontSize(currFontSize);
    }

    /**
     * Mirror of increaseFontSize, clamped at the minimum instead.
     */
    private void decreaseFontSize(){
        int currFontSize = ReaderSettings.getInstance().getFontSize() - ReaderSettings.getInstance().getFontSizeStep();
        if(currFontSize < ReaderSettings.getInstance().getMinFontSize()){
            currFontSize = ReaderSettings.getInstance().getMinFontSize();
        }
        applyFontSize(currFontSize);
    }

    /**
     * Updates the panel label, the read view and the stored size together. fontSizeView exists
     * only once the settings panel has been inflated, and every caller runs from that panel.
     */
    private void applyFontSize(int currFontSize){
        fontSizeView.setText(String.valueOf(currFontSize));
        readView.setFontSize(currFontSize);
        ReaderSettings.getInstance().setFontSize(currFontSize);
    }

    private void applyTheme(boolean nightMode, int styleIndex){
        // A negative styleIndex marks the night toggle. The saved day theme is left untouched and
        // readTheme becomes 5, so switching back restores the saved theme.
        if(styleIndex >= 0){
            ReaderSettings.getInstance().setReadTheme(styleIndex);
            this.readTheme = styleIndex;
        }else {
            readTheme = 5;
        }
        readView.setNightMode(nightMode);
        // The background uses the saved day theme in day mode and 5 in night mode, the same value
        // readTheme takes above.
        ThemeBitmapUtil.setBackground(!nightMode?ReaderSettings.getInstance().getReadTheme():5, contentContainer);
    }

    /**
     * Showing enables the button, opens the menu 200 ms later, and tells the read view that a menu
     * is up. Hiding closes an open menu without animation or else slides the button out, and also
     * hides the settings panel; the speech panel is left as it is.
     */
    private void setMenuVisible(boolean isVisible){
        if(isVisible){
            menuButton.setClickable(true);
            menuButton.setVisibility(View.VISIBLE);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    floatingMenu.open(true);
                }
            }, 200);
            readView.setIsShowingMenu(true);
            setFullScreen(true);
        }else{
            menuButton.setClickable(false);
            if(floatingMenu != null && floatingMenu.isOpen()){
                floatingMenu.close(false);
            }else {
                menuButton.startAnimation(slideOutAnim);
            }
            hideSettingPanel();
            setFullScreen(false);
            menuButton.setVisibility(View.GONE);
            readView.setIsShowingMenu(false);
        }
    }

    /**
     * Builds one sub-button per entry in AppPaths.readMenuIcons around a button, fanned over the
     * 70 to 290 degree arc. Clicks dispatch on the button's index: 0 caches the book, 1 and 2 open
     * the brightness and font panels, 3 toggles night mode, 4 starts read-aloud, and 5 opens the
     * chapter list.
     */
    private void initFloatingMenu(){
        final ImageView menuIcon = new ImageView(this);
        menuIcon.setImageResource(R.drawable.float_menu_button_icon);

        menuButton = new FloatingActionButton.Builder(this).setContentView(menuIcon).build();

        SubActionButton.Builder itemBuilder = new SubActionButton.Builder(this);
        FloatingActionMenu.Builder builder = new FloatingActionMenu.Builder(BookReadActivity.this);

        subMenuIcons = new ImageView[AppPaths.readMenuIcons.length];
        for(int i = 0, len = subMenuIcons.length; i < len; i++){
            subMenuIcons[i] = new ImageView(this);
            // The night toggle takes its icon from nightDayIcons, chosen by the saved night flag,
            // rather than from readMenuIcons.
            if(i == 3){
                boolean isNightMode = ReaderSettings.getInstance().isNightMode();
                subMenuIcons[i].setImageResource(isNightMode?AppPaths.nightDayIcons[1]:AppPaths.nightDayIcons[0]);
            }else {
                subMenuIcons[i].setImageResource(AppPaths.readMenuIcons[i]);
            }
            SubActionButton button = itemBuilder.setContentView(subMenuIcons[i]).build();
            // Copied into a final variable so each listener keeps its own index.
            final int index = i;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(index == 5) {
                        setMenuVisible(false);
                        ChapterListActivity.start(BookReadActivity.this, bookId, chapterIndex, 100);
                    }else if(index == 3){
                        //夜间模式

                        boolean isNightMode = ReaderSettings.getInstance().isNightMode();
                        // The icon is flipped based on the state read before the toggle;
                        // applyTheme gets -1, so the saved day theme stays untouched.
                        subMenuIcons[3].setImageResource(isNightMode?AppPaths.nightDayIcons[0]:AppPaths.nightDayIcons[1]);

                        setMenuVisible(false);
                        applyTheme(!isNightMode, -1);

                        // Only switching into night mode is reported, together with the current
                        // hour of day.
                        if(!isNightMode) {
                            Calendar calendar = Calendar.getInstance();
                            SDKUtils.addNightModeEvent(context, String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
                        }
                    }else if(index == 1){
                        showBrightnessPanel();
                        SDKUtils.addBrightnessEvent(context);
                    }else if (index == 2){
                        showFontSizePanel();
                        SDKUtils.addFontSizeEvent(context);
                    }else if(index == 4){
                        setMenuVisible(false);
                        // Speech starts at once when it is enabled and no download is pending for
                        // this reader. Otherwise, if the stored flag shows a download in progress,
                        // this reader marks itself as waiting, so the finish event starts speech.
                        // In the remaining case the download is offered.
                        if(ReaderSettings.getInstance().isSpeechEnabled() && !speechDownloading){
                            SDKUtils.addVoiceOpenEvent(context);
                            startSpeech();
                        }else if(ReaderSettings.getInstance().isSpeechDownloading()){
                            speechDownloading = true;
                            ToastUtils.show(context, R.string.speech_data_downloading);
                        }else {
                            showVoiceDownloadDialog();
                        }
                    }else if(index == 0){
                        setMenuVisible(false);
                        // Caching starts directly on Wi-Fi; on any other network the user is
                        // warned first.
                        if(NetworkUtils.isWifi(BookReadActivity.this)){
                            startCacheBook();
                        }else {
                            showCacheWarningDialog();
                        }
                    }
                }
            });
            builder.addSubActionView(button);
        }

        floatingMenu = builder.attachTo(menuButton)
                .setRadius(getResources().getDimensionPixelOffset(R.dimen.float_action_menu_radius))
                .setStartAngle(70).setEndAngle(290)
                .build();

        menuButton.setVisibility(View.GONE);
        // The centre icon turns to 45 degrees as the menu opens and back to 0 as it closes; each
        // animation starts from the opposite angle.
        floatingMenu.setStateChangeListener(new FloatingActionMenu.MenuStateChangeListener() {
            @Override
            public void onMenuOpened(FloatingActionMenu menu) {
                menuIcon.setRotation(0f);
                PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofFloat(View.ROTATION, 45);
                ObjectAnimator.ofPropertyValuesHolder(menuIcon, pvhRotation).start();
            }

            @Override public void onMenuClosed(FloatingActionMenu menu) {
                menuIcon.setRotation(45f);
                PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofFloat(View.ROTATION, 0);
                ObjectAnimator.ofPropertyValuesHolder(menuIcon, pvhRotation).start();
            }
        });
    }

    private void showCacheWarningDialog(){
        new AlertDialog.Builder(context).setTitle("提示")
                .setMessage("您没有连上wifi，缓存会消耗流量，是否确定缓存？")
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startCacheBook();
                    }
                }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * A book not yet on the shelf is added when a detail is held, and is announced with the same
     * id-title pair as the shelf dialog before the download request; a shelved book gets only the
     * request.
     */
    private void startCacheBook(){
        SDKUtils.addBookCacheEvent(this);
        if (BookDbUtils.isInShelf(bookId)){
            EventPoster.post(new DownloadRequest(bookId, bId, bookTitle, false));
        }else {
            if(detailData != null){
                BookDbUtils.addToShelf(detailData);
            }
            EventPoster.post(new StringPair(bookId, bookTitle));
            EventPoster.post(new DownloadRequest(bookId, bId, bookTitle, false));
        }
    }

    private void showVoiceDownloadDialog(){
        new AlertDialog.Builder(context).setTitle("提示")
                .setMessage("首次启动听书功能需要下载语音包，下载过程会消耗少量流量。")
                .setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both flags are set before the service starts: the stored one is what the
                        // menu checks on a later tap, and the local one lets this reader act on
                        // the finish or failure event.
                        ReaderSettings.getInstance().setSpeechDownloading(true);
                        speechDownloading = true;
                        SDKUtils.addVoiceDownloadEvent(context);
                        startService(new Intent(context, DownloadSpeechLibService.class));
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    private void showSpeechPanel(){
        ViewStub stub = (ViewStub) findViewById(R.id.listen_book_setting_stub);
        if(stub != null){
            stub.inflate();
        }

        if(listenSettingPanel == null){
            listenSettingPanel = findViewById(R.id.listen_book_setting);
            // Consumes every touch on the panel, so taps on it don't reach the read view
            // underneath.
            listenSettingPanel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            speechSpeedBar = (SeekBar) findViewById(R.id.speech_speed_progress);
            // Speed runs from 0 to 9 and is saved by the seek listener when the user drags it.
            speechSpeedBar.setMax(9);
            speechSpeedBar.setProgress(ReaderSettings.getInstance().getSpeechSpeed());
            speechSpeedBar.setOnSeekBarChangeListener(new SettingSeekBarListener());

            quitSpeechView = (TextView) findViewById(R.id.quit_speech_mode);
            quitSpeechView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stopSpeech();
                    // Speech is stopped first and the panel is hidden 100 ms later.
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideSpeechPanel();
                        }
                    }, 100);
                }
            });

            speakerGrid = (GridView) findViewById(R.id.speech_speaker_list);
            speakerAdapter = new SpeakerListAdapter(this);
            speakerGrid.setAdapter(speakerAdapter);
            speakerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Saves the speaker and redraws the grid, then restarts the current sentence
                    // with the new voice, using the same sequence as a speed change plus the
                    // offline voice switch.
                    ReaderSettings.getInstance().setSpeechSpeaker(position);
                    speakerAdapter.notifyDataSetChanged();
                    dropSpeech();
                    pauseSpeech();
                    applySpeechParams(TtsParams.speakerParams(position));
                    setSpeaker(position);
                    speakLine(speechLineIndex);
                }
            });
        }
        listenSettingPanel.setVisibility(View.VISIBLE);
    }

    private void hideSpeechPanel(){
        if(listenSettingPanel != null){
            listenSettingPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Enters speech mode at the first sentence of the current page and starts watching call state.
     * An existing player speaks at once; a new one is only created here, and speakLine is next
     * reached through the code 12 handler.
     */
    private void startSpeech(){
        speechMode = true;
        readView.setIsSpeechBook(true);
        speechLineIndex = 0;
        speechLines = TtsSynthesizer.splitSentences(readView.getCurPageLineStr());
        listenPhoneState();
        if(speechPlayer == null){
            TtsConfig config = new TtsConfig(TtsParams.defaultParams(), ReaderSettings.getInstance().getSpeechSpeaker());
            speechPlayer = new TtsSynthesizer(this, config);
        }else {
            speakLine(speechLineIndex);
        }
    }

    /**
     * An empty page posts the same code 15 that the handler treats as a finished sentence, so
     * speech moves on to the next page; an index past the end speaks nothing.
     */
    private void speakLine(int index){
        if(speechPlayer != null) {
            if(speechLines.isEmpty()){
                EventPoster.post(new CodeEvent(15));
            }else if(index < speechLines.size()) {
                speechPlayer.speak(speechLines.get(index));
            }
        }
    }

    private void resumeSpeech(){
        if(speechPlayer != null) {
            speechPlayer.resume();
        }
    }

    private void pauseSpeech(){
        if(speechPlayer != null) {
            speechPlayer.pause();
        }
    }

    /**
     * Drops the utterance in progress, paused or not, and stays in speech mode, unlike stopSpeech.
     */
    private void dropSpeech(){
        if(speechPlayer != null){
            speechPlayer.drop();
        }
    }

    private void setSpeaker(int index){
        if(speechPlayer != null){
            speechPlayer.switchOfflineVoice(OfflineResources.voiceCodeFor(index));
        }
    }

    private void applySpeechParams(Map<String, String> params){
        if(speechPlayer != null){
            speechPlayer.setParams(params);
        }
    }

    /**
     * Leaves speech mode but keeps the player so that startSpeech can reuse it; releaseSpeech also
     * frees the player and nulls the field, so the next start builds a new one.
     */
    private void stopSpeech(){
        speechMode = false;
        readView.setIsSpeechBook(false);
        if(speechPlayer != null){
            speechPlayer.stop();
        }
        NotificationUtils.cancelSpeechNotification(getApplicationContext());
    }

    private void releaseSpeech(){
        speechMode = false;
        readView.setIsSpeechBook(false);
        if(speechPlayer != null){
            speechPlayer.release();
            speechPlayer = null;
        }
        NotificationUtils.cancelSpeechNotification(getApplicationContext());
    }

    /**
     * Dispatches read-aloud events on the main thread. Codes 10 and 11 act only if this reader is
     * waiting on a download. Code 13 shows its message and frees the player, while code 14 only
     * shows its message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSpeechEvent(CodeEvent event){
        switch (event.code){
            case -1:{
                stopSpeech();
                break;
            }
            case 10:{
                if(speechDownloading){
                    ToastUtils.show(this, "语音包下载完成");
                    speechDownloading = false;
                    startSpeech();
                }
                break;
            }
            case 11:{
                if(speechDownloading){
                    ToastUtils.show(this, "语音包下载失败，请检查网络设置");
                    speechDownloading = false;
                }
                break;
            }
            case 12:{
                speakLine(speechLineIndex);
                break;
            }
            case 13:{
                ToastUtils.show(this, (String) event.data);
                releaseSpeech();
                break;
            }
            case 14:{
                ToastUtils.show(this, (String) event.data);
                break;
            }
            // Advances to the next sentence. Past the last one, it turns the page and restarts at
            // that page's first sentence, or it stops when there is no next page. With three
            // sentences, finishing index 2 makes the index 3, which triggers the page turn.
            case 15:{
                speechLineIndex++;
                if(speechLineIndex >= speechLines.size()){
                    if(readView.nextPage()) {
                        speechLines = TtsSynthesizer.splitSentences(readView.getCurPageLineStr());
                        speechLineIndex = 0;
                        speakLine(speechLineIndex);
                    }else{
                        LogUtils.error(tag, "no nextPage stopListenbook");
                        stopSpeech();
                    }
                }else {
                    speakLine(speechLineIndex);
                }
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageOperation(FlaggedStringPair event){
        ToastUtils.show(event.value);
    }

    private void listenPhoneState() {
        TelephonyManager manager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // One listener per reader: listening again with it replaces its registration.
        if (phoneListener == null) {
            phoneListener = new PhoneCallStateListener(this);
        }
        manager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Holds the activity through a weak reference, so the registered listener doesn't keep a
     * finished reader reachable. While in speech mode, speech pauses when a call rings or is
     * answered and resumes when the line is idle again.
     */
    private static class PhoneCallStateListener extends PhoneStateListener {
        private final String tag = "PhoneStateListener";
        private final WeakReference<BookReadActivity> activityRef;

        public PhoneCallStateListener(BookReadActivity activity) {
            this.activityRef = new WeakReference<BookReadActivity>(activity);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            BookReadActivity activity = activityRef.get();
            if(activity != null) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_IDLE:
                        LogUtils.debug(tag, "TelephonyManager.CALL_STATE_IDLE");
                        if (activity.speechMode) {
                            activity.resumeSpeech();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_RINGING:
                        LogUtils.debug(tag, "TelephonyManager.CALL_STATE_RINGING");
                        if (activity.speechMode) {
                            activity.pauseSpeech();
                        }
                        break;
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        LogUtils.debug(tag, "TelephonyManager.CALL_STATE_OFFHOOK");
                        if (activity.speechMode) {
                            activity.pauseSpeech();
                        }
                        break;
                }
            }
        }
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Leaving the screen while reading aloud posts a notification with the book title;
        // stopSpeech and releaseSpeech cancel it.
        if(speechMode){
            NotificationUtils.showSpeechNotification(getApplicationContext(), bookTitle);
        }
    }

    @Override
    public void onDestroy() {
        // Releases what this reader set up: the presenter, the player, the call listener, the
        // event subscription, any pending delayed runnables, and the receiver registered in
        // initViews.
        super.onDestroy();
        if (readPresenter != null) {
            readPresenter.detach();
        }
        releaseSpeech();
        speechDownloading = false;
        if (phoneListener != null) {
            ((TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE))
                    .listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }

        EventPoster.unregister(this);
        uiHandler.removeCallbacksAndMessages(null);

        //取消注册广播
        unregisterReceiver(batteryReceiver);
        ChangReaderApplication.getRefWatcher(this).watch(this);
    }

    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())){
                if(readView != null) {
                    // Reads the battery level extra, using 40 when it is missing.
                    int level = intent.getIntExtra("level", 40);
                    readView.setBattery(level);
                }
            }else if(Intent.ACTION_TIME_TICK.equals(intent.getAction())){
                if(readView != null) {
                    // 24-hour hours and minutes, such as 21:05.
                    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                    readView.setTime(format.format(new Date()));
                }
            }
        }
    };
}
