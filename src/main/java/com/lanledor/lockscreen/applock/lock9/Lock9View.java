/*
 * Turns finger movement over the grid into a digit string. onTouchEvent appends each node the
 * finger enters to the ordered joined list, and onDraw draws lines between the joined nodes plus a
 * trailing line to the finger. On ACTION_UP the list becomes a string for the CallBack and is then
 * cleared. Inside the view, nodes are indexed 0 to 8; they become 1 to 9 only in the string.
 */
package com.lanledor.lockscreen.applock.lock9;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of nodes, numbered 1 to 9 row by row. The user joins nodes by dragging a finger
 * across them; when the finger lifts, the joined nodes' numbers are handed to the CallBack.
 */
public class Lock9View extends View {

    public interface CallBack {
        void onFinish(String password);
    }

    /**
     * Node indices 0 to 8 in the order entered. The contains check in onTouchEvent keeps each
     * index at most once, so a pattern has at most nine digits.
     */
    private final List<Integer> joined = new ArrayList<>();
    private final Paint nodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint joinedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CallBack callBack;
    /**
     * The latest touch point, kept for drawing the line from the last joined node to the finger.
     */
    private float fingerX, fingerY;

    public Lock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
        nodePaint.setColor(Color.LTGRAY);
        joinedPaint.setColor(Color.GREEN);
        joinedPaint.setStrokeWidth(8);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    private float nodeX(int node) {
        // The column is node % 3, and the centre sits halfway across that third of the width. For
        // example, with a width of 300, node 4 is in column 1, so x = 1.5 * 300 / 3 = 150.
        return (node % 3 + 0.5f) * getWidth() / 3;
    }

    private float nodeY(int node) {
        // The row comes from integer division: node 7 is in row 2, so y = 2.5 * height / 3.
        return (node / 3 + 0.5f) * getHeight() / 3;
    }

    private float radius() {
        // Centres are at least a third of the shorter side apart, which is three radii, so no two
        // circles overlap. For example, on a 300x600 view the radius is about 33.3.
        return Math.min(getWidth(), getHeight()) / 9f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Starts at 1 so that each node is joined to the one before it. With zero or one node
        // joined, no segment is drawn.
        for (int i = 1; i < joined.size(); i++) {
            int from = joined.get(i - 1), to = joined.get(i);
            canvas.drawLine(nodeX(from), nodeY(from), nodeX(to), nodeY(to), joinedPaint);
        }
        if (!joined.isEmpty()) {
            int last = joined.get(joined.size() - 1);
            canvas.drawLine(nodeX(last), nodeY(last), fingerX, fingerY, joinedPaint);
        }
        for (int node = 0; node < 9; node++) {
            canvas.drawCircle(nodeX(node), nodeY(node), radius(), joined.contains(node) ? joinedPaint : nodePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                for (int node = 0; node < 9; node++) {
                    // A node joins when the finger is strictly inside its circle. Because the
                    // circles never overlap, one event joins at most one node. A node whose circle
                    // falls between two MOVE points is not joined.
                    if (!joined.contains(node) && Math.hypot(fingerX - nodeX(node), fingerY - nodeY(node)) < radius()) {
                        joined.add(node);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A lift with no node joined sends nothing, but the list is still cleared below.
                if (!joined.isEmpty() && callBack != null) {
                    StringBuilder password = new StringBuilder();
                    for (int node : joined) {
                        // Adds 1 to give the digits 1 to 9; for example, joined [0, 1, 2, 4] gives
                        // "1235".
                        password.append(node + 1);
                    }
                    callBack.onFinish(password.toString());
                }
                joined.clear();
                break;
        }
        invalidate();
        // Returning true claims the gesture, so the MOVE and UP events that follow keep arriving
        // here.
        return true;
    }
}
