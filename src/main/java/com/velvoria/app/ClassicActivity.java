/*
 * Runs the Teen Patti Classic screen as one activity that rebuilds its whole view tree in render()
 * from three kinds of state: the page string, the guide and responsible-gaming JSON loaded from
 * assets, and the BragTable game. Navigation methods change page, returnPage and sectionOrigin,
 * then call render(), which also stores and restores a scroll offset for each page. Table buttons
 * are wired to numbered ActivityAction codes. scheduleAutoAdvance posts tickTask on the
 * main-thread handler whenever shouldAutoAdvance holds, so bot turns advance while the screen is
 * resumed. The game is written to an AtomicFile on pause and in refresh(), and is also carried
 * through the instance-state Bundle, which takes priority when the activity is recreated.
 */
package com.velvoria.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AtomicFile;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvoria.classicteenpatti.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppCatalog;
import unnamed.BackInvokeHelper;
import unnamed.ActivityAction;
import unnamed.ClickAction;
import unnamed.TaskRunnable;
import unnamed.DismissListener;
import unnamed.DialogClickListener;
import unnamed.ChainRunnable;
import unnamed.ScrollRunnable;
import unnamed.BackCallback;
import unnamed.BragTable;
import unnamed.InsetsListener;
import unnamed.RuleSheet;
import unnamed.PokerTableView;
import unnamed.UrlChecker;
import unnamed.Ui;

public final class ClassicActivity extends Activity {
    /**
     * Each row holds a visible title, a subtitle and a key; the key matches one of the page names
     * handled in render(). addSectionList builds one clickable row per entry, in this order,
     * numbered from 01.
     */
    public static final String[][] SECTIONS = {
        {"How to play Teen Patti Classic", "The rules and hand rankings", "rules"},
        {"Teen Patti Classic strategies", "Make thoughtful decisions", "strategies"},
        {"Teen Patti Classic tips and tricks", "Get comfortable at the table", "tips"},
        {"FAQ Teen Patti Classic", "Chips, opponents and saved games", "faq"},
        {"Other Teen Patti games", "Browse formats and reviews", "other"},
        {"More about Teen Patti games", "Optional information and external links", "moreabout"}
    };
    /**
     * Rebuilt on each render(); it holds the navigation bar, the scroll view and the age-badge
     * row, in that order.
     */
    public LinearLayout rootLayout;
    /**
     * Page body inside scrollView; the add* helpers append to whichever instance render() created
     * last.
     */
    public LinearLayout contentLayout;
    /**
     * Set only on the table page; addActionButton and addButtonPair write into it, so they must
     * run after render() creates it.
     */
    public LinearLayout actionLayout;
    public ScrollView scrollView;
    /**
     * Null only when onCreate returned early because assets failed to load; later code checks it
     * before saving or scheduling ticks.
     */
    public BragTable game;
    public JSONObject guideContent;
    public JSONObject responsibleContent;
    public AppCatalog appCatalog;
    public AlertDialog activeDialog;
    /**
     * Current page key; the switch in render() maps it to content and falls back to home for any
     * unknown value.
     */
    public String page = "home";
    /**
     * Page to return to when leaving the responsible page.
     */
    public String returnPage = "home";
    /**
     * Page that opened the current guide section; goBack returns here from any page other than
     * home, table and responsible.
     */
    public String sectionOrigin = "home";
    /**
     * Page whose scroll offset the current scrollView shows; render() files the old offset under
     * this key before replacing the view.
     */
    public String scrollKey;
    public boolean resumed;
    /**
     * Set by showDialog so shouldAutoAdvance stops bot moves while a dialog is visible.
     */
    public boolean dialogShowing;
    /**
     * Vertical scroll offset for each page, kept across renders and saved into the instance-state
     * Bundle.
     */
    public final HashMap<String, Integer> scrollPositions = new HashMap<>();
    /**
     * Main-looper handler used for the delayed tickTask, so ticks run on the same UI thread that
     * calls render().
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The single auto-advance runnable; because the same instance is always removed before it is
     * posted, at most one tick is pending at a time.
     */
    public final ActivityAction tickTask = new ActivityAction(this, 20);

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        try {
            // Both assets and the catalog must load before anything is shown; any failure goes to
            // the catch below.
            guideContent = loadJsonAsset("guide/en/game-content.json");
            responsibleContent = loadJsonAsset("guide/shared/responsible-gaming.json");
            appCatalog = AppCatalog.load(this);
        } catch (Exception ignored) {
            // On failure the activity shows only a close dialog and returns before game is
            // assigned and before render(), so game stays null.
            new AlertDialog.Builder(this)
                .setMessage("Game content could not be loaded.")
                .setPositiveButton("Close", new DialogClickListener(this, 2))
                .show();
            return;
        }
        try {
            // The table from the previous session is read back from private storage; a missing or
            // unreadable file falls through to a fresh BragTable.
            game = BragTable.load(new AtomicFile(new File(getFilesDir(), "classic-table-v1.bin"))
                .readFully());
        } catch (Exception ignored) {
            game = new BragTable();
        }
        // On recreation the Bundle restores navigation state, scroll offsets and the game.
        if (state != null) {
            page = state.getString("page", "home");
            returnPage = state.getString("returnPage", "home");
            sectionOrigin = state.getString("sectionOrigin", "home");
            Bundle positions = state.getBundle("scrollPositions");
            if (positions != null) {
                for (String key : positions.keySet()) {
                    scrollPositions.put(key, positions.getInt(key));
                }
            }
            // The Bundle's copy of the game replaces the one read from disk; if it fails to parse,
            // the disk copy or the fresh table is kept.
            byte[] saved = state.getByteArray("game");
            if (saved != null) {
                try {
                    game = BragTable.load(saved);
                } catch (Exception ignored) {
                    // Keep the stored table.
                }
            }
        }
        // render() runs only after game is non-null, because the home page reads game.handNumber.
        render();
        // On API 33 and later, back navigation also arrives through the OnBackInvokedDispatcher,
        // registered here with a BackCallback.
        if (Build.VERSION.SDK_INT >= 33) {
            BackInvokeHelper.registerBackCallback(getOnBackInvokedDispatcher(),
                new BackCallback(this));
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // resumed gates shouldAutoAdvance; it is set before scheduling so a pending bot turn
        // restarts on return to the screen.
        resumed = true;
        // game is still null after the asset-failure path, and shouldAutoAdvance would dereference
        // it.
        if (game != null) {
            scheduleAutoAdvance();
        }
    }

