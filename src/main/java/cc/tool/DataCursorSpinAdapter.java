package cc.tool;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Spinner adapter for fmod.GetSpinBinding. Each item is "label;value"; the spinner shows the
 * label and getItem still gives the whole item, so the caller can read the value.
 */
public class DataCursorSpinAdapter extends ArrayAdapter<String> {
    /**
     * Id of the TextView inside each row layout whose text is replaced by the label.
     */
    private final int mFieldId;

    public DataCursorSpinAdapter(Context context, int layout, String[] items, int textViewResourceId) {
        super(context, layout, textViewResourceId, items);
        mFieldId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showLabel(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return showLabel(position, super.getDropDownView(position, convertView, parent));
    }

    private View showLabel(int position, View v) {
        // The label is everything before the last ';', so "Pear|P1;8" shows "Pear|P1". Every item
        // must contain ';', or lastIndexOf gives -1 and substring throws.
        String item = getItem(position);
        ((TextView) v.findViewById(mFieldId)).setText(item.substring(0, item.lastIndexOf(";")));
        return v;
    }
}
