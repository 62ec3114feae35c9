package com.alvoro.pipcameraphotocollage.pip;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.alvoro.pipcameraphotocollage.R;

/**
 * Live wallpaper that redraws a fixed background bitmap, stretched to the surface, about every 30
 * ms.
 */
public class PipWallpaper extends WallpaperService {

    public MainEngine engine;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public Engine onCreateEngine() {
        engine = new MainEngine();
        return engine;
    }

    @Override
    public void onDestroy() {
        engine = null;
        super.onDestroy();

    }

    public class MainEngine extends WallpaperService.Engine {

        public Bitmap background;
        public int screenHeight;
        public int screenWidth;

        /**
         * Message 0 is the only message kind and means "draw a frame". This no-argument Handler is
         * bound to the looper of the thread that constructs the engine.
         */
        public Handler drawHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    drawFrame();
                }
            }
        };

        // Draws the background and schedules the next frame
        public final void drawFrame() {
            // Any exception is swallowed, and the next frame is queued all the same, so a canvas
            // that can't be had for a moment (it is null then) doesn't stop the redraw loop.
            try {
                final SurfaceHolder holder = getSurfaceHolder();
                Canvas c = holder.lockCanvas();

                c.drawRGB(0, 0, 0);

                c.drawBitmap(background, 0, 0, null);

                holder.unlockCanvasAndPost(c);

            } catch (Exception e) {
            } finally {
                // 30 ms between frames gives roughly 33 frames per second.
                drawHandler.sendEmptyMessageDelayed(0, 30);
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
        }

        @Override
        public void onDestroy() {
            // Drops the queued frame so no draw runs after the engine is destroyed.
            drawHandler.removeMessages(0);
            super.onDestroy();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // The background is stretched again to the new size (after a rotation, say), and the
            // frame loop (re)started, also where onSurfaceCreated could not start it.
            screenWidth = width;
            screenHeight = height;
            background = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.collage_bg1),
                    width, height, true);
            drawHandler.removeMessages(0);
            drawHandler.sendEmptyMessage(0);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            System.out.println("Engine: onSurfaceCreate");

            try {
                // The canvas is locked only to read the surface size, which is needed to scale the
                // background.
                Canvas c = holder.lockCanvas();
                screenHeight = c.getHeight();
                screenWidth = c.getWidth();
                holder.unlockCanvasAndPost(c);

                background = BitmapFactory.decodeResource(getResources(), R.drawable.collage_bg1);

                // Stretched to the exact surface size; the aspect ratio is not kept.
                background = Bitmap.createScaledBitmap(background, screenWidth, screenHeight, true);

                // Starts the frame loop.
                drawHandler.sendEmptyMessage(0);
            } catch (Exception e) {
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            System.out.println("Engine: onSurfaceDestroyed");
            // Stops the loop when the surface is destroyed. It restarts when a surface is created
            // or changed again.
            drawHandler.removeMessages(0);
            super.onSurfaceDestroyed(holder);
        }
    }
}
