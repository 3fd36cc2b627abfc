// Stand-in for QMUI Android 1.x (com.qmuiteam.qmui.widget.dialog.QMUIDialog), written from this app's
// calls: a message dialog (optional title, message, one button per action) and a menu dialog (a list
// of items); views are built in code. The listeners dismiss the dialog themselves.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class QMUIDialog extends Dialog {

    public QMUIDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    static int dp(Context c, float dp) {
        return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
    }

    static TextView text(Context c, CharSequence s, float sp, int color) {
        TextView t = new TextView(c);
        t.setText(s);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        t.setTextColor(color);
        return t;
    }

    /** Puts the content on a white rounded card, about 80% of the screen wide. */
    void showContent(View content) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(getContext(), 8));
        content.setBackground(bg);
        setContentView(content);
        Window w = getWindow();
        if (w != null) {
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            w.setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        show();
    }

    public static class MessageDialogBuilder {
        private final Context context;
        private CharSequence title, message;
        private final List<CharSequence> actionTexts = new ArrayList<>();
        private final List<QMUIDialogAction.ActionListener> actionListeners = new ArrayList<>();
        private boolean canceledOnTouchOutside = true;

        public MessageDialogBuilder(Context context) {
            this.context = context;
        }

        public MessageDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MessageDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public MessageDialogBuilder addAction(CharSequence text, QMUIDialogAction.ActionListener listener) {
            actionTexts.add(text);
            actionListeners.add(listener);
            return this;
        }

        public MessageDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            return this;
        }

        public QMUIDialog show() {
            final QMUIDialog dialog = new QMUIDialog(context);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            int pad = dp(context, 20);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, dp(context, 8));
            if (title != null) {
                TextView t = text(context, title, 17, Color.BLACK);
                t.setTypeface(Typeface.DEFAULT_BOLD);
                t.setPadding(0, 0, 0, dp(context, 12));
                root.addView(t);
            }
            if (message != null) root.addView(text(context, message, 15, 0xFF333333));
            LinearLayout buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            buttons.setPadding(0, dp(context, 12), 0, 0);
            for (int i = 0; i < actionTexts.size(); i++) {
                TextView b = text(context, actionTexts.get(i), 15, 0xFF2A82E4);
                b.setPadding(pad / 2, pad / 2, pad / 2, pad / 2);
                final int index = i;
                final QMUIDialogAction.ActionListener l = actionListeners.get(i);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (l != null) l.onClick(dialog, index);
                    }
                });
                buttons.addView(b);
            }
            root.addView(buttons);
            dialog.showContent(root);
            return dialog;
        }
    }

    public static class MenuDialogBuilder {
        private final Context context;
        private CharSequence[] items = new CharSequence[0];
        private DialogInterface.OnClickListener listener;

        public MenuDialogBuilder(Context context) {
            this.context = context;
        }

        public MenuDialogBuilder addItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            // This replaces any items and listener given before, where QMUI's addItems appends
            // each item to those already added.
            this.items = items;
            this.listener = listener;
            return this;
        }

        public QMUIDialog show() {
            final QMUIDialog dialog = new QMUIDialog(context);
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < items.length; i++) {
                TextView row = text(context, items[i], 16, 0xFF333333);
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setMinHeight(dp(context, 52));
                row.setPadding(dp(context, 24), 0, dp(context, 24), 0);
                final int which = i;
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) listener.onClick(dialog, which);
                    }
                });
                list.addView(row);
            }
            ScrollView scroll = new ScrollView(context);
            scroll.addView(list);
            dialog.showContent(scroll);
            return dialog;
        }
    }
}
