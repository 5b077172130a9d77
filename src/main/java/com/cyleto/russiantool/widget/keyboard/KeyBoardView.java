/*
 * Lays out a Russian keyboard of 39 keys: three rows of ten letter keys and a bottom row of nine
 * wider keys that hold extra letters, symbols, control keys and a search icon. All sizes are
 * derived once from the screen width in initKeys, and onMeasure and onLayout reuse those values
 * rather than the parent's constraints. Each key's tag is the lowercase label, and onClick turns
 * the tag into either text or an action for the listener.
 */
package com.cyleto.russiantool.widget.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.russiantool.R;

public class KeyBoardView extends ViewGroup implements View.OnClickListener {

    private int measuredWidth = 0;
    private int measuredHeight = 0;
    private int keyHeight = 0;
    private int keyWidth = 0;
    private int wideKeyWidth = 0;
    /**
     * Gap in pixels between keys and at each edge, so a row of 10 keys has 11 gaps and a row of 9
     * has 10.
     */
    private int keyGap = 15;
    private float keyTextSize = 30;

    //前三十键占前三行，后九键占最后一行
    private String[] keyLabels = new String[]{"й", "ц", "у", "к", "е", "н", "г", "ш", "щ", "з", "ф", "ы", "в", "а", "п", "р", "о", "л", "д", "ж", "я", "ч", "с", "м", "и", "т", "ь", "б", "ю", "ё", "ъ", "э", "х", "-", ".", "清空", "空格", "删除", "搜索"};

    KeyBoardListener listener;

    public KeyBoardView(Context context) {
        this(context, null);
    }

    public KeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initKeys(context);
    }

    public KeyBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initKeys(context);
    }

    private void initKeys(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        measuredWidth = metrics.widthPixels;
        // For a 1080 px screen, keyWidth = (1080 - 165) / 10 = 91, wideKeyWidth = (1080 - 150) / 9
        // = 103, keyHeight = 136, measuredHeight = 75 + 544 = 619, and the text size is about
        // 50.6.
        keyWidth = (measuredWidth - keyGap * 11) / 10;
        wideKeyWidth = (measuredWidth - keyGap * 10) / 9;
        keyHeight = (int) (1.5 * keyWidth);
        measuredHeight = keyGap * 5 + keyHeight * 4;
        keyTextSize = (float) (Math.min(keyWidth, keyHeight) / 1.8);
        KeyButton keyButton = null;

        // The label is shown upper-case, but the tag stays lower-case, so onText receives
        // lower-case letters.
        for (int i = 0; i < 30; i++) {
            keyButton = createKey(context, keyWidth, keyHeight);
            keyButton.setBackgroundResource(R.drawable.selector_keybutton);
            keyButton.setText(keyLabels[i].toUpperCase());
            keyButton.setTag(keyLabels[i]);
            keyButton.setTextSize(keyTextSize);
            keyButton.setOnClickListener(this);
            addView(keyButton);
        }

        // These are indexes 30 to 37; labels longer than one character (clear, space, delete) get
        // 4/5 of the text size so they fit.
        for (int i = 0; i < 8; i++) {
            keyButton = createKey(context, wideKeyWidth, keyHeight);
            keyButton.setBackgroundResource(R.drawable.selector_keybutton);
            keyButton.setText(keyLabels[30 + i].toUpperCase());
            keyButton.setTag(keyLabels[30 + i]);
            keyButton.setTextSize(keyLabels[30 + i].length() == 1 ? keyTextSize : 4f * keyTextSize / 5);
            keyButton.setOnClickListener(this);
            addView(keyButton);
        }

        // The ninth bottom-row key shows only the search icon, with no text, and is tagged as
        // search.
        keyButton = createKey(context, wideKeyWidth, keyHeight);
        keyButton.setDrawableId(R.drawable.search);
        keyButton.setBackgroundResource(R.drawable.selector_keybutton);
        keyButton.setTag("搜索");
        keyButton.setTextSize(keyTextSize);
        keyButton.setOnClickListener(this);
        addView(keyButton);
    }

    /**
     * The final key bounds come from onLayout, which uses the same widths as initKeys.
     */
    KeyButton createKey(Context context, int nWidth, int nHeight) {
        KeyButton keyButton = new KeyButton(context);
        keyButton.measure(nWidth, nHeight);
        return keyButton;
    }

    public KeyBoardListener getListener() {
        return listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            String keyTag = (String) v.getTag();
            // The four control tags map to actions; every other tag (letters, hyphen, period) is
            // sent as text.
            switch (keyTag) {
                case "空格":
                    listener.onAction(KeyBoardListener.KeyAction.SPACE);
                    break;
                case "清空":
                    listener.onAction(KeyBoardListener.KeyAction.CLEAR);
                    break;
                case "删除":
                    listener.onAction(KeyBoardListener.KeyAction.DELETE);
                    break;
                case "搜索":
                    listener.onAction(KeyBoardListener.KeyAction.SEARCH);
                    break;
                default:
                    listener.onText(keyTag);
                    break;
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View keyView = null;
        int left = 0;
        int top = 0;
        for (int i = 0; i < 30; i++) {
            keyView = getChildAt(i);
            // i / 10 gives the row and i % 10 the column; with the 1080 px sizes, i = 13 lands at
            // top 15 + 151 = 166 and left 60 + 273 = 333.
            top = keyGap + (keyHeight + keyGap) * (i / 10);
            left = keyGap * (i % 10 + 1) + keyWidth * (i % 10);
            keyView.layout(left, top, left + keyWidth, top + keyHeight);
        }
        // With the 1080 px sizes, the fourth row starts at 15 + 151 * 3 = 468.
        top = keyGap + (keyHeight + keyGap) * 3;
        for (int i = 0; i < 9; i++) {
            // Child indexes 30 to 38 rely on initKeys adding the bottom-row keys in this order
            // after the 30 letter keys.
            keyView = getChildAt(30 + i);
            left = keyGap * (i + 1) + wideKeyWidth * i;
            keyView.layout(left, top, left + wideKeyWidth, top + keyHeight);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored and the children are not measured here; the size is fixed
        // from initKeys.
        setMeasuredDimension(measuredWidth, measuredHeight);/*注意：一定要设置KeyBoardView的宽高值*/
    }

    public void setListener(KeyBoardListener listener) {
        this.listener = listener;
    }
}
