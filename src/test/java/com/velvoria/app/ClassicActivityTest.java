/*
 * Drives the whole activity under Robolectric as a user would: start brings it to the resumed,
 * focused state, tap clicks the first view whose text or content description begins with a prefix
 * and then lets the paused main looper run for 140 ms, and assertions read the texts on screen,
 * the started intents, the latest dialog and the fields of the activity and its BragTable. Several
 * tests set game fields directly and call render to reach a state without playing to it, and the
 * timing tests move the looper clock to see when bots and delayed rows act.
 */
package com.velvoria.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewRootImpl;

import unnamed.BragTable;
import unnamed.PokerTableView;

@RunWith(RobolectricTestRunner.class)
public class ClassicActivityTest {
    /**
     * Kept so tests can pause, resume, destroy or recreate the same activity; activity must be
     * read again from it after a recreate.
     */
    ActivityController<ClassicActivity> controller;
    ClassicActivity activity;

    ClassicActivity start() {
        controller = Robolectric.buildActivity(ClassicActivity.class).setup();
        // Window focus is given because guide rows ignore taps while the window lacks it, as
        // guideRowWithoutWindowFocusDoesNothing shows.
        controller.windowFocusChanged(true);
        // Runs whatever the start posted to the main looper for now, before any assertion.
        idle(0);
        return activity = controller.get();
    }

