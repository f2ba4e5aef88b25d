/*
 * Builds the rules screen from JSON sections and gives rows state-dependent backgrounds with a
 * delayed click action through ClickSoundListener. makeClickable and addRules are independent
 * static helpers that both use Ui for drawables, text and spacing.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Shared rule-sheet controls. */
public abstract class RuleSheet {

    /** Gives the layout state-dependent backgrounds and a click listener that runs the action. */
    public static void makeClickable(LinearLayout view, Runnable action) {
        Context context = view.getContext();
        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first matching state in the order added, so activated and
        // pressed outrank hovered and focused, and the empty state set is the fallback.
        background.addState(new int[]{android.R.attr.state_activated}, Ui.roundedBackground(0xFF665735, 0, context));
        background.addState(new int[]{android.R.attr.state_pressed}, Ui.roundedBackground(0xFF665735, 0, context));
        background.addState(new int[]{android.R.attr.state_hovered}, Ui.roundedBackground(0xFF28493E, 0, context));
        background.addState(new int[]{android.R.attr.state_focused}, Ui.roundedBackground(0xFF28493E, 0, context));
        background.addState(new int[0], Ui.roundedBackground(Ui.COLOR_PANEL, 0, context));
        view.setBackground(background);
        view.setFocusable(true);
        // Turns off the view's own click sound so that only ClickSoundListener's conditional sound
        // plays.
        view.setSoundEffectsEnabled(false);
        view.setOnClickListener(new ClickSoundListener(context, action));
    }

    /** Adds headings, bullet lists and paragraphs from the JSON sections to the sheet. */
    public static void addRules(LinearLayout sheet, JSONArray sections) throws JSONException {
        for (int i = 0; i < sections.length(); i++) {
            JSONObject section = sections.getJSONObject(i);
            Context context = sheet.getContext();
            // A section without the heading type falls through to items or a plain paragraph; the
            // paragraph branch needs text, or getString throws JSONException.
            if ("heading".equals(section.optString("type"))) {
                Ui.addSpacer(sheet, 12);
                TextView heading = Ui.createText(context, section.getString("text"), 23, Ui.COLOR_CREAM);
                heading.setTypeface(Typeface.create("serif", Typeface.NORMAL));
                sheet.addView(heading);
            } else if (section.has("items")) {
                JSONArray items = section.getJSONArray("items");
                for (int j = 0; j < items.length(); j++) {
                    sheet.addView(Ui.createText(context, "• " + items.getString(j), 16, Ui.COLOR_CREAM));
                    Ui.addSpacer(sheet, 8);
                }
            } else {
                sheet.addView(Ui.createText(context, section.getString("text"), 16, Ui.COLOR_CREAM));
            }
            // Every section ends with a 14-unit spacer, so the last list item is followed by 8 and
            // then 14.
            Ui.addSpacer(sheet, 14);
        }
    }

}
