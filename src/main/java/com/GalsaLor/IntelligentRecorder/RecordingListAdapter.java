/*
 * Supplies list rows for RecordingItem objects: each row is inflated from the list_item layout and
 * filled with the item's bitmap, name text and time text, all looked up by position in the list
 * the adapter was built with.
 */
package com.GalsaLor.IntelligentRecorder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.GalsaLor.IntelligentRecorderFree.R;

import java.util.List;

public class RecordingListAdapter extends ArrayAdapter<RecordingItem> {
    
	private LayoutInflater inflater;
    
    public RecordingListAdapter(Context context, int textViewResourceId, List<RecordingItem> objects) {
        super(context, textViewResourceId, objects);
        // The inflater is fetched once here and reused by every getView call.
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        RecordingItem item = this.getItem(position);
        
        // Each call inflates a fresh row with no parent attached, then fills its three child views
        // from the item at this position.
        view = inflater.inflate(R.layout.list_item, null);
        
        ((ImageView)view.findViewById(R.id.image)).setImageBitmap(item.image);
        ((TextView)view.findViewById(R.id.fileName)).setText(item.nameText);
        ((TextView)view.findViewById(R.id.time)).setText(item.time);
        
        return view;
    }
}
