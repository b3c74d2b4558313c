/*
 * Stand-in for the picker library's OptionPicker (org.jaaksi.pickerview), which no registry here
 * serves: shows the options it is given as a list in a dialog and hands the one chosen, with its
 * position, to the listener. Only one level of options is shown.
 */
package org.jaaksi.pickerview.picker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import org.jaaksi.pickerview.dataset.OptionDataSet;

import java.util.ArrayList;
import java.util.List;

public class OptionPicker extends BasePicker {
    private final Context context;
    private final OnOptionSelectListener listener;
    private final List<OptionDataSet> options = new ArrayList<>();

    private OptionPicker(Context context, OnOptionSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setData(List<? extends OptionDataSet> data) {
        options.clear();
        options.addAll(data);
    }

    public void show() {
        CharSequence[] items = new CharSequence[options.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = options.get(i).getCharSequence();
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onOptionSelect(OptionPicker.this, new int[]{which},
                                new OptionDataSet[]{options.get(which)});
                    }
                })
                .create();
        dialog.show();
        ListView list = dialog.getListView();
        list.setBackgroundColor(sDefaultPickerBackgroundColor);
        list.setPadding(sDefaultPaddingRect.left, sDefaultPaddingRect.top, sDefaultPaddingRect.right, sDefaultPaddingRect.bottom);
    }

    public interface OnOptionSelectListener {
        void onOptionSelect(OptionPicker picker, int[] position, OptionDataSet[] selectedOptions);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionSelectListener listener;

        /**
         * The hierarchy argument is ignored in this stub, which shows one flat list. The library's
         * Builder uses it as the number of linked option levels.
         */
        public Builder(Context context, int hierarchy, OnOptionSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public OptionPicker create() {
            return new OptionPicker(context, listener);
        }
    }
}
