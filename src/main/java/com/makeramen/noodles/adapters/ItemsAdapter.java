/*
 * Binds each row of a to-do item cursor into an inflated item_todo view, showing the note,
 * optional details, a day icon, strike-through styling for crossed items and a priority colour
 * strip. The constructor resolves column indexes once from the first cursor, so any cursor used
 * later must have the same columns. rememberToday stores a day value per item id in a map, and
 * bindView checks that map before the cursor's today column, so a day set there shows on the next
 * bind even if the cursor has not been re-queried. bindView also writes the bound row's id and day
 * value into the icon view's tag, where other code can read them.
 */
package com.makeramen.noodles.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.noodles.NoodlesDatabase;
import com.makeramen.noodles.R;
import com.makeramen.noodles.activities.NoodlesActivity;

import java.util.HashMap;

public class ItemsAdapter extends CursorAdapter {

    /**
     * Item id to day value, filled only by rememberToday and read in bindView; nothing here
     * removes entries.
     */
    private HashMap<Integer, Integer> changedTodays = new HashMap<Integer, Integer>();
    /**
     * Read on each bind, so a change only shows on rows once they are rebound.
     */
    public boolean showDragHandles = true;
    private LayoutInflater mInflater;
    /**
     * Column indexes taken from the constructor's cursor; they stay fixed for the adapter's
     * lifetime.
     */
    private int NOTE, TODAY, DETAILS, PRIORITY, CROSSED, ID;
    /**
     * Scratch values reused across bindView calls; they only mean something during a single bind.
     */
    private Integer today, id;

    public ItemsAdapter(Context context, Cursor c) {
        super(context, c);
        mInflater = LayoutInflater.from(context);
        // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so a
        // cursor without these columns fails at construction rather than during binding.
        ID = c.getColumnIndexOrThrow("_id");
        NOTE = c.getColumnIndexOrThrow("note");
        TODAY = c.getColumnIndexOrThrow("today");
        DETAILS = c.getColumnIndexOrThrow("details");
        PRIORITY = c.getColumnIndexOrThrow("priority");
        CROSSED = c.getColumnIndexOrThrow("crossed");
    }

    /**
     * Caches the child views on the row's tag so findViewById runs once per inflated view instead
     * of on every bind.
     */
    static class ViewHolder {
        TextView text1, text2;
        ImageView icon1, icon2;
        FrameLayout priority;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        if (holder == null) {
            holder = new ViewHolder();
            holder.text1 = (TextView) view.findViewById(android.R.id.text1);
            holder.text2 = (TextView) view.findViewById(android.R.id.text2);
            holder.icon1 = (ImageView) view.findViewById(android.R.id.icon1);
            holder.icon2 = (ImageView) view.findViewById(android.R.id.icon2);
            holder.priority = (FrameLayout) view.findViewById(R.id.priority);
            view.setTag(holder);
        }

        holder.text1.setText(cursor.getString(NOTE));

        id = cursor.getInt(ID);
        // Prefer a locally remembered "today" value over the cursor's
        today = changedTodays.get(id);

        if (today == null) {
            today = cursor.getInt(TODAY);
        }

        setTodayIcon(holder.icon1, today);

        // On a recycled view the existing array is changed in place, so anything holding it sees
        // the newest row: a view bound to item 5 and later rebound to item 9 ends up holding {9,
        // day}.
        if (holder.icon1.getTag() == null)
            holder.icon1.setTag(new int[] { id, today });
        else {
            int[] t = (int[]) holder.icon1.getTag();
            t[0] = id;
            t[1] = today;
        }

        String details = cursor.getString(DETAILS);
        // With no details, text2 is hidden and the note may wrap over two lines; otherwise the
        // note is kept to one line above the details.
        if (details == null || details.length() < 1) {
            holder.text2.setVisibility(View.GONE);
            holder.text1.setSingleLine(false);
            holder.text1.setLines(2);
        }
        else {
            holder.text2.setText(details);
            holder.text2.setVisibility(View.VISIBLE);
            holder.text1.setSingleLine(true);
            holder.text1.setLines(1);
        }

        if (!showDragHandles)
            holder.icon2.setVisibility(View.GONE);
        else
            holder.icon2.setVisibility(View.VISIBLE);

        // Crossed is stored as text; Boolean.valueOf(String) is true only for "true" in any letter
        // case, so null, "1" or any other text counts as not crossed.
        Boolean crossed = Boolean.valueOf(cursor.getString(CROSSED));
        if (crossed) {
            // Both branches set the paint flags and colours explicitly because a recycled view
            // keeps whatever styling its previous row left behind.
            holder.icon1.setImageState(new int[] { android.R.attr.state_checked }, true);
            holder.text1.setPaintFlags(holder.text1.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.text2.setPaintFlags(holder.text2.getPaintFlags()
                    | Paint.STRIKE_THRU_TEXT_FLAG);
            holder.text1.setTextColor(Color.LTGRAY);
            holder.text2.setTextColor(Color.LTGRAY);
        }
        else {
            // An empty state set clears the checked state left over from a crossed row.
            holder.icon1.setImageState(new int[] {}, true);
            holder.text1.setPaintFlags(holder.text1.getPaintFlags()
                    & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.text2.setPaintFlags(holder.text2.getPaintFlags()
                    & ~Paint.STRIKE_THRU_TEXT_FLAG);
            holder.text1.setTextColor(Color.BLACK);
            holder.text2.setTextColor(Color.BLACK);
        }

        int priority = cursor.getInt(PRIORITY);
        // High is red, medium amber, low green; any other value is transparent.
        switch (priority) {
            case NoodlesActivity.PRIORITY_HIGH:
                holder.priority.setBackgroundColor(Color.rgb(211, 0, 0));
                break;
            case NoodlesActivity.PRIORITY_MED:
                holder.priority.setBackgroundColor(Color.rgb(255, 200, 0));
                break;
            case NoodlesActivity.PRIORITY_LOW:
                holder.priority.setBackgroundColor(Color.rgb(0, 173, 32));
                break;
            default:
                holder.priority.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    // today: none = checkmark, Today = starred, Tomorrow = not starred
    public void setTodayIcon(ImageView v, int today) {
        // A value other than these three leaves the image unchanged, so a recycled view shows its
        // previous row's icon.
        switch(today) {
            case NoodlesDatabase.DAY_NONE:
                v.setImageResource(R.drawable.checkmark);
                break;
            case NoodlesDatabase.DAY_TODAY:
                v.setImageResource(android.R.drawable.btn_star_big_on);
                break;
            case NoodlesDatabase.DAY_TOMORROW:
                v.setImageResource(android.R.drawable.btn_star_big_off);
                break;
        }
    }

    /**
     * A later call for the same id replaces the earlier value; nothing is redrawn until the row is
     * bound again.
     */
    public void rememberToday(int itemId, int today) {
        changedTodays.put(itemId, today);
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        // attachToRoot is false because the list view adds the row itself.
        return mInflater.inflate(R.layout.item_todo, parent, false);
    }
}
