package com.badlogic.gdx.backends.android;

import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.InputProcessor;

/**
 * Stand-in for the game engine's Android input: forwards the game view's touches (down, up, move;
 * view pixels, top-left origin) to the input processor and knows whether the screen is touched.
 */
public class AndroidInput implements View.OnTouchListener {
    private InputProcessor processor;
    private boolean touched;

    public void setInputProcessor(InputProcessor processor) {
        this.processor = processor;
    }

    public boolean isTouched() {
        return touched;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        int index = event.getActionIndex();
        int x = (int) event.getX(index);
        int y = (int) event.getY(index);
        int pointer = event.getPointerId(index);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                touched = true;
                // libGDX queues touches and hands them to the processor at the start of the next
                // frame; here they reach it at once, inside onTouch.
                if (processor != null) {
                    processor.touchDown(x, y, pointer);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touched = false;
                if (processor != null) {
                    processor.touchUp(x, y, pointer);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (processor != null) {
                    processor.touchUp(x, y, pointer);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getPointerCount(); i++) {
                    if (processor != null) {
                        processor.touchDragged((int) event.getX(i), (int) event.getY(i),
                                event.getPointerId(i));
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
}
