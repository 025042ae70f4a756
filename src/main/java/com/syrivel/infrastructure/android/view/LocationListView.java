/*
 * Loads all booths once, in the constructor, and keeps them in two lists: booths holds all of
 * them, and shownBooths holds the ones matching the current filter in the same order as the
 * adapter's names. A tapped row position therefore picks its booth. filter rebuilds both lists
 * together, and a tap calls boothClickListener with that booth and the last input box id set.
 */
package com.syrivel.infrastructure.android.view;

import android.content.Context;
import android.database.Cursor;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syrivel.android.R;
import com.syrivel.infrastructure.android.db.SQLiteQuery;
import com.syrivel.infrastructure.android.db.SQLiteQueryFactory;
import com.syrivel.infrastructure.android.view.map.utils.BoothSelection;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The booths of the current edition, by name, filtered by the text typed. A tap on a booth calls the
 * booth listener with the input box the list is filling.
 */
public class LocationListView extends ListView {

    public interface onItemClickListener {

        /**
         * A zone of the venue map.
         */
        class ZoneInfo {
        }

        void onClick(ZoneInfo zoneInfo, String name, String id, String inputboxID, String photoUrl);
    }

    private final List<BoothSelection> booths;
    /**
     * Same order and size as the adapter's items, so a row position indexes it.
     */
    private final List<BoothSelection> shownBooths = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    /**
     * Null until setInputBoxID is called.
     */
    private String inputBoxID;

    public LocationListView(Context context, onItemClickListener boothClickListener, onItemClickListener zoneClickListener,
                            boolean showZones, boolean showMyPosition) {
        super(context);
        // Columns 0 to 3 become the name, foreign id, photo and profile URL, in that order.
        booths = SQLiteQueryFactory.buildShowDataQuery(context, R.string.sql_req_get_booths)
                .applyTemplate(new SQLiteQuery.SqliteTemplate<List<BoothSelection>>() {
                    @Override
                    public List<BoothSelection> execute(Cursor cursor) {
                        List<BoothSelection> items = new ArrayList<>();
                        do {
                            items.add(new BoothSelection(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
                        } while (cursor.moveToNext());
                        return items;
                    }
                }, new ArrayList<BoothSelection>());
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        setAdapter(adapter);
        setOnItemClickListener((parent, view, position, id) -> {
            BoothSelection booth = shownBooths.get(position);
            // The zone info passed here is null. inputBoxID is read at tap time, so the latest
            // setInputBoxID applies.
            boothClickListener.onClick(null, booth.getName(), booth.getForeignId(), inputBoxID, booth.getLocationPhoto());
        });
        // An empty filter matches every name, so all booths show at first.
        filter("");
    }

    /**
     * The input box that a tapped booth goes to.
     */
    public void setInputBoxID(String inputBoxID) {
        this.inputBoxID = inputBoxID;
    }

    /**
     * Shows the booths whose name holds the text, whatever its case.
     */
    public void filter(CharSequence text) {
        // Both sides are lower-cased in the default locale: typing "ha" shows "Hall A" but not
        // "Stage".
        String filter = text.toString().toLowerCase(Locale.getDefault());
        // Both lists are cleared together so positions stay aligned.
        shownBooths.clear();
        adapter.clear();
        for (BoothSelection booth : booths) {
            if (booth.getName().toLowerCase(Locale.getDefault()).contains(filter)) {
                shownBooths.add(booth);
                adapter.add(booth.getName());
            }
        }
    }
}
