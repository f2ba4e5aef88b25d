/*
 * Paints a four-seat card table onto the canvas straight from the fields of the BragTable it
 * holds: an oval felt with the pot in the middle, then for each seat a name, a chip and status
 * line and three cards. Nothing is cached, so the picture always matches the game at the moment
 * onDraw runs. The current player gets a highlight frame, a packed seat is faded, and card faces
 * show only where the game allows.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws the table from the BragTable it is given, every time it draws: the felt with the pot and
 * the four seats around it, seat 0 nearest the bottom. It keeps no game state of its own.
 */
public final class PokerTableView extends View {
    public final BragTable game;
    /**
     * The three paints are shared by every shape and label, and each draw sets the colour or size
     * it needs just before use, so a new draw call must set its own rather than rely on the last
     * one.
     */
    public final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PokerTableView(Context context, BragTable game) {
        super(context);
        this.game = game;
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(Ui.dpToPx(context, 2));
        text.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), dp = getResources().getDisplayMetrics().density;
        // The felt is inset 4% at the sides and 8% top and bottom; on a 280 by 350 view it spans x
        // 11.2 to 268.8 and y 28 to 322.
        RectF felt = new RectF(w * 0.04f, h * 0.08f, w * 0.96f, h * 0.92f);
        fill.setColor(Ui.COLOR_PANEL);
        canvas.drawOval(felt, fill);
        stroke.setColor(Ui.COLOR_BORDER);
        canvas.drawOval(felt, stroke);
        text.setColor(0xFFE6C47C);
        text.setTextSize(14 * dp);
        canvas.drawText("Pot " + game.pot, w / 2, h / 2 + 5 * dp, text);
        // Seats go round clockwise from the bottom: the player, left, top, right.
        float[][] anchors = {{0.5f, 0.78f}, {0.2f, 0.5f}, {0.5f, 0.22f}, {0.8f, 0.5f}};
        float cardWidth = 22 * dp, cardHeight = 30 * dp, gap = 3 * dp;
        for (int p = 0; p < 4; p++) {
            float x = w * anchors[p][0], y = h * anchors[p][1];
            // A packed seat is drawn at reduced opacity.
            int layer = canvas.saveLayerAlpha(null, game.packed[p] ? 90 : 255);
            if (p == game.currentPlayer) {
                stroke.setColor(0xFFE6C47C);
                canvas.drawRoundRect(new RectF(x - 46 * dp, y - 36 * dp, x + 46 * dp, y + 38 * dp),
                    8 * dp, 8 * dp, stroke);
            }
            text.setColor(Ui.COLOR_CREAM);
            text.setTextSize(12 * dp);
            canvas.drawText(BragTable.playerNames[p], x, y - cardHeight / 2 - 6 * dp, text);
            text.setColor(0xFF9EB9AE);
            text.setTextSize(9 * dp);
            canvas.drawText(game.chips[p] + " chips \u00b7 " + game.playerStatus[p], x,
                y + cardHeight / 2 + 13 * dp, text);
            // The player sees their own cards once looked at; other seats' only when revealed.
            boolean faceUp = game.revealed[p] || p == 0 && game.seen[0];
            for (int c = 0; c < 3; c++) {
                // The three cards are centred on x: with dp 1 the row spans 3 × 22 + 2 × 3 = 72
                // px, from x − 36 to x + 36.
                float left = x - 1.5f * cardWidth - gap + c * (cardWidth + gap);
                RectF card = new RectF(left, y - cardHeight / 2, left + cardWidth, y + cardHeight / 2);
                fill.setColor(faceUp ? Ui.COLOR_CREAM : 0xFF665735);
                canvas.drawRoundRect(card, 3 * dp, 3 * dp, fill);
                stroke.setColor(faceUp ? Ui.COLOR_BORDER : 0xFFE6C47C);
                canvas.drawRoundRect(card, 3 * dp, 3 * dp, stroke);
                if (faceUp) {
                    text.setColor(Ui.COLOR_DARK);
                    text.setTextSize(10 * dp);
                    canvas.drawText(BragTable.cardName(game.hands[p][c]), card.centerX(),
                        card.centerY() + 4 * dp, text);
                }
            }
            canvas.restoreToCount(layer);
        }
    }
}
