/*
 * Renders two custom views off-screen at 700 by 600 and inspects their pixels. A calendar must
 * draw something, and its picture must change once one day is marked in magenta. A graph holding
 * one magenta series of ten points must leave more than 100 exactly magenta pixels.
 */
package com.rensavia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.garrorex.AppTest;
import com.rensavia.calendarview.CellData;
import com.rensavia.calendarview.G2CalendarView;
import com.rensavia.graphview.GraphView;
import com.rensavia.graphview.Series;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertTrue;

/**
 * Native graphics makes Robolectric rasterise real pixels. The pixel counts and the sameAs
 * comparison below depend on it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest extends AppTest {

    /**
     * Exact measure specs fix the size whatever the view would choose itself. The new ARGB_8888
     * bitmap starts fully transparent.
     */
    private static Bitmap draw(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 700, 600);
        Bitmap b = Bitmap.createBitmap(700, 600, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    private static int count(Bitmap b, int color) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (b.getPixel(x, y) == color) n++;
        return n;
    }

    @Test
    public void calendarDrawsTheMarkedDayAndGraphDrawsItsSeries() {
        G2CalendarView calendar = new G2CalendarView(context());
        Calendar day = Calendar.getInstance();
        day.set(2026, Calendar.DECEMBER, 15);
        calendar.setDate(12, 2026);
        Bitmap plain = draw(calendar);
        // A blank 700 by 600 bitmap has 420000 transparent pixels, so any fewer means the calendar
        // painted something.
        assertTrue(count(plain, Color.TRANSPARENT) < 700 * 600);
        ArrayList<CellData> marked = new ArrayList<>();
        marked.add(new CellData(day.getTime(), Color.MAGENTA));
        calendar.setDates(marked);
        // The mark must change at least one pixel compared with the unmarked drawing.
        assertTrue(!draw(calendar).sameAs(plain));

        GraphView graph = new GraphView(context());
        Series series = new Series();
        series.setColor(Color.MAGENTA);
        series.setLineWidth(6);
        for (int i = 0; i < 10; i++) series.addPoint(i, i * i, "" + i);
        graph.AddSeries(series);
        // Only the series was given magenta, so over 100 pixels of that exact colour show its line
        // was drawn. Anti-aliased edges blend, so mostly interior pixels match.
        assertTrue(count(draw(graph), Color.MAGENTA) > 100);
    }
}
