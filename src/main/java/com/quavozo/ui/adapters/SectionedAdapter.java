package com.quavozo.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.quavozo.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * It is used to put the installed applications from the same category in one group.
 */
public final class SectionedAdapter extends BaseAdapter {

    /**
     * It is used to store the application categories.
     */
    private final ArrayAdapter<String> headers;

    /**
     * It is used to store the sections.
     */
    private final Map<String, Adapter> sections = new LinkedHashMap<>();

    /**
     * Constructor of the class.
     * @param context It is the inflate context.
     */
    public SectionedAdapter(Context context) {
        // Header rows are drawn by this ArrayAdapter, by index, in the order the sections were
        // added.
        this.headers = new ArrayAdapter<>( context, R.layout.list_appsinfo_header );
    }

    /**
     * It is used to add the sections.
     * @param section It is used to indicate the category.
     * @param adapter It is the adapter where the section will be added.
     */
    public final void addSection(String section, Adapter adapter) {
        // Section names must be distinct. A repeated name adds a second header, but put replaces
        // the existing adapter in place, so header indices no longer line up with the sections.
        this.headers.add( section );
        this.sections.put( section, adapter );
    }

    /**
     * It is used to get the number of rows, headers included.
     * @return It returns the number of items of all sections plus one header per section.
     */
    @Override
    public final int getCount() {
        int total = 0;
        for( Adapter adapter : sections.values() ) {
            // Each section takes one header row plus its items. For sections of 3 and 2 items the
            // total is 7.
            total += adapter.getCount() + 1;
        }
        return total;
    }

    /**
     * It is used to get the current item.
     * @param position It is the position of the current item.
     * @return It returns the current item.
     */
    @Override
    public final Object getItem(int position) {
        for( Object section : this.sections.keySet() ) {
            Adapter adapter = sections.get( section );
            int size = adapter.getCount() + 1;
            // The loop walks the sections and subtracts each block's size, and position 0 of a
            // block is its header. With blocks of 4 and 3 rows, position 4 becomes 0 in the second
            // block and returns that block's name.
            if( position == 0 ) {
                return section;
            }
            if( position < size ) {
                return adapter.getItem( position - 1 );
            }
            position -= size;
        }
        return null;
    }

    /**
     * It is used to get the item ID.
     * @param position It is the position of the item.
     * @return It returns the item ID.
     */
    @Override
    public final long getItemId(int position) {
        // Ids are plain positions, so they shift whenever an earlier section grows or shrinks.
        return position;
    }

    /**
     * It is used to get the view type of the current item.
     * @param position It is the item position.
     * @return It returns the item view type or -1 if position is not into the range of the items.
     */
    @Override
    public final int getItemViewType(int position) {
        // Type 0 is kept for headers. Each section's types are shifted by the type counts of
        // earlier sections, so counts of 1 and 2 give types 1, then 2 and 3.
        int type = 1;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get( section );
            int size = adapter.getCount() + 1;
            if( position == 0 ) {
                return 0;
            }
            if( position < size ) {
                return type + adapter.getItemViewType( position - 1 );
            }
            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    /**
     * Build a row view to display the application information.
     * @param position It is the position of the item with respect to the root view.
     * @param convertView It is the old view to reuse, if possible.
     * @param parent It is the parent that this view will be attached to.
     * @return It returns a row view which displays the data at the specified position in the data set.
     * If the view is not available, this method will return null.
     */
    @Override
    public final View getView(int position, View convertView, android.view.ViewGroup parent) {
        int sectionIndex = 0;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get( section );
            int size = adapter.getCount() + 1;
            if( position == 0 ) {
                // The shifted types keep ListView from recycling a header view into a section, or
                // a view from one section into another, so convertView can be passed on as is.
                return headers.getView( sectionIndex, convertView, parent );
            }
            if( position < size ) {
                return adapter.getView( position - 1, convertView, parent );
            }
            position -= size;
            sectionIndex++;
        }
        return null;
    }

    /**
     * It is used to check the type of view of the item.
     * @return It returns the number of types of views that will be created.
     */
    @Override
    public final int getViewTypeCount() {
        // The extra type is for headers. The total must exceed every value getItemViewType can
        // return.
        int total = 1;
        for (Adapter adapter : sections.values()) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    /**
     * It is used to check if the current item is enabled.
     * @param position It is the item position.
     * @return It returns true if the current item is not a header, else false.
     */
    @Override
    public final boolean isEnabled(int position) {
        // Header rows, type 0, cannot be clicked.
        return getItemViewType(position) != 0;
    }

}