    @Override
    public final void onPause() {
        resumed = false;
        // The pending tick is cancelled first so no bot move changes the table after it is written
        // below.
        handler.removeCallbacks(tickTask);
        saveTable();
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        resumed = false;
        // Drops every pending callback on the handler, including tickTask.
        handler.removeCallbacksAndMessages(null);
        // Dismisses a dialog created through showNewTableDialog so it does not outlive the
        // activity window.
        if (activeDialog != null) {
            activeDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putString("page", page);
        state.putString("returnPage", returnPage);
        state.putString("sectionOrigin", sectionOrigin);
        if (scrollView != null) {
            // Captures the live offset for the page on screen; otherwise the map holds it only
            // after the next render().
            scrollPositions.put(page, scrollView.getScrollY());
        }
        Bundle positions = new Bundle();
        for (Map.Entry<String, Integer> item : scrollPositions.entrySet()) {
            positions.putInt(item.getKey(), item.getValue());
        }
        state.putBundle("scrollPositions", positions);
        // game.save() runs inside the try, so a serialization error, or a null game after failed
        // asset loading, just leaves out the key; onCreate then falls back to the file copy.
        try {
            state.putByteArray("game", game.save());
        } catch (Exception ignored) {
            // Leave the game out of the saved state if it cannot be serialized.
        }
    }

    @Override
    public final void onBackPressed() {
        goBack();
    }

    /**
     * onBackPressed delegates here. Each page maps to a parent page and the screen is redrawn;
     * home has no parent.
     */
    public final void goBack() {
        if (page.equals("home")) {
            finish();
            return;
        }
        // Example: home → table → rules sets sectionOrigin to table, so back from rules goes to
        // table, and back from table goes to home.
        if (page.equals("responsible")) {
            page = returnPage;
        } else if (page.equals("table")) {
            page = "home";
        } else {
            page = sectionOrigin;
        }
        render();
    }

    public final void navigateTo(String nextPage) {
        // Navigating to the current page does nothing, so returnPage and sectionOrigin are never
        // overwritten with the page itself.
        if (nextPage.equals(page)) {
            return;
        }
        // Only the responsible page records returnPage; home and table record nothing, and every
        // other page records sectionOrigin.
        if (nextPage.equals("responsible")) {
            returnPage = page;
        } else if (!nextPage.equals("home") && !nextPage.equals("table")) {
            sectionOrigin = page;
        }
        page = nextPage;
        render();
    }

    public final void render() {
        // Saves the offset of the page being left before its ScrollView is discarded; scrollKey is
        // null before the first render.
        if (scrollView != null && scrollKey != null) {
            scrollPositions.put(scrollKey, scrollView.getScrollY());
        }
        // The whole view tree is replaced on each call, so any view reference kept from an earlier
        // render is stale.
        rootLayout = Ui.verticalLayout(this);
        rootLayout.setBackgroundColor(Ui.COLOR_DARK);
        rootLayout.setOnApplyWindowInsetsListener(new InsetsListener());
        // Clears any system UI visibility flags.
        getWindow().getDecorView().setSystemUiVisibility(0);
        setContentView(rootLayout);
        // The new root has just been attached, so insets are requested again for InsetsListener to
        // apply.
        rootLayout.requestApplyInsets();
        rootLayout.setBackgroundColor(Ui.COLOR_DARK);
        LinearLayout navigation = Ui.horizontalRow(this);
        Ui.setPaddingDp(navigation, 16, 9);
        // Home is the root page and gets no back button; other pages get one wired to code 16, the
        // same code as the Back buttons further down.
        if (!page.equals("home")) {
            Button back = createButton("\u2039", false, new ActivityAction(this, 16));
            back.setContentDescription("Back");
            back.setMinWidth(0);
            back.setMinimumWidth(0);
            navigation.addView(back, new LinearLayout.LayoutParams(Ui.dpToPx(this, 48), Ui.dpToPx(this, 48)));
        }
        LinearLayout titleColumn = Ui.verticalLayout(this);
        Ui.setPaddingDp(titleColumn, 10, 0);
        TextView title = Ui.createText(this, "TEEN PATTI", 14, Ui.COLOR_CREAM);
        title.setTypeface(null, Typeface.BOLD);
        title.setLetterSpacing(0.16f);
        titleColumn.addView(title);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(0,
            LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        titleColumn.addView(Ui.createText(this, "C L A S S I C", 10, -1653636));
        navigation.addView(titleColumn, titleParams);
        // The menu icon exists only on the table page.
        if (page.equals("table")) {
            ImageButton menu = new ImageButton(this);
            menu.setImageResource(R.drawable.ic_classic_menu);
            menu.setContentDescription(getString(R.string.classic_open_table_menu));
            menu.setTooltipText(getString(R.string.classic_open_table_menu));
            GradientDrawable menuBackground = Ui.roundedBackground(Ui.COLOR_PANEL, 12, this);
            menuBackground.setStroke(Ui.dpToPx(this, 1), Ui.COLOR_BORDER);
            menu.setBackground(new RippleDrawable(ColorStateList.valueOf(0x22FFFFFF),
                menuBackground, null));
            menu.setPadding(Ui.dpToPx(this, 12), Ui.dpToPx(this, 12),
                Ui.dpToPx(this, 12), Ui.dpToPx(this, 12));
            menu.setOnClickListener(new ClickAction(this, 1));
            navigation.addView(menu, new LinearLayout.LayoutParams(Ui.dpToPx(this, 48), Ui.dpToPx(this, 48)));
        }
        rootLayout.addView(navigation);
        // fillViewport lets short pages stretch to full height; weight 1 gives the scroll view all
        // the space between the top bar and the age row.
        scrollView = new ScrollView(this);
        scrollView.setFillViewport(true);
        rootLayout.addView(scrollView, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        contentLayout = Ui.verticalLayout(this);
        Ui.setPaddingDp(contentLayout, 20, 8);
        scrollView.addView(contentLayout);
        switch (page) {
            case "table":
                LinearLayout infoRow = Ui.horizontalRow(this);
                // The hand number is zero-padded to two digits, e.g. 7 becomes "HAND 07";
                // Locale.US keeps ASCII digits.
                TextView handInfo = Ui.createText(this, "HAND " + String.format(Locale.US,
                    "%02d", game.handNumber), 11, -1653636);
                handInfo.setLetterSpacing(0.12f);
                infoRow.addView(handInfo, new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                contentLayout.addView(infoRow);
                // The table drawing is fixed at 350dp tall and reads from the same game object.
                PokerTableView table = new PokerTableView(this, game);
                contentLayout.addView(table, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, Ui.dpToPx(this, 350)));
                String status;
                // Status order: a finished hand shows the game's own status, then a pending
                // sideshow, then whose turn it is; seat 0 is the player.
                if (game.handOver) {
                    status = game.status;
                } else if (game.sideshowRequester >= 0) {
                    status = game.sideshowRequester == 0 ? "Your sideshow request"
                        : BragTable.playerNames[game.sideshowRequester] + " requests a sideshow";
                } else {
                    status = game.currentPlayer == 0 ? "Your move"
                        : BragTable.playerNames[game.currentPlayer] + " is thinking…";
                }
                TextView statusView = Ui.createText(this, status, 21, Ui.COLOR_CREAM);
                statusView.setTypeface(Typeface.create("serif", Typeface.NORMAL));
                statusView.setGravity(Gravity.CENTER);
                statusView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_POLITE);
                contentLayout.addView(statusView);
                addSpacing(6);
                String betDescription = "Base stake " + game.stake + "  ·  "
                    + game.countActive() + " in hand";
                // On the player's turn with no sideshow pending, the summary is replaced by seat
                // 0's minimum bet and whether the player is blind or seen.
                if (!game.handOver && game.sideshowRequester < 0 && game.currentPlayer == 0) {
                    betDescription = (game.seen[0] ? "Seen · minimum bet " : "Blind · minimum bet ")
                        + game.stakeFor(0);
                }
                TextView betView = Ui.createText(this, betDescription, 12, -6374994);
                betView.setGravity(Gravity.CENTER);
                contentLayout.addView(betView);
                addSpacing(12);
                // actionLayout is filled by the branches below but attached only after the history
                // button, so action buttons appear at the bottom. Paragraphs from the same
                // branches go straight into contentLayout above.
                actionLayout = Ui.verticalLayout(this);
                // The four branches exclude each other: hand over, a sideshow aimed at the player,
                // the player's own turn, or else waiting for bots.
                if (game.handOver) {
                    // When canStartHand is false, the same action code 0 is labelled as a new
                    // table with free chips.
                    addActionButton(game.canStartHand() ? "Deal next hand" : "New table · free chips",
                        true, new ActivityAction(this, 0));
                    // The winner's cards are described only if that seat's hand was revealed.
                    if (game.revealed[game.winner]) {
                        addParagraph(BragTable.playerNames[game.winner] + ": "
                            + describeHand(game.winner));
                    }
                } else if (game.sideshowRequester >= 0 && game.sideshowTarget == 0) {
                    addParagraph("Accept to compare privately with "
                        + BragTable.playerNames[game.sideshowRequester]
                        + ". The lower hand packs; the requester loses ties.");
                    addButtonPair("Accept sideshow", true, new ActivityAction(this, 1),
                        "Decline", true, new ActivityAction(this, 2));
                } else if (game.currentPlayer == 0 && game.sideshowRequester < 0) {
                    if (!game.seen[0]) {
                        addActionButton("See my cards", false, new ActivityAction(this, 3));
                    }
                    // The raise label shows double the current stake, e.g. a stake of 20 reads
                    // "Raise 40".
                    addButtonPair((game.seen[0] ? "Chaal " : "Blind ") + game.stakeFor(0),
                        game.canBet(false), new ActivityAction(this, 4),
                        "Raise " + (game.stakeFor(0) * 2), game.canBet(true),
                        new ActivityAction(this, 5));
                    // With exactly two players left the compare button is a show; with more it is
                    // a sideshow, and its availability check switches with it.
                    int active = game.countActive();
                    String compareLabel = (active == 2 ? "Show · " : "Sideshow · ")
                        + game.stakeFor(0);
                    boolean compareAvailable = active == 2 ? game.canShow() : game.canSideshow();
                    addButtonPair("Pack", true, new ActivityAction(this, 6),
                        compareLabel, compareAvailable, new ActivityAction(this, 7));
                    // The low-stack message takes priority; the compare hint appears only when a
                    // bet is possible.
                    if (!game.canBet(false)) {
                        addParagraph("Your stack is below the minimum. Pack to keep the chips you have left.");
                    } else if (!compareAvailable) {
                        TextView hint = Ui.createText(this, active == 2
                            ? "Show needs both players seen, or you playing blind."
                            : "Sideshow needs everyone seen and a previous bettor.", 11, -6374994);
                        contentLayout.addView(hint);
                    }
                } else {
                    TextView waiting = Ui.createText(this, game.packed[0]
                        ? "You packed. Watch this hand finish."
                        : "The table is playing. Your turn is coming.",
                        14, -6374994);
                    waiting.setGravity(Gravity.CENTER);
                    contentLayout.addView(waiting);
                }
                addSpacing(12);
                // The player's own cards are listed only once seen or revealed, so a blind player
                // cannot read them here.
                if (game.seen[0] || game.revealed[0]) {
                    TextView cards = Ui.createText(this,
                        "Your cards: " + describeHand(0), 13, Ui.COLOR_CREAM);
                    contentLayout.addView(cards);
                    addSpacing(8);
                }
                // Only the newest log entry is shown on the table page.
                if (!game.log.isEmpty()) {
                    String latest = game.log.get(game.log.size() - 1);
                    contentLayout.addView(Ui.createText(this, latest, 12, -6374994));
                    addSpacing(8);
                }
                TextView footer = Ui.createText(this, "Practice chips only · No cash value · "
                    + game.humanWins + " wins / " + game.dealCount + " hands", 11, -6374994);
                footer.setGravity(Gravity.CENTER);
                contentLayout.addView(footer);
                addSpacing(12);
                addButton("Hand history & table details", false, new ActivityAction(this, 8));
                // Attached last, below the history button.
                contentLayout.addView(actionLayout);
                addSpacing(16);
                break;
            case "rules":
                showGuideSection("How to play Teen Patti Classic", "howToPlay");
                break;
            case "strategies":
                showGuideSection("Teen Patti Classic strategies", "strategies");
                break;
            case "tips":
                showGuideSection("Teen Patti Classic tips and tricks", "tipsAndTricks");
                break;
            case "faq":
                showGuideSection("FAQ Teen Patti Classic", "faq");
                break;
            case "other":
                addTitle("Other Teen Patti games");
                // Both keys are optional in the guide JSON; missing values give a count of zero
                // and no overview button.
                JSONArray otherGames = guideContent.optJSONArray("otherGames");
                JSONObject external = guideContent.optJSONObject("externalResources");
                String otherUrl = external == null ? "" : external.optString("otherGamesOverview", "");
                int otherCount = otherGames == null ? 0 : otherGames.length();
                addParagraph("Browse " + otherCount + " review listings from "
                    + "the popular games overview. Names here describe formats and app "
                    + "features; rules and availability can vary. Tap an item to open "
                    + "its individual review.");
                // A null list and entries that are not objects are skipped, so the page still
                // builds.
                for (int i = 0; otherGames != null && i < otherGames.length(); i++) {
                    JSONObject item = otherGames.optJSONObject(i);
                    if (item == null) {
                        continue;
                    }
                    String name = item.optString("title");
                    String description = item.optString("text");
                    String reviewUrl = item.optString("url", "");
                    LinearLayout row = Ui.horizontalRow(this);
                    row.setGravity(Gravity.CENTER_VERTICAL);
                    Ui.setPaddingDp(row, 16, 14);
                    row.setMinimumHeight(Ui.dpToPx(this, 68));
                    LinearLayout text = Ui.verticalLayout(this);
                    TextView gameName = Ui.createText(this, name, 17, Ui.COLOR_CREAM);
                    gameName.setTypeface(Typeface.create("serif", Typeface.NORMAL));
                    text.addView(gameName);
                    Ui.addSpacer(text, 6);
                    TextView gameDescription = Ui.createText(this, description, 13, -6374994);
                    text.addView(gameDescription);
                    row.addView(text, new LinearLayout.LayoutParams(0,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                    TextView arrow = Ui.createText(this, "\u2197", 20, -1653636);
                    arrow.setGravity(Gravity.CENTER);
                    row.addView(arrow, new LinearLayout.LayoutParams(Ui.dpToPx(this, 32),
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                    // The description names the title, the text and the destination so screen
                    // readers announce the whole row as one item.
                    row.setContentDescription(name + ". " + description
                        + ". Opens this game's review on cardguide.example.");
                    // Each row hands its own review URL to TaskRunnable; an absent url arrives as
                    // an empty string.
                    RuleSheet.makeClickable(row, new TaskRunnable(this, reviewUrl, 1));
                    Ui.addFullWidth(contentLayout, row);
                    addSpacing(8);
                }
                // The overview button appears only if externalResources supplies a non-empty
                // otherGamesOverview.
                if (!otherUrl.isEmpty()) {
                    addButton("Open full games overview \u2197", false, new TaskRunnable(this, otherUrl, 2));
                }
                break;
            // The default label also catches any page key not listed and rewrites page to home, so
            // later navigation and scroll storage use "home". "about", placed after it, still
            // matches its own label.
            default:
                page = "home";
                addHeader("YOUR OFFLINE CARD ROOM");
                addSpacing(10);
                ImageView feature = new ImageView(this);
                feature.setImageResource(R.drawable.classic_feature_graphic);
                feature.setContentDescription("Teen Patti Classic: three cards on a green table, offline free practice");
                feature.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The height follows a 1024:500 aspect ratio of the available width.
                int screenDp = Math.round(getResources().getDisplayMetrics().widthPixels
                    / getResources().getDisplayMetrics().density);
                // Example: a 360dp screen gives 320dp after the 40dp subtracted, and 320 / 2.048
                // (1024 / 500) rounds to 156dp, inside the clamp. A 280dp screen gives 240 / 2.048
                // ≈ 117dp, raised to 130dp. The max with 1 keeps the width positive.
                int graphicWidth = Math.max(1, screenDp - 40);
                // Clamp the height between 130dp and 220dp.
                int small = Ui.dpToPx(this, 130);
                int large = Ui.dpToPx(this, 220);
                int desired = Ui.dpToPx(this, Math.round(graphicWidth / 2.048f));
                int graphicHeight = Math.min(large, Math.max(small, desired));
                contentLayout.addView(feature, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, graphicHeight));
                addSpacing(12);
                addParagraph("Play the classic three-card game at your own pace. Learn "
                    + "Blind and Seen decisions, face three computer opponents and return "
                    + "to a table saved on your device.");
                LinearLayout stats = Ui.horizontalRow(this);
                addStatCell(stats, "2,000", "FREE CHIPS");
                addStatCell(stats, "3", "BOT OPPONENTS");
                addStatCell(stats, "52", "CARD DECK");
                contentLayout.addView(stats);
                addSpacing(18);
                // The label reads Play only while handNumber is 0 and Resume for any other value.
                addButton(game.handNumber == 0 ? "Play Teen Patti Classic"
                    : "Resume Teen Patti Classic", true, new ActivityAction(this, 9));
                TextView warning = Ui.createText(this,
                    responsibleContent.optString("shortWarning"), 12, -6374994);
                // The short warning is itself clickable and focusable, so keyboard and
                // accessibility users can reach it.
                warning.setOnClickListener(new ClickAction(this, 0));
                warning.setFocusable(true);
                contentLayout.addView(warning);
                addSpacing(6);
                contentLayout.addView(Ui.createText(this,
                    responsibleContent.optString("demoNotice"), 12, -6374994));
                addSpacing(20);
                // Home lists the guide sections numbered, with no follow-up action.
                addSectionList(contentLayout, true, null);
                addSpacing(18);
                addButton("Responsible Gaming & 18+", false, new ActivityAction(this, 10));
                addButton("App information & privacy", false, new ActivityAction(this, 11));
                addSpacing(16);
                break;
            case "about":
                addTitle("Made for practice");
                addParagraph("Teen Patti Classic · 1.1.1\nAn independent "
                    + "card game. No casino provider affiliation.");
                addInfoCard("Your data stays on this device",
                    "Your hand, chip stacks and statistics are stored in private app "
                    + "storage. No account, analytics SDK or advertising SDK is "
                    + "included. New table resets your local game.");
                addInfoCard("Offline by design",
                    "The game, guides and saved table work offline. The app makes no "
                    + "background network requests. Website links open only when you "
                    + "choose them in the system browser.");
                addButton("Website Privacy Policy", false, new ActivityAction(this, 14));
                addButton("Website Disclaimer", false, new ActivityAction(this, 15));
                addButton("Responsible Gaming & 18+", false, new ActivityAction(this, 17));
                addButton("Reset local game", false, new ActivityAction(this, 18));
                break;
            case "responsible":
                addHeader("18+ · TAKE CARE OF YOURSELF");
                addSpacing(14);
                addTitle(responsibleContent.optString("title"));
                addParagraph("Teen Patti Classic is an offline practice game. All chips are free, have no cash value and cannot be withdrawn.");
                // If blocks is missing or not an array, getJSONArray throws and the page falls
                // back to the short warning; exceptions from addRules land in the same catch.
                try {
                    RuleSheet.addRules(contentLayout, responsibleContent.getJSONArray("blocks"));
                } catch (Exception exception) {
                    addParagraph(responsibleContent.optString("shortWarning"));
                }
                addButton("Back", true, new ActivityAction(this, 16));
                break;
            case "moreabout":
                addTitle("More about Teen Patti games");
                addParagraph("Teen Patti Classic is a free offline practice game. These "
                    + "optional links open in your browser; your table and practice chips "
                    + "do not transfer to another website.");
                addButton("Visit cardguide.example \u2197", false, new ActivityAction(this, 12));
                addButton("Explore external websites (18+) \u2197", false, new ActivityAction(this, 13));
                break;
        }
        // The age badge row is added on every page, below the scroll view.
        LinearLayout ageRow = Ui.horizontalRow(this);
        ageRow.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        Ui.setPaddingDp(ageRow, 16, 6);
        Button age = createButton("18+", false, new ActivityAction(this, 19));
        age.setPadding(Ui.dpToPx(this, 6), Ui.dpToPx(this, 6), Ui.dpToPx(this, 6), Ui.dpToPx(this, 6));
        age.setSingleLine(true);
        // Text auto-sizes from 10sp to 14sp in 1sp steps to fit the 56dp by 48dp badge.
        age.setAutoSizeTextTypeUniformWithConfiguration(10, 14, 1, TypedValue.COMPLEX_UNIT_SP);
        age.setContentDescription(responsibleContent.optJSONObject("ageBadge").optString("contentDescription"));
        age.setMinWidth(0);
        age.setMinimumWidth(0);
        ageRow.addView(age, new LinearLayout.LayoutParams(Ui.dpToPx(this, 56), Ui.dpToPx(this, 48)));
        rootLayout.addView(ageRow);
        // Recorded so the next render() knows which page the current offset belongs to.
        scrollKey = page;
        int savedPosition = scrollPositions.getOrDefault(scrollKey, 0);
        // The scroll is posted because the new content has not been laid out yet; a page with no
        // stored offset starts at 0.
        scrollView.post(new ScrollRunnable(scrollView, savedPosition));
        // Every render reschedules the tick, so each page change or game update starts or stops
        // bot moves.
        scheduleAutoAdvance();
    }

    /**
     * Writes the table to disk before redrawing, so the saved file matches what is drawn.
     */
    public final void refresh() {
        saveTable();
        render();
    }

    public final void showNewTableDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle("Start a new table?")
            .setMessage("Replace this saved table and reset your practice statistics. "
                + "Each seat receives 2,000 free chips.")
            .setNegativeButton("Keep table", null)
            .setPositiveButton("New table", new DialogClickListener(this, 1))
            .create();
        // Kept so onDestroy can dismiss it.
        activeDialog = dialog;
        // showDialog pauses auto-advance while the dialog is visible.
        showDialog(dialog);
    }

    public final String describeHand(int seat) {
        String[] ranks = {"High card", "Pair", "Colour", "Sequence",
            "Pure sequence", "Trail"};
        // The category index is the hand rank divided by 4096, so rankHand must return values
        // below 6 × 4096 = 24576; e.g. a rank of 9000 gives index 2, "Colour".
        String categoryName = ranks[BragTable.rankHand(game.hands[seat]) / 4096];
        return BragTable.cardName(game.hands[seat][0]) + "  "
            + BragTable.cardName(game.hands[seat][1]) + "  "
            + BragTable.cardName(game.hands[seat][2]) + " · " + categoryName;
    }

    public final void addSpacing(int dp) {
        Ui.addSpacer(contentLayout, dp);
    }

    public final void addSectionList(LinearLayout target, boolean numbered, ActivityAction afterOpen) {
        LinearLayout card = Ui.verticalLayout(this);
        for (int i = 0; i < SECTIONS.length; i++) {
            // Dividers go only between rows, so six sections get five dividers.
            if (i > 0) {
                View divider = new View(this);
                divider.setBackgroundColor(-12426923);
                // The divider carries no content, so it is hidden from accessibility services.
                divider.setImportantForAccessibility(
                    View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                card.addView(divider, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, Ui.dpToPx(this, 1)));
            }
            String[] section = SECTIONS[i];
            LinearLayout row = Ui.verticalLayout(this);
            Ui.setPaddingDp(row, 18, 15);
            row.setMinimumHeight(Ui.dpToPx(this, 64));
            // Numbered titles read like "01  /  How to play Teen Patti Classic"; unnumbered ones
            // show only the title.
            TextView title = Ui.createText(this, (numbered ? String.format(Locale.US,
                "%02d  /  ", i + 1) : "") + section[0], 16, Ui.COLOR_CREAM);
            row.addView(title);
            row.addView(Ui.createText(this, section[1] + "  →", 12, -6374994));
            row.setContentDescription(section[0] + ". " + section[1]);
            // The tap handler receives the section row data and the optional follow-up action.
            RuleSheet.makeClickable(row, new ChainRunnable(this, afterOpen, section));
            Ui.addFullWidth(card, row);
        }
        Ui.addFullWidth(target, card);
    }

    public final void showGuideSection(String headline, String contentKey) {
        addHeader("THE CLASSIC GUIDE");
        addSpacing(14);
        addTitle(headline);
        JSONArray blocks = guideContent.optJSONArray(contentKey);
        // A missing key gives no cards rather than an error.
        for (int i = 0; blocks != null && i < blocks.length(); i++) {
            JSONObject block = blocks.optJSONObject(i);
            addInfoCard(block.optString("title"), block.optString("text"));
        }
        if (contentKey.equals("howToPlay")) {
            addParagraph("Rule reference: Pagat, Teen Patti. Checked 6 October 2026. Table variants differ.");
        }
        JSONObject external = guideContent.optJSONObject("externalResources");
        // The per-section link uses the same key as the content, e.g. "faq"; with no entry there
        // is no link button.
        String url = external == null ? "" : external.optString(contentKey, "");
        if (!url.isEmpty()) {
            addButton("More about this topic on cardguide.example ↗", false, new TaskRunnable(this, url, 0));
        }
        // The label names only table or home; the button runs code 16, like the top-bar back
        // button.
        String backTarget = sectionOrigin.equals("table") ? "table" : "home";
        addButton("Back to " + backTarget, true, new ActivityAction(this, 16));
    }

    public final void addTitle(String value) {
        TextView title = Ui.createText(this, value, 34, Ui.COLOR_CREAM);
        title.setTypeface(Typeface.create("serif", Typeface.NORMAL));
        contentLayout.addView(title);
        addSpacing(14);
    }

    public final void addParagraph(String value) {
        contentLayout.addView(Ui.createText(this, value, 15, -6374994));
        addSpacing(14);
    }

    public final void addHeader(String value) {
        TextView header = Ui.createText(this, value, 10, -1653636);
        header.setLetterSpacing(0.16f);
        header.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        contentLayout.addView(header);
    }

    public final void addInfoCard(String title, String body) {
        LinearLayout card = Ui.verticalLayout(this);
        Ui.setPaddingDp(card, 17, 16);
        GradientDrawable surface = Ui.roundedBackground(Ui.COLOR_PANEL, 14, card.getContext());
        surface.setStroke(Ui.dpToPx(card.getContext(), 1), Ui.COLOR_BORDER);
        card.setBackground(surface);
        TextView heading = Ui.createText(this, title, 19, Ui.COLOR_CREAM);
        heading.setTypeface(Typeface.create("serif", Typeface.NORMAL));
        card.addView(heading);
        Ui.addSpacer(card, 9);
        card.addView(Ui.createText(this, body, 15, -6374994));
        Ui.addFullWidth(contentLayout, card);
        addSpacing(12);
    }

    public final void addButton(String text, boolean primary, Runnable action) {
        Ui.addFullWidth(contentLayout, createButton(text, primary, action));
        addSpacing(10);
    }

    public final Button createButton(String text, boolean primary, Runnable action) {
        Button button = new Button(this);
        button.setText(text);
        button.setTextSize(14);
        button.setAllCaps(false);
        button.setTextColor(primary ? Ui.COLOR_DARK : Ui.COLOR_CREAM);
        button.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
        button.setMinHeight(Ui.dpToPx(this, 50));
        button.setMinimumHeight(Ui.dpToPx(this, 50));
        GradientDrawable surface = Ui.roundedBackground(primary ? -1653636 : Ui.COLOR_PANEL, 14, this);
        if (!primary) {
            surface.setStroke(Ui.dpToPx(this, 1), Ui.COLOR_BORDER);
        }
        button.setBackground(new RippleDrawable(ColorStateList.valueOf(0x22FFFFFF),
            surface, null));
        Ui.setPaddingDp(button, 16, 9);
        // Clicks go through ClickAction, which wraps the given runnable with code 2.
        button.setOnClickListener(new ClickAction(action, 2));
        // The Classic look replaces the base colours, background and height set above.
        button.setTextColor(primary ? Ui.COLOR_DARK : Ui.COLOR_CREAM);
        GradientDrawable classicSurface = Ui.roundedBackground(primary ? -1653636 : Ui.COLOR_PANEL,
            12, this);
        if (!primary) {
            classicSurface.setStroke(Ui.dpToPx(this, 1), Ui.COLOR_BORDER);
        }
        button.setBackground(new RippleDrawable(ColorStateList.valueOf(0x22FFFFFF),
            classicSurface, null));
        button.setMinHeight(Ui.dpToPx(this, 48));
        button.setMinimumHeight(Ui.dpToPx(this, 48));
        return button;
    }

    public final void addActionButton(String text, boolean primary, Runnable action) {
        Button button = createButton(text, primary, action);
        // Action buttons are forced enabled at full opacity, unlike the pair buttons below.
        button.setEnabled(true);
        button.setAlpha(1);
        Ui.addFullWidth(actionLayout, button);
        Ui.addSpacer(actionLayout, 8);
    }

    public final void addButtonPair(String leftText, boolean leftEnabled, Runnable leftAction,
            String rightText, boolean rightEnabled, Runnable rightAction) {
        LinearLayout row = Ui.horizontalRow(this);
        // The left button is primary unless its text is "Pack", so packing gets the outlined
        // style.
        Button left = createButton(leftText, !leftText.equals("Pack"), leftAction);
        Button right = createButton(rightText, false, rightAction);
        left.setEnabled(leftEnabled);
        // Disabled buttons stay visible at 38% opacity and ignore clicks.
        left.setAlpha(leftEnabled ? 1f : 0.38f);
        right.setEnabled(rightEnabled);
        right.setAlpha(rightEnabled ? 1f : 0.38f);
        LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(0,
            LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        // A 6dp gap separates the two halves, which have equal weight.
        leftParams.setMargins(0, 0, Ui.dpToPx(this, 6), 0);
        row.addView(left, leftParams);
        row.addView(right, new LinearLayout.LayoutParams(0,
            LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        actionLayout.addView(row);
        Ui.addSpacer(actionLayout, 8);
    }

    public final void addStatCell(LinearLayout parent, String value, String label) {
        LinearLayout cell = Ui.verticalLayout(this);
        TextView number = Ui.createText(this, value, 23, -1653636);
        number.setGravity(Gravity.CENTER);
        cell.addView(number);
        TextView caption = Ui.createText(this, label, 9, -6374994);
        caption.setGravity(Gravity.CENTER);
        cell.addView(caption);
        // Each cell has weight 1, so three cells each take a third of the row.
        parent.addView(cell, new LinearLayout.LayoutParams(0,
            LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    public final void saveTable() {
        if (game == null) {
            return;
        }
        // Uses the same file name as the load in onCreate. AtomicFile commits the new bytes only
        // in finishWrite, and failWrite below rolls back to the previous contents.
        AtomicFile file = new AtomicFile(new File(getFilesDir(), "classic-table-v1.bin"));
        FileOutputStream output = null;
        try {
            output = file.startWrite();
            output.write(game.save());
            file.finishWrite(output);
        } catch (Exception ignored) {
            // output is null when startWrite itself failed, so there is nothing to roll back.
            if (output != null) {
                file.failWrite(output);
            }
            // The failure is reported but not rethrown; play continues with the table in memory.
            Toast.makeText(this, "Could not save this table. Keep the app open to continue.",
                Toast.LENGTH_LONG).show();
        }
    }

    public final void scheduleAutoAdvance() {
        // Removing first keeps at most one tick pending, however often this is called.
        handler.removeCallbacks(tickTask);
        if (shouldAutoAdvance()) {
            // A bot acts 950 ms after each render or resume that leaves a bot to move.
            handler.postDelayed(tickTask, 950);
        }
    }

    // Bots only move while the table page is visible and no dialog is open.
    public final boolean shouldAutoAdvance() {
        // With a sideshow pending, the tick runs only if the target is not seat 0; otherwise it
        // runs when a bot is the current player. The player's own turn, or a sideshow aimed at
        // them, waits for input.
        return resumed && !dialogShowing && "table".equals(page) && !game.handOver &&
            (game.sideshowRequester >= 0 ? game.sideshowTarget != 0 :
                game.currentPlayer != 0);
    }

    public final void showDialog(AlertDialog dialog) {
        // The flag is set before rescheduling so the pending bot move is cancelled while the
        // dialog is open.
        dialogShowing = true;
        scheduleAutoAdvance();
        // The listener is given the dialog so it can act on dismissal.
        dialog.setOnDismissListener(new DismissListener(this, dialog));
        dialog.show();
    }

    public final void openExternalLink(String url) {
        // A link opens only when UrlChecker accepts it as HTTPS for one of its two host lists; any
        // other URL is ignored without feedback.
        if (!UrlChecker.isTrustedHttpsUrl(url, UrlChecker.SITE_HOSTS) &&
                !UrlChecker.isTrustedHttpsUrl(url, UrlChecker.APKPURE_HOSTS)) {
            return;
        }
        try {
            // CATEGORY_BROWSABLE limits the target to activities that accept browser links.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .addCategory(Intent.CATEGORY_BROWSABLE));
        } catch (ActivityNotFoundException ignored) {
            // If nothing can handle the link, a toast is shown instead of the exception escaping.
            Toast.makeText(this, "No browser is available.", Toast.LENGTH_SHORT).show();
        }
    }

    public final JSONObject loadJsonAsset(String assetPath) throws IOException, JSONException {
        // Both streams close through try-with-resources; IO and JSON errors propagate to
        // onCreate's catch.
        try (InputStream input = getAssets().open(assetPath);
                ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[4096];
            int count;
            // Reads in 4096-byte chunks until end of stream, so the whole asset is read whatever
            // its size.
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            // The bytes are decoded as UTF-8 before parsing.
            return new JSONObject(output.toString(StandardCharsets.UTF_8.name()));
        }
    }
}
