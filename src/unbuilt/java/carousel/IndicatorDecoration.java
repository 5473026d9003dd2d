/*
 * Decoration that draws one line per entry of indicators. It draws a vertical line at x 0 when the
 * carousel layout manager's A0 returns true, and a horizontal one at y 0 otherwise, with end
 * points read from its q. One paint is shared, and its width and color are reset on each draw.
 */
package carousel;

import H1.f;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import k0.G_2;

public final class IndicatorDecoration extends G_2 {
    public final List indicators;
    public final Paint paint;

    public IndicatorDecoration() {
        Paint paint = new Paint();
        this.paint = paint;
        this.indicators = Collections.unmodifiableList(new ArrayList());
        // Width 5 holds only until b, which resets it from a dimension resource on each draw.
        paint.setStrokeWidth(5.0f);
        paint.setColor(-65281);
    }

    @Override
    public final void b(Canvas canvas, RecyclerView recyclerView) {
        float maxLength = recyclerView.getResources().getDimension(2131165422);
        Paint paint = this.paint;
        paint.setStrokeWidth(maxLength);
        Iterator it = this.indicators.iterator();
        while (it.hasNext()) {
            f indicator = (f) it.next();
            indicator.getClass();
            ThreadLocal threadLocal = B.a_2.a;
            // With a blend ratio of 0, the weight on the first color is 1.0, so each channel
            // equals the first color's. For example, alpha = a1 * 1.0 + a2 * 0.0 = a1.
            float inverseRatio = 1.0f - 0.0f;
            int alpha = (int) ((Color.alpha(-65281) * inverseRatio) + (Color.alpha(-16776961) * 0.0f));
            int red = (int) ((Color.red(-65281) * inverseRatio) + (Color.red(-16776961) * 0.0f));
            int green = (int) ((Color.green(-65281) * inverseRatio) + (Color.green(-16776961) * 0.0f));
            int blue = (int) ((inverseRatio * Color.blue(-65281)) + (Color.blue(-16776961) * 0.0f));
            paint.setColor(Color.argb(alpha, red, green, blue));
            // The axes swap between branches: true draws from q.e() to q.a() down x 0, and false
            // draws from q.b() to q.c() along y 0.
            if (((CarouselLayoutManager) recyclerView.getLayoutManager()).A0()) {
                canvas.drawLine(0.0f, ((CarouselLayoutManager) recyclerView.getLayoutManager()).q.e(), 0.0f, ((CarouselLayoutManager) recyclerView.getLayoutManager()).q.a(), paint);
            } else {
                canvas.drawLine(((CarouselLayoutManager) recyclerView.getLayoutManager()).q.b(), 0.0f, ((CarouselLayoutManager) recyclerView.getLayoutManager()).q.c(), 0.0f, paint);
            }
        }
    }
}
