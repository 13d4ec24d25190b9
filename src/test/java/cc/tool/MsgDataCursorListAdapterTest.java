/*
 * Binds a three-row MatrixCursor through MsgDataCursorListAdapter into simple_list_item_2 and
 * reads the texts back. The first from entry sets the tag on the first view, and each later entry
 * fills the TO view one place before it. An entry is made of "prefix|column" parts joined by ";",
 * with RECNO giving the 1-based row number, E. columns read from ExtenCols and ",Date,pattern"
 * formatting a date.
 */
package cc.tool;

import static org.junit.Assert.*;

import android.database.MatrixCursor;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import tw.com.jalmerex.FIGapp.R;

@RunWith(RobolectricTestRunner.class)
public class MsgDataCursorListAdapterTest {
    /**
     * Two targets serve three from entries, because the first entry is not displayed.
     */
    private static final int[] TO = {android.R.id.text1, android.R.id.text2};

    private static MsgDataCursorListAdapter adapter(String... from) {
        MatrixCursor c = new MatrixCursor(new String[] {"id", "name", "amt", "a", "b", "at"});
        // The dates come in ISO form with "T", in space-separated form, and as null.
        c.addRow(new Object[] {"7", "Bob", "-5", "x", "x", "2024-05-17T10:00:00"});
        c.addRow(new Object[] {"8", "Ann", "+3", "", "y", "2024-12-01 08:30:00"});
        c.addRow(new Object[] {"9", "Cy", "4", "p", "q", null});
        return new MsgDataCursorListAdapter(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_2, c, from, TO);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void bindsRowNumberPrefixesAndTag() {
        // Position 1 is the second row, so RECNO shows 2, and the tag joins id and name with "|".
        MsgDataCursorListAdapter a = adapter("id|name", "No.|RECNO", "名:|name;/|id");
        assertEquals(3, a.getCount());
        View v = a.getView(1, null, null);
        assertEquals("No.2", text(v, TO[0]));
        assertEquals("名:Ann/8", text(v, TO[1]));
        assertEquals("8|Ann", v.findViewById(TO[0]).getTag());
    }

    @Test
    public void mergesTwoColumnsWithTilde() {
        // Row 0 shows x once without prefixes because a equals b; row 1 has an empty a, so only
        // "-y" follows; row 2 shows both with their prefixes. "GONE" hides the second view.
        MsgDataCursorListAdapter a = adapter("id", "|name;~|a;-|b", "GONE");
        assertEquals("Bobx", text(a.getView(0, null, null), TO[0]));
        assertEquals("Ann-y", text(a.getView(1, null, null), TO[0]));
        assertEquals("Cy~p-q", text(a.getView(2, null, null), TO[0]));
        assertEquals(View.GONE, a.getView(2, null, null).findViewById(TO[1]).getVisibility());
    }

    @Test
    public void extendedAndDateColumns() {
        MsgDataCursorListAdapter a = adapter("id", "|E.note", "|at,Date,MM/dd HH:mm");
        Map<Integer, String> notes = new HashMap<Integer, String>();
        notes.put(0, "first");
        notes.put(1, "second");
        // ExtenCols maps a column name to values keyed by row position.
        a.ExtenCols.put("E.note", notes);
        View v = a.getView(0, null, null);
        assertEquals("first", text(v, TO[0]));
        assertEquals("05/17 10:00", text(v, TO[1]));
        assertEquals("12/01 08:30", text(a.getView(1, null, null), TO[1]));
    }

    @Test
    public void coloursBySign() {
        MsgDataCursorListAdapter a = adapter("id", "|amt", "|name");
        // Only views listed in objColorIDs are coloured by sign: "-5" dark green, "+3" red,
        // unsigned black; other views keep the theme colour.
        a.objColorIDs = new int[] {TO[0]};
        int green = RuntimeEnvironment.getApplication().getResources().getColor(R.color.darkgreen);
        assertEquals(green, ((TextView) a.getView(0, null, null).findViewById(TO[0])).getCurrentTextColor());
        assertEquals(Color.RED, ((TextView) a.getView(1, null, null).findViewById(TO[0])).getCurrentTextColor());
        View plain = a.getView(2, null, null);
        assertEquals(Color.BLACK, ((TextView) plain.findViewById(TO[0])).getCurrentTextColor());
        assertNotEquals(Color.BLACK, ((TextView) plain.findViewById(TO[1])).getCurrentTextColor());
    }
}
