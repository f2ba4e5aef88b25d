/*
 * Builds the activity under Robolectric with native graphics, walks its view tree for visible
 * non-empty texts and their screen positions, prints them sorted into reading order, and renders
 * the whole window into a PNG file, so the launch screen can be read and seen without a device.
 */
package com.velvoria.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric, as Android would: prints the texts on the screen top to
 * bottom and writes a picture of it to target/classic-screen.png. Run: mvn -B test -Dtest=ClassicLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClassicLauncher {
    @Test
    public void launch() throws Exception {
        ClassicActivity activity = Robolectric.buildActivity(ClassicActivity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        ArrayList<int[]> places = new ArrayList<>();
        ArrayList<CharSequence> texts = new ArrayList<>();
        collect(decor, places, texts);
        // Indexes are sorted instead of texts so each text stays paired with its place: a text at
        // (10, 40) prints before one at (5, 60), and equal y falls back to x.
        Integer[] order = new Integer[texts.size()];
        for (int i = 0; i < order.length; i++) order[i] = i;
        // Top to bottom by the place on screen, left to right within a row.
        Arrays.sort(order, (a, b) -> places.get(a)[1] != places.get(b)[1]
            ? Integer.compare(places.get(a)[1], places.get(b)[1])
            : Integer.compare(places.get(a)[0], places.get(b)[0]));
        for (int i : order) System.out.println(texts.get(i));
        // The bitmap matches the decor view's laid-out size, so the picture covers the whole
        // window.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and try-with-resources closes the file
        // even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/classic-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/classic-screen.png");
    }

    private static void collect(View view, ArrayList<int[]> places, ArrayList<CharSequence> texts) {
        // A view that is not visible is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            int[] place = new int[2];
            // Positions are absolute screen coordinates, so texts in different containers sort
            // against each other.
            view.getLocationOnScreen(place);
            places.add(place);
            texts.add(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), places, texts);
        }
    }
}
