// Stand-in for android-pdf-viewer (com.github.barteksc.pdfviewer): the library (a PDF renderer) is not
// served, so this view reads the document and draws a plain page placeholder instead of its pages.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class PDFView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Bytes read, -1 before load() and -2 when the stream failed. */
    private volatile long byteCount = -1;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    public class Configurator {

        private final InputStream stream;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        /** Called on the main thread: reads the whole stream on a worker thread, then redraws the view. */
        public void load() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    long count = 0;
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = stream.read(buffer)) != -1) {
                            count += n;
                        }
                        byteCount = count;
                    } catch (IOException e) {
                        byteCount = -2;
                    } finally {
                        try {
                            stream.close();
                        } catch (IOException ignored) {
                            // already failed or read
                        }
                    }
                    postInvalidate();
                }
            }).start();
        }
    }

    /**
     * Unlike the library, which renders the document's pages, this draws only a white sheet with a
     * grey border inset by 5% of the width, adding the byte count once a load has succeeded or a
     * notice when the stream failed; before load() ends the sheet stays blank.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float margin = getWidth() * 0.05f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
        paint.setColor(Color.GRAY);
        canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        long bytes = byteCount;
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        if (bytes == -2) {
            canvas.drawText("PDF non disponibile", x, y, paint);
        } else if (bytes >= 0) {
            canvas.drawText("PDF", x, y, paint);
            canvas.drawText(bytes + " byte", x, y + paint.getTextSize() * 1.5f, paint);
        }
    }
}
