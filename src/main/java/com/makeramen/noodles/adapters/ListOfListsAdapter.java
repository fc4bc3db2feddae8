/*
 * Binds a cursor of lists into item_list rows showing each list's name, a star for lists set to
 * today or tomorrow, and a count of uncrossed items. The count comes from a database query made on
 * every bind through the NoodlesDatabase passed to the constructor, so that database must stay
 * open while the adapter is in use.
 */
package com.makeramen.noodles.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.noodles.NoodlesDatabase;
import com.makeramen.noodles.R;

public class ListOfListsAdapter extends CursorAdapter {

    /**
     * Only queried here; this adapter neither opens nor closes it.
     */
    private NoodlesDatabase mDb;
    private LayoutInflater mInflater;
    public boolean showDragHandles = true;
    private int NAME, TODAY, ID;

    public ListOfListsAdapter(Context context, Cursor c, NoodlesDatabase db) {
        super(context, c);
        mDb = db;
        mInflater = LayoutInflater.from(context);
        TODAY = c.getColumnIndexOrThrow("today");
        NAME = c.getColumnIndexOrThrow("name");
        ID = c.getColumnIndexOrThrow("_id");
    }

    static class ViewHolder {
        ImageView icon1;
        /**
         * icon2 is a TextView that shows the count, not an image.
         */
        TextView text1, icon2;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        if (holder == null) {
            holder = new ViewHolder();

            holder.icon1 = (ImageView) view.findViewById(android.R.id.icon1);
            holder.text1 = (TextView) view.findViewById(android.R.id.text1);
            holder.icon2 = (TextView) view.findViewById(android.R.id.icon2);
            view.setTag(holder);
        }

        holder.text1.setText(cursor.getString(NAME));

        int today = cursor.getInt(TODAY);

        // DAY_NONE hides the icon, DAY_TODAY and DAY_TOMORROW pick the star images, and any other
        // value shows whatever image the recycled view already had.
        if (today == NoodlesDatabase.DAY_NONE) {
            // GONE, rather than INVISIBLE, also removes the space the star would take.
            holder.icon1.setVisibility(View.GONE);
        }
        else {
            holder.icon1.setVisibility(View.VISIBLE);
            if (today == NoodlesDatabase.DAY_TODAY)
                holder.icon1.setImageResource(android.R.drawable.btn_star_big_on);
            else if (today == NoodlesDatabase.DAY_TOMORROW)
                holder.icon1.setImageResource(android.R.drawable.btn_star_big_off);
        }

        // One query runs each time a row is bound, including while scrolling, so its cost grows
        // with how often rows are rebound.
        int itemsCount = mDb.getUncrossedCount(null, cursor.getInt(ID));
        holder.icon2.setText(Integer.toString(itemsCount));
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        return mInflater.inflate(R.layout.item_list, parent, false);
    }

}
