/*
 * A searchable single-choice list dialog. It keeps the full data in main_data and a filtered copy
 * in temp_data, which backs the adapter. Every text change rebuilds temp_data by case-insensitive
 * substring match and refreshes the list. A tap reports the tapped item from the filtered list to
 * the listener, then dismisses.
 */
package railway.app.footplate_alld;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

public class DialogSearch extends Dialog implements TextWatcher, AdapterView.OnItemClickListener {

    ListView listView;
    EditText editText;
    ArrayList<String> main_data;
    /**
     * The adapter was built over this exact list object, so it must be changed in place, never
     * reassigned, for notifyDataSetChanged to show the new rows.
     */
    ArrayList<String> temp_data;
    ArrayAdapter<String> adapter;
    OnItemSelectedListener listener;

    public DialogSearch(@NonNull Context context, ArrayList<String> data) {
        super(context);
        setContentView(R.layout.dialog_search_list);
        this.main_data = data;
        temp_data = new ArrayList<>();
        temp_data.addAll(data);
        listView = findViewById(R.id.list);
        editText = findViewById(R.id.edit_search);
        editText.addTextChangedListener(this);
        adapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice, temp_data);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    interface OnItemSelectedListener {
        void onItemSelect(String value);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: with main_data ["North Yard", "South Yard", "Depot"], the query "yard" keeps
        // ["North Yard", "South Yard"] in their original order. The query "X" keeps nothing and
        // shows an empty list.
        temp_data.clear();
        String query = s.toString();
        // Clearing the search restores every item.
        if (query.isEmpty()) {
            temp_data.addAll(main_data);
        } else {
            for (int i = 0; i < main_data.size(); i++) {
                String s1 = main_data.get(i).toLowerCase();
                if (s1.contains(query.toLowerCase())) {
                    temp_data.add(main_data.get(i));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the filtered temp_data shown on screen, not main_data, so a filtered
        // list still returns the item that was tapped.
        if (listener != null)
            listener.onItemSelect(temp_data.get(position));
        dismiss();
    }
}
