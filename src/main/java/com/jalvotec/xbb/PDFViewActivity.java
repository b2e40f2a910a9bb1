/*
 * Downloads a PDF into the cache directory, renders every page to a bitmap and stacks the bitmaps
 * in a vertical list inside a scroll view. The download and rendering run on a thread started in
 * onCreate, and showPages hands the bitmaps back to the UI thread. Any exception on the way is
 * logged, shown as a short toast, and closes the screen. All pages are rendered before the first
 * one is shown, so every page bitmap is held in memory at the same time.
 */
package com.jalvotec.xbb;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.jalvotec.xbb.util.NLog;
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the PDF at the "url" extra and shows its pages one under the other.
 */
public class PDFViewActivity extends Activity {
    private LinearLayout mPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ScrollView scrollView = new ScrollView(this);
        mPages = new LinearLayout(this);
        mPages.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(mPages);
        setContentView(scrollView);
        // A missing extra gives a null url; new URL then throws inside the thread, which takes the
        // failure path.
        final String url = getIntent().getStringExtra("url");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    showPages(render(url));
                } catch (Exception e) {
                    NLog.e("PDFViewActivity", "cannot show " + url, e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The toast and finish must run on the UI thread, hence runOnUiThread
                            // from the worker.
                            Toast.makeText(PDFViewActivity.this, "PDF打开失败", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                }
            }
        }).start();
    }

    private List<Bitmap> render(String url) throws Exception {
        // Every download writes to the same cache file name, overwriting the previous document.
        File file = new File(getCacheDir(), "view.pdf");
        InputStream in = new URL(url).openStream();
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            // Both streams are closed before PDFBox opens the file, so the whole download is on
            // disk first.
            in.close();
            out.close();
        }
        // PDFBox on Android needs its resource loader initialised with a context before a document
        // is loaded.
        PDFBoxResourceLoader.init(getApplicationContext());
        PDDocument document = PDDocument.load(file);
        try {
            PDFRenderer renderer = new PDFRenderer(document);
            List<Bitmap> pages = new ArrayList<Bitmap>();
            // Pages are indexed from zero: a three-page file yields bitmaps for indexes 0, 1 and
            // 2, in order.
            for (int i = 0; i < document.getNumberOfPages(); i++) {
                pages.add(renderer.renderImage(i));
            }
            return pages;
        } finally {
            // Closes the document whether rendering succeeds or throws; an exception still reaches
            // the catch in run.
            document.close();
        }
    }

    private void showPages(final List<Bitmap> pages) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (Bitmap page : pages) {
                    ImageView view = new ImageView(PDFViewActivity.this);
                    // Keeps each page's aspect ratio when the image view is resized.
                    view.setAdjustViewBounds(true);
                    view.setImageBitmap(page);
                    mPages.addView(view);
                }
            }
        });
    }
}