    static void idle(long ms) {
        // The main looper is paused, so posted and delayed tasks run only when this moves its
        // clock, and only those due within ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The first view whose text or content description starts with prefix. */
    static View find(View view, String prefix) {
        CharSequence label = view.getContentDescription();
        // A view is checked before its children, so a labelled row is found ahead of the text
        // inside it; the prefix must match the start of the text, not a middle part.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)
                || label != null && label.toString().startsWith(prefix)) {
            return view;
        }
        // The loop condition doubles as the type check, so a leaf view falls straight through to
        // return null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), prefix);
            if (found != null) return found;
        }
        return null;
    }

    View find(String prefix) {
        View found = find(activity.getWindow().getDecorView(), prefix);
        assertNotNull(prefix, found);
        return found;
    }

    /** Taps like a finger: a guide row runs its action 140 ms after the tap. */
    void tap(String prefix) {
        // performClick returns true only if a click listener ran, so a view with no listener fails
        // the tap here.
        assertTrue(prefix, find(prefix).performClick());
        idle(140);
    }

    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // Visibility is not checked, so texts of hidden views are included too, one per line in
        // tree order.
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('\n');
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    void assertShows(String... expected) {
        String screen = texts(activity.getWindow().getDecorView());
        // A plain substring test, so the order of the expected strings on screen doesn't matter.
        for (String text : expected) assertTrue(text + " in\n" + screen, screen.contains(text));
    }

    void assertOpened(String url) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call checks the
        // next link opened, in order.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(url, intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(url, intent.getDataString());
    }

    static AlertDialog latestDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest created dialog may already have been dismissed, so showing is asserted before
        // it is used.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Opens the table menu and taps a section in it, the menu's window having focus. */
    AlertDialog pickFromTableMenu(String section) {
        tap("Open table menu");
        AlertDialog menu = latestDialog();
        View row = find(menu.getWindow().getDecorView(), section);
        ((ShadowViewRootImpl) Shadow.extract(row.getViewRootImpl())).callWindowFocusChanged(true);
        row.performClick();
        idle(140);
        return menu;
    }

    JSONObject asset(String path) throws Exception {
        return activity.loadJsonAsset(path);
    }

    @Test
    public void startShowsHome() throws Exception {
        start();
        assertEquals("home", activity.page);
        // Expected texts come from the shipped JSON asset, so the test follows content edits
        // instead of repeating them.
        JSONObject responsible = asset("guide/shared/responsible-gaming.json");
        assertShows("TEEN PATTI", "YOUR OFFLINE CARD ROOM", "Play the classic three-card game",
            "2,000", "FREE CHIPS", "BOT OPPONENTS", "CARD DECK", "Play Teen Patti Classic",
            responsible.getString("shortWarning"), responsible.getString("demoNotice"),
            "01  /  How to play Teen Patti Classic", "06  /  More about Teen Patti games",
            "Responsible Gaming & 18+", "App information & privacy", "18+");
        assertNotNull(find("Teen Patti Classic: three cards"));
        assertEquals("18+", ((TextView) find(responsible.getJSONObject("ageBadge")
            .getString("contentDescription"))).getText().toString());
    }

    @Test
    public void playDealsTheFirstHandAndOpensTheTable() {
        start();
        tap("Play Teen Patti Classic");
        assertEquals("table", activity.page);
        assertEquals(1, activity.game.handNumber);
        assertShows("HAND 01", "Your move", "Blind · minimum bet 10", "See my cards", "Blind 10",
            "Raise 20", "Pack", "Hand 1 · Noor deals. Boot 10.", "Practice chips only");
        // The hand number row, then the drawn table.
        assertTrue(activity.contentLayout.getChildAt(1) instanceof PokerTableView);
        // The player's cards stay out of the text until See my cards is tapped.
        assertFalse(texts(activity.contentLayout).contains("Your cards"));
    }

    @Test
    public void seeAndRaiseFollowTheRules() {
        start();
        tap("Play Teen Patti Classic");
        // No one has bet yet, so there is no one to ask for a sideshow.
        assertFalse(find("Sideshow · 10").isEnabled());
        tap("See my cards");
        assertTrue(activity.game.seen[0]);
        // Once seen, every amount doubles: the minimum becomes 20 and the raise button reads 40.
        assertShows("Your cards: ", "Seen · minimum bet 20", "Chaal 20");
        tap("Raise 40");
        // The stake stays at the blind amount, half of the 40 paid; chips are 2000 less the boot
        // of 10 and the 40 raise, giving 1950.
        assertEquals(20, activity.game.stake);
        assertEquals(1950, activity.game.chips[0]);
        assertEquals(1, activity.game.currentPlayer);
    }

    @Test
    public void tableDrawsSeatsAndOnlyTheCardsThePlayerMaySee() {
        start();
        tap("Play Teen Patti Classic");
        tap("See my cards");
        ArrayList<String> drawn = new ArrayList<>();
        // Only drawText is overridden, so every label the table draws is recorded while shapes
        // still go to the bitmap.
        Canvas recorder = new Canvas(Bitmap.createBitmap(280, 350, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        };
        PokerTableView table = (PokerTableView) activity.contentLayout.getChildAt(1);
        table.draw(recorder);
        for (String name : BragTable.playerNames) assertTrue(drawn + name, drawn.contains(name));
        // The player has seen and the others are blind, each at 1990 after paying the boot of 10.
        assertTrue(drawn.toString(), drawn.contains("1990 chips · Seen"));
        assertTrue(drawn.toString(), drawn.contains("1990 chips · Blind · boot 10"));
        for (int p = 0; p < 4; p++) {
            for (int card : activity.game.hands[p]) {
                // Every card name must appear for seat 0 and none for the other seats, whose cards
                // are face down.
                assertEquals(p == 0, drawn.contains(BragTable.cardName(card)));
            }
        }
    }

    @Test
    public void packLeavesTheHandAndCappedRaiseIsDisabled() {
        start();
        tap("Play Teen Patti Classic");
        // Fields are set directly and render rebuilds the screen from them; at a stake of 160 the
        // raise to 320 is off while the blind bet stays on.
        activity.game.stake = 160;
        activity.render();
        assertFalse(find("Raise 320").isEnabled());
        assertTrue(find("Blind 160").isEnabled());
        tap("Pack");
        assertTrue(activity.game.packed[0]);
        assertShows("You packed. Watch this hand finish.");
    }

    @Test
    public void compareAsksForSideshowsAndAnswersThem() {
        start();
        tap("Play Teen Patti Classic");
        BragTable game = activity.game;
        // Puts seat 2's sideshow request to the player, and render then shows the accept and
        // decline choices.
        game.sideshowRequester = 2;
        game.sideshowTarget = 0;
        activity.render();
        assertShows("Arjun requests a sideshow", "Accept sideshow");
        tap("Decline");
        assertEquals(-1, game.sideshowRequester);
        assertShows("You declined the sideshow.");
        // Everyone seen and a previous bettor: the compare button asks that bettor.
        game.currentPlayer = 0;
        game.lastBettor = 3;
        Arrays.fill(game.seen, true);
        activity.render();
        // With everyone seen the stake of 10 costs 20, so the button reads Sideshow · 20 and
        // targets lastBettor, seat 3.
        tap("Sideshow · 20");
        assertEquals(0, game.sideshowRequester);
        assertEquals(3, game.sideshowTarget);
        // A bot's answer to the sideshow comes within 950 ms, clearing the request.
        idle(950);
        assertEquals(-1, game.sideshowRequester);
    }

    @Test
    public void showEndsTheHandAndNextHandOrNewTableFollows() {
        start();
        tap("Play Teen Patti Classic");
        BragTable game = activity.game;
        // Packing seats 2 and 3 leaves two players, the player and seat 1, for the show.
        game.packed[2] = game.packed[3] = true;
        // These three cards are named A♠, A♥ and A♣, a Trail, which beats seat 1's hand set below.
        game.hands[0] = new int[]{12, 25, 38};
        game.hands[1] = new int[]{0, 16, 33};
        activity.render();
        tap("Show · 10");
        assertTrue(game.handOver);
        assertEquals(0, game.winner);
        // The pot of 50 is the four boots of 10 plus the show bet of 10.
        assertShows("You won 50 chips", "You: A♠  A♥  A♣ · Trail", "Deal next hand");
        tap("Deal next hand");
        assertEquals(2, game.handNumber);
        assertFalse(game.handOver);
        // A player who can't pay the boot is offered a new table instead.
        game.chips[0] = 5;
        // awardPot ends hand 2 with seat 1 taking the pot, leaving the player short of the next
        // boot.
        game.awardPot(1, "everyone else packed");
        activity.render();
        tap("New table · free chips");
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(1, activity.game.handNumber);
        // The new table starts over at hand 1, its fresh stack already less the boot of 10.
        assertEquals(1990, activity.game.chips[0]);
        assertEquals("table", activity.page);
    }

    @Test
    public void botsPlayOnlyOnTheResumedTableWithNoDialog() {
        start();
        tap("Play Teen Patti Classic");
        tap("Blind 10");
        BragTable game = activity.game;
        // After the player's blind, seat 1's move is due between 800 and 950 ms later.
        assertEquals(1, game.currentPlayer);
        idle(800);
        assertEquals(1, game.currentPlayer);
        idle(150);
        assertEquals(2, game.currentPlayer);
        tap("Hand history");
        // While the hand history dialog shows, bots wait however long the clock runs, and they
        // move again within a second of its dismissal.
        idle(3000);
        assertEquals(2, game.currentPlayer);
        latestDialog().dismiss();
        idle(1000);
        assertEquals(3, game.currentPlayer);
        controller.pause();
        // A paused activity stops the bots, and leaving the table for home keeps them stopped
        // after resume.
        idle(3000);
        assertEquals(3, game.currentPlayer);
        controller.resume();
        activity.goBack();
        idle(3000);
        assertEquals("home", activity.page);
        assertEquals(3, game.currentPlayer);
    }

    @Test
    public void handHistoryListsSeatsLogAndOnlyVisibleHands() {
        start();
        tap("Play Teen Patti Classic");
        tap("See my cards");
        tap("Hand history");
        AlertDialog dialog = latestDialog();
        String message = shadowOf(dialog).getMessage().toString();
        assertEquals("Hand 1 · Table details", shadowOf(dialog).getTitle().toString());
        // Seats are listed one per line as name, chips and status.
        assertTrue(message, message.contains("You: 1990 chips · Seen\nMaya: 1990 chips · Blind · boot 10"));
        assertTrue(message, message.contains("You looked at their cards."));
        assertTrue(message, message.contains("You: " + activity.describeHand(0)));
        // Seat 1's hand is left out because its cards are not revealed, while the player's own
        // seen hand is listed.
        assertFalse(message, message.contains("Maya: " + activity.describeHand(1)));
    }

    @Test
    public void tableMenuOpensASectionThatReturnsToTheTable() {
        start();
        tap("Play Teen Patti Classic");
        AlertDialog menu = pickFromTableMenu("Teen Patti Classic strategies.");
        // Picking a section closes the menu and opens that page, whose back button leads to the
        // table.
        assertFalse(menu.isShowing());
        assertEquals("strategies", activity.page);
        tap("Back to table");
        assertEquals("table", activity.page);
    }

    @Test
    public void guidePagesShowTheirCardsLinkAndBack() throws Exception {
        start();
        JSONObject content = asset("guide/en/game-content.json");
        // Each pair is the home row label to tap and the key of that page's cards and link in
        // game-content.json.
        String[][] pages = {{"How to play", "howToPlay"}, {"Teen Patti Classic strategies", "strategies"},
            {"Teen Patti Classic tips", "tipsAndTricks"}, {"FAQ", "faq"}};
        for (String[] page : pages) {
            tap(page[0]);
            JSONArray cards = content.getJSONArray(page[1]);
            for (int i = 0; i < cards.length(); i++) {
                assertShows(cards.getJSONObject(i).getString("title"), cards.getJSONObject(i).getString("text"));
            }
            tap("More about this topic");
            // The link button opens the page's URL from externalResources in the same JSON.
            assertOpened(content.getJSONObject("externalResources").getString(page[1]));
            tap("Back to home");
            assertEquals("home", activity.page);
        }
    }

    @Test
    public void otherGamesListsReviewsThatOpen() throws Exception {
        start();
        JSONObject content = asset("guide/en/game-content.json");
        tap("Other Teen Patti games");
        JSONArray games = content.getJSONArray("otherGames");
        for (int i = 0; i < games.length(); i++) {
            JSONObject game = games.getJSONObject(i);
            assertShows(game.getString("title"), game.getString("text"));
            tap(game.getString("title") + ". ");
            assertOpened(game.getString("url"));
        }
        tap("Open full games overview");
        assertOpened(content.getJSONObject("externalResources").getString("otherGamesOverview"));
    }

    @Test
    public void moreAboutOpensTheWebsiteAndWarnsBeforeLeaving() {
        start();
        tap("More about Teen Patti games");
        tap("Visit cardguide.example");
        assertOpened(activity.appCatalog.homeUrl);
        tap("Explore external websites");
        // The external sites link opens nothing at first; a leaving dialog comes up instead, and
        // only its positive button opens the site.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = latestDialog();
        assertEquals("Leaving Teen Patti Classic", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertOpened("https://gamesite.example/casino/");
    }

    @Test
    public void appInformationLinksAndResets() throws Exception {
        start();
        JSONObject website = asset("app-catalog.json").getJSONObject("website");
        tap("App information & privacy");
        assertShows("Made for practice");
        tap("Website Privacy Policy");
        assertOpened(website.getString("privacyUrl"));
        tap("Website Disclaimer");
        assertOpened(website.getString("disclaimerUrl"));
        tap("Responsible Gaming & 18+");
        assertEquals("responsible", activity.page);
        tap("Back");
        assertEquals("about", activity.page);
        tap("Reset local game");
        // Reset asks first through a dialog rather than clearing the game at once.
        assertEquals("Start a new table?", shadowOf(latestDialog()).getTitle().toString());
    }

    @Test
    public void responsiblePageShowsItsBlocksAndReturnsWhereItCameFrom() throws Exception {
        start();
        JSONObject responsible = asset("guide/shared/responsible-gaming.json");
        tap(responsible.getString("shortWarning"));
        assertEquals("responsible", activity.page);
        JSONArray blocks = responsible.getJSONArray("blocks");
        for (int i = 0; i < blocks.length(); i++) {
            JSONObject block = blocks.getJSONObject(i);
            JSONArray items = block.optJSONArray("items");
            // A block with items shows each as a bulleted line; a block without items shows its
            // text instead.
            for (int j = 0; items != null && j < items.length(); j++) assertShows("• " + items.getString(j));
            if (items == null) assertShows(block.getString("text"));
        }
        tap("Back");
        assertEquals("home", activity.page);
        tap("FAQ");
        tap("18+ only. Open");
        assertEquals("responsible", activity.page);
        // Back returns to the page the responsible page was opened from, here the FAQ, not home.
        activity.onBackPressed();
        assertEquals("faq", activity.page);
    }

    @Test
    public void backGoesBackKeepsScrollAndEndsOnHome() {
        start();
        activity.scrollView.scrollTo(0, 300);
        tap("Teen Patti Classic tips");
        // Scrolling the tips page to 0 shows scroll is kept per page: home's 300 comes back on
        // return.
        activity.scrollView.scrollTo(0, 0);
        tap("‹");
        idle(0);
        assertEquals("home", activity.page);
        assertEquals(300, activity.scrollView.getScrollY());
        tap("FAQ");
        // System back on API 33+ runs the window's top back callback.
        activity.getWindow().getDecorView().getViewRootImpl().getOnBackInvokedDispatcher()
            .getTopCallback().onBackInvoked();
        assertEquals("home", activity.page);
        activity.onBackPressed();
        // Back on home finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tableIsSavedAndReadAtTheNextStart() throws Exception {
        start();
        tap("Play Teen Patti Classic");
        tap("See my cards");
        BragTable played = activity.game;
        // A full teardown drops the in-memory game, so the table the next start finds must come
        // from what was saved.
        controller.pause().stop().destroy();
        start();
        assertEquals(1, activity.game.handNumber);
        assertTrue(activity.game.seen[0]);
        // Seat 3's last card matching shows the dealt hands were kept rather than dealt again.
        assertEquals(played.hands[3][2], activity.game.hands[3][2]);
        assertShows("Resume Teen Patti Classic");
    }

    @Test
    public void recreatedActivityKeepsPageBackTargetsScrollAndTable() {
        start();
        activity.scrollView.scrollTo(0, 200);
        tap("Play Teen Patti Classic");
        pickFromTableMenu("FAQ Teen Patti Classic.");
        tap("18+ only. Open");
        int[] hand = activity.game.hands[2].clone();
        controller.recreate();
        // recreate makes a new activity instance, so the field must be read again.
        activity = controller.get();
        assertEquals("responsible", activity.page);
        // Scroll positions are kept by page name and survive recreation together with the page and
        // its back chain.
        assertEquals(200, (int) activity.scrollPositions.get("home"));
        assertEquals(hand[1], activity.game.hands[2][1]);
        activity.goBack();
        assertEquals("faq", activity.page);
        activity.goBack();
        assertEquals("table", activity.page);
    }

    @Test
    public void onlyTrustedHttpsLinksOpenAndMissingBrowserIsReported() {
        start();
        // Plain http, a host that only begins with a listed name, and an unparsable string are
        // each refused without starting anything.
        activity.openExternalLink("http://cardguide.example/");
        activity.openExternalLink("https://cardguide.example.other.test/");
        activity.openExternalLink("not a url");
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After checkActivities(true), startActivity throws when no activity handles the intent,
        // which the app reports as a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.openExternalLink("https://cardguide.example/");
        assertEquals("No browser is available.", ShadowToast.getTextOfLatestToast());
    }

    @Implements(AudioManager.class)
    public static class RecordingAudioManager extends ShadowAudioManager {
        static int clicks;

        @Implementation
        protected void playSoundEffect(int effect, float volume) {
            clicks++;
        }
    }

    @Test
    @Config(shadows = RecordingAudioManager.class)
    public void guideRowHighlightsClicksAndActsLater() {
        start();
        RecordingAudioManager.clicks = 0;
        // Touch sounds on, with the system volume up.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
        activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_SYSTEM, 5, 0);
        View row = find("How to play Teen Patti Classic.");
        row.performClick();
        row.performClick();
        assertTrue(row.isActivated());
        // Two quick clicks give one sound and activate the row, so the second click is ignored
        // while the first is pending.
        assertEquals(1, RecordingAudioManager.clicks);
        // The action is due exactly 140 ms after the click: nothing at 139, the rules page at 140.
        idle(139);
        assertEquals("home", activity.page);
        idle(1);
        assertEquals("rules", activity.page);
    }

    @Test
    public void guideRowWithoutWindowFocusDoesNothing() {
        // Built without windowFocusChanged, unlike start, so the window never has focus.
        controller = Robolectric.buildActivity(ClassicActivity.class).setup();
        activity = controller.get();
        View row = find("How to play Teen Patti Classic.");
        row.performClick();
        idle(140);
        assertFalse(row.isActivated());
        assertEquals("home", activity.page);
    }

    @Test
    public void rootLayoutIsPaddedClearOfTheSystemBars() {
        start();
        // Distinct values on each side catch a swapped side in the padding.
        activity.rootLayout.dispatchApplyWindowInsets(new WindowInsets.Builder()
            .setInsets(WindowInsets.Type.systemBars(), Insets.of(3, 24, 5, 48)).build());
        assertEquals(3, activity.rootLayout.getPaddingLeft());
        assertEquals(24, activity.rootLayout.getPaddingTop());
        assertEquals(5, activity.rootLayout.getPaddingRight());
        assertEquals(48, activity.rootLayout.getPaddingBottom());
    }
}
