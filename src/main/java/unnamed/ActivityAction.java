/*
 * Runs one of the table screen's UI actions, chosen by an integer kind. Kinds 0 through 20 cast
 * target to ClassicActivity and drive its game (hands, betting, packing, sideshows and shows), its
 * page navigation, external links or dialogs, then usually call refresh so the screen shows the
 * new game state. Any other kind treats target as an AlertDialog and dismisses it, which is how
 * ClickAction's menu closes itself with kind 21. Dialogs opened here are stored in
 * activity.activeDialog, the value DismissListener compares with when a dialog is dismissed.
 */
package unnamed;

import android.app.AlertDialog;

import com.velvoria.app.ClassicActivity;

public final class ActivityAction implements Runnable {
    /**
     * Selects the branch in run and so also fixes what target must be; a kind paired with the
     * wrong target type fails with ClassCastException when run.
     */
    public final int kind;
    public final Object target;

    public ActivityAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Each kind is one UI action; all but the last act on the activity.
        switch (kind) {
            case 0: {
                ClassicActivity activity = (ClassicActivity) target;
                // When the game refuses a new hand, the new-table dialog is shown instead and
                // nothing is refreshed here.
                if (activity.game.canStartHand()) {
                    activity.game.startHand();
                    activity.refresh();
                } else {
                    activity.showNewTableDialog();
                }
            } break;
            case 1: {
                ClassicActivity activity = (ClassicActivity) target;
                activity.game.respondSideshow(true);
                activity.refresh();
            } break;
            case 2: {
                ClassicActivity activity = (ClassicActivity) target;
                activity.game.respondSideshow(false);
                activity.refresh();
            } break;
            case 3: {
                ClassicActivity activity = (ClassicActivity) target;
                activity.game.seeCards();
                activity.refresh();
            } break;
            case 4: {
                ClassicActivity activity = (ClassicActivity) target;
                activity.game.bet(false);
                activity.refresh();
            } break;
            case 5: {
                ClassicActivity activity = (ClassicActivity) target;
                activity.game.bet(true);
                activity.refresh();
            } break;
            case 6: {
                ClassicActivity activity = (ClassicActivity) target;
                activity.game.pack();
                activity.refresh();
            } break;
            case 7: {
                ClassicActivity activity = (ClassicActivity) target;
                // Exactly two active players request a show; any other count, such as 3, goes to
                // requestSideshow instead.
                if (activity.game.countActive() == 2) activity.game.requestShow();
                else activity.game.requestSideshow();
                activity.refresh();
            } break;
            case 8: {
                ClassicActivity activity = (ClassicActivity) target;
                // The details text has three blocks: one line per seat with chips and status, then
                // after a blank line the game log one entry per line, then the hands that may be
                // shown.
                StringBuilder details = new StringBuilder();
                // Fixed at four seats, so chips, playerStatus and BragTable.playerNames must each
                // hold at least four entries or this throws ArrayIndexOutOfBoundsException.
                for (int p = 0; p < 4; p++) {
                    details.append(BragTable.playerNames[p]).append(": ")
                            .append(activity.game.chips[p]).append(" chips · ")
                            .append(activity.game.playerStatus[p]).append('\n');
                }
                details.append("\n");
                for (String entry : activity.game.log) details.append(entry).append('\n');
                for (int p = 0; p < 4; p++) {
                    // Reads as revealed[p] || (p == 0 && seen[0]): any revealed hand is listed,
                    // and player 0's hand is also listed once seen[0] is set, even if it isn't
                    // revealed.
                    if (activity.game.revealed[p] || p == 0 && activity.game.seen[0]) {
                        details.append('\n').append(BragTable.playerNames[p]).append(": ")
                                .append(activity.describeHand(p));
                    }
                }
                // activeDialog is set to the new dialog as it is shown, so later dismiss handling
                // can tell this is the current dialog.
                activity.showDialog(activity.activeDialog = new AlertDialog.Builder(activity)
                        .setTitle("Hand " + activity.game.handNumber + " · Table details")
                        .setMessage(details.toString())
                        .setPositiveButton("Back to table", null)
                        .create());
            } break;
            case 9: {
                ClassicActivity activity = (ClassicActivity) target;
                // Going to the table first starts a hand if none has been played yet (handNumber
                // 0); later visits keep the current hand.
                if (activity.game.handNumber == 0) activity.game.startHand();
                activity.page = "table";
                activity.refresh();
            } break;
            case 10: {
                ClassicActivity activity = (ClassicActivity) target;
                activity.navigateTo("responsible");
            } break;
            case 11: {
                ClassicActivity activity = (ClassicActivity) target;
                activity.navigateTo("about");
            } break;
            case 12: {
                ClassicActivity activity = (ClassicActivity) target;
                activity.openExternalLink(activity.appCatalog.homeUrl);
            } break;
            case 13: {
                ClassicActivity activity = (ClassicActivity) target;
                String url = "https://gamesite.example/casino/";
                // The dialog appears only if the fixed address passes isTrustedHttpsUrl for either
                // host list; if it passes neither, this kind does nothing.
                if (UrlChecker.isTrustedHttpsUrl(url, UrlChecker.TIPS_HOSTS)
                        || UrlChecker.isTrustedHttpsUrl(url, UrlChecker.APKPURE_HOSTS)) {
                    // Leaving goes through a confirmation: the negative button only closes, and
                    // the positive button's DialogClickListener kind 0 opens the same address.
                    activity.showDialog(activity.activeDialog = new AlertDialog.Builder(activity)
                            .setTitle("Leaving Teen Patti Classic")
                            .setMessage("You are opening gamesite.example/casino/ in your browser. This external website has its own rules and may include real-money play. Your practice chips and current hand do not transfer. Only continue if you are 18+ and the website is lawful where you live.")
                            .setNegativeButton("Stay here", null)
                            .setPositiveButton("Open website", new DialogClickListener(activity, 0))
                            .create());
                }

            } break;
            case 14: {
                ClassicActivity activity = (ClassicActivity) target;
                activity.openExternalLink(activity.appCatalog.privacyUrl);
            } break;
            case 15: {
                ClassicActivity activity = (ClassicActivity) target;
                activity.openExternalLink(activity.appCatalog.disclaimerUrl);
            } break;
            case 16: {
                ClassicActivity activity = (ClassicActivity) target;
                activity.goBack();
            } break;
            case 17: {
                ClassicActivity activity = (ClassicActivity) target;
                activity.navigateTo("responsible");
            } break;
            case 18: {
                ClassicActivity activity = (ClassicActivity) target;
                activity.showNewTableDialog();
            } break;
            case 19: {
                ClassicActivity activity = (ClassicActivity) target;
                // Skips navigation when the responsible page is already current, unlike kinds 10
                // and 17, which always call navigateTo.
                if (!activity.page.equals("responsible")) activity.navigateTo("responsible");
            } break;
            case 20: {
                ClassicActivity activity = (ClassicActivity) target;
                // Automatic play runs at most one turn per run, and only when shouldAutoAdvance
                // allows it.
                if (activity.shouldAutoAdvance()) {
                    // An IllegalStateException from playTurn is caught and the screen is redrawn
                    // with render rather than refresh, so a turn that can't be played doesn't end
                    // the run with an exception.
                    try {
                        activity.game.playTurn();
                        activity.refresh();
                    } catch (IllegalStateException ignored) {
                        activity.render();
                    }
                }
            } break;
            default: {
                // Reached by kind 21 from ClickAction's menu and by any other unlisted kind;
                // target must be an AlertDialog here.
                AlertDialog dialog = (AlertDialog) target;
                dialog.dismiss();
            } break;
        }
    }
}
